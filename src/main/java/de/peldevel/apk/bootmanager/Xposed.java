package de.peldevel.apk.bootmanager;

import android.content.Intent;
import android.os.Build;

import de.peldevel.apk.bootmanager.core.AppState;
import de.peldevel.apk.common.util.DeviceUtils;
import de.peldevel.apk.xposed.util.HookCallback;
import de.peldevel.apk.xposed.util.XposedHelper;
import de.robv.android.xposed.IXposedHookLoadPackage;
import de.robv.android.xposed.IXposedHookZygoteInit;
import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.callbacks.XC_LoadPackage;

import java.lang.reflect.Method;
import java.util.Random;

/**
 * The module's entry (assets/xposed_init). In zygote it hooks the app-side receiver dispatch
 * (BootCompletedHook) and the start of the system process, where the boot service is started and
 * the broadcast check is hooked (BootBroadcastHook). Made in zygote, hookToken is the same in the
 * system process and in every app: the token the service accepts.
 */
public class Xposed implements IXposedHookZygoteInit, IXposedHookLoadPackage {
	static final long hookToken = new Random().nextLong();
	static final int sdkLevel = DeviceUtils.getSdkVersion();
	static IBootService service = null;
	static XC_MethodHook.Unhook broadcastUnhook = null;
	static XC_MethodHook.Unhook receiverUnhook = null;
	static Object activityManager = null;
	static Method finishReceiverMethod = null;

	// the system-process class, made with the system Context, whose constructor starts the service
	final String serviceManagerClassName = "com.android.server.SystemServiceManager";

	// ActivityThread.ReceiverData's fields, and the calls that finish a receiver without running it
	static final String intentFieldName = "intent";
	static final String infoFieldName = "info";
	static final String unscheduleGcIdlerName = "unscheduleGcIdler";
	static final String finishName = "finish";
	static final String appThreadFieldName = "mAppThread";
	static final String asBinderName = "asBinder";
	static final String activityManagerNativeName = "android.app.ActivityManagerNative";
	static final String getDefaultName = "getDefault";
	static final String finishReceiverName = "finishReceiver";

	@Override
	public void initZygote(StartupParam startupParam) throws Throwable {
		try {
			Class<?> thread = Class.forName("android.app.ActivityThread");
			receiverUnhook = XposedHelper.hookMethod(thread.getDeclaredMethod("handleReceiver", Class.forName("android.app.ActivityThread$ReceiverData")), new BootCompletedHook(this));
		} catch (Throwable t) {
			XposedHelper.logError(t);
		}
		try {
			// the system process calls systemMain once; from 21 on its classes have their own loader
			Method systemMain = Class.forName("android.app.ActivityThread").getDeclaredMethod("systemMain");
			if (sdkLevel >= Build.VERSION_CODES.LOLLIPOP) {
				XposedHelper.hookMethod(systemMain, new ConstructorHookListener(this));
			} else {
				XposedHelper.hookMethod(systemMain, new BootHook(this));
				hookTargetClass(ClassLoader.getSystemClassLoader());
			}
		} catch (Throwable t) {
			XposedHelper.logError(t);
		}
	}

	/**
	 * The broadcast check of the system process: a false result keeps the broadcast from the receiver.
	 */
	void hookTargetClass(ClassLoader loader) {
		try {
			Class<?> firewall = Class.forName("com.android.server.firewall.IntentFirewall", false, loader);
			broadcastUnhook = XposedHelper.hookMethod(firewall.getDeclaredMethod("checkBroadcast", Intent.class, int.class, int.class, String.class, int.class), new BootBroadcastHook(this));
		} catch (Throwable t) {
			XposedHelper.logError(t);
		}
	}

	/**
	 * In the module's own app, Main's checks report the active module and its version.
	 */
	@Override
	public void handleLoadPackage(XC_LoadPackage.LoadPackageParam lpparam) throws Throwable {
		if (!AppState.packageName.equals(lpparam.packageName)) return;
		Class<?> main = Class.forName(AppState.packageName + ".Main", false, lpparam.classLoader);
		XposedHelper.hookMethod(main.getDeclaredMethod("checkXposedHook_enabled"), new ActiveModuleHook(Boolean.TRUE));
		XposedHelper.hookMethod(main.getDeclaredMethod("checkXposedHook_version"), new ActiveModuleHook(Integer.valueOf(310)));
	}

	static class ActiveModuleHook extends HookCallback {
		final Object answer;

		ActiveModuleHook(Object answer) {
			this.answer = answer;
		}

		@Override
		protected void beforeHookedMethod(XC_MethodHook.MethodHookParam param) {
			param.setResult(answer);
		}
	}
}
