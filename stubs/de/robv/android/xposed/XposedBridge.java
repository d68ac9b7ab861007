// Stand-in for the Xposed framework's XposedBridge (the framework is a host program that no machine
// here has). hookMethod records the callback; handleHookedMethod is the host's side: it runs the
// recorded callbacks before and after the real method, which it calls by reflection.
package de.robv.android.xposed;

import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class XposedBridge {
	private static final Map<Member, List<XC_MethodHook>> hooks = new HashMap<Member, List<XC_MethodHook>>();

	public static XC_MethodHook.Unhook hookMethod(Member hookMethod, XC_MethodHook callback) {
		synchronized (hooks) {
			List<XC_MethodHook> callbacks = hooks.get(hookMethod);
			if (callbacks == null) hooks.put(hookMethod, callbacks = new CopyOnWriteArrayList<XC_MethodHook>());
			callbacks.add(callback);
		}
		return callback.new Unhook(hookMethod);
	}

	public static void unhookMethod(Member hookMethod, XC_MethodHook callback) {
		synchronized (hooks) {
			List<XC_MethodHook> callbacks = hooks.get(hookMethod);
			if (callbacks != null) callbacks.remove(callback);
		}
	}

	public static void log(Throwable t) {
		Log.e("Xposed", Log.getStackTraceString(t));
	}

	/**
	 * The host calling a hooked method, as the framework does: the callbacks before it (one that sets
	 * a result skips the rest and the method), the method itself by reflection (for a constructor: a
	 * new object, then thisObject), the callbacks after it (also when it threw). A callback's own
	 * error is logged, not thrown.
	 */
	public static Object handleHookedMethod(Member method, Object thisObject, Object[] args) throws Throwable {
		List<XC_MethodHook> callbacks;
		synchronized (hooks) {
			callbacks = hooks.get(method);
		}
		XC_MethodHook.MethodHookParam param = new XC_MethodHook.MethodHookParam();
		param.method = method;
		param.thisObject = thisObject;
		param.args = args;
		if (callbacks != null) for (XC_MethodHook callback : callbacks) {
			try {
				callback.beforeHookedMethod(param);
			} catch (Throwable t) {
				log(t);
			}
			if (param.returnEarly) return param.result;
		}
		try {
			if (method instanceof Constructor) {
				((Constructor<?>) method).setAccessible(true);
				param.thisObject = ((Constructor<?>) method).newInstance(args);
			} else {
				((Method) method).setAccessible(true);
				param.result = ((Method) method).invoke(thisObject, args);
			}
		} catch (InvocationTargetException e) {
			param.throwable = e.getCause();
		}
		if (callbacks != null) for (XC_MethodHook callback : callbacks) {
			try {
				callback.afterHookedMethod(param);
			} catch (Throwable t) {
				log(t);
			}
		}
		if (param.throwable != null) throw param.throwable;
		return method instanceof Constructor ? param.thisObject : param.result;
	}
}
