package de.peldevel.apk.bootmanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.preference.PreferenceManager;

import de.peldevel.apk.bootmanager.receiver.Installed;
import de.robv.android.xposed.IXposedHookZygoteInit;
import de.robv.android.xposed.XposedBridge;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part (what Xposed and the system do on a device), done on Robolectric: the module's
 * entry is called, then BOOT_COMPLETED goes to two apps through the hooks it placed.
 * Run: mvn test -Dtest=BootExample
 */
@RunWith(RobolectricTestRunner.class)
public class BootExample {
	private static final String[] apps = { "com.example.alarm", "com.example.notes" };

	static void install(Application app, String pkg, int uid) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.requestedPermissions = new String[] { "android.permission.RECEIVE_BOOT_COMPLETED" };
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.nonLocalizedLabel = pkg.substring(12);
		info.applicationInfo.uid = uid;
		shadowOf(app.getPackageManager()).installPackage(info);
		shadowOf(app.getPackageManager()).setNameForUid(uid, pkg);
		// the app's receiver sees the new app and, with "block new" on, marks it in its saved list
		new Installed().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
	}

	/** As on a device, <data>/data/<package> is the app's own data folder. */
	static void linkAppData(Application app) throws java.io.IOException {
		Path link = Paths.get(Environment.getDataDirectory().getPath(), "data", app.getPackageName());
		Files.createDirectories(link.getParent());
		Files.deleteIfExists(link);
		Files.createSymbolicLink(link, app.getDataDir().toPath());
	}

	/**
	 * Zygote: Xposed calls the module's entry. Then the system process starts: systemMain (its
	 * native part is missing on the JVM; the hooks after it run all the same), then its services'
	 * manager is made with the system Context.
	 */
	static void bootSystem(Application app) throws Throwable {
		Xposed xposed = new Xposed();
		xposed.initZygote(new IXposedHookZygoteInit.StartupParam());
		try {
			XposedBridge.handleHookedMethod(ActivityThread.class.getDeclaredMethod("systemMain"), null, new Object[0]);
		} catch (UnsatisfiedLinkError e) {
		}
		XposedBridge.handleHookedMethod(Class.forName(xposed.serviceManagerClassName).getDeclaredConstructor(Context.class), null, new Object[] { app });
	}

	@Test
	public void boot() throws Throwable {
		Application app = RuntimeEnvironment.getApplication();
		linkAppData(app);

		// the app: logging on; the first app is installed while "block new" is on, the second after
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		prefs.edit().putBoolean("settings__logBL", true).putBoolean("settings__loggingKO", true)
				.putBoolean("settings__loggingOK", true).putBoolean("settings__block_new", true).commit();
		install(app, apps[0], 10071);
		prefs.edit().putBoolean("settings__block_new", false).commit();
		install(app, apps[1], 10072);

		bootSystem(app);

		// The module registers its binder in the service registry, finds it there and reaches the
		// system Context by names that stay hidden, so here they find nothing: the host hands the
		// module's own BootManagerService binder and the Context over in their place.
		Field binder = BootManager.class.getDeclaredField("service");
		binder.setAccessible(true);
		BootManager.appContext = app;
		IBootService service = new XserviceProxy((IBinder) binder.get(null));
		// an empty log for this run (what the app's Clear asks for), then as RemoteConfigHolder does
		service.clearLog();
		if (!service.isInitialized()) service.setMode(0);
		Xposed.service = service;

		// BOOT_COMPLETED for each app passes the system's broadcast check, hooked by the module
		Method check = Class.forName("com.android.server.firewall.IntentFirewall").getDeclaredMethod("checkBroadcast",
				Intent.class, int.class, int.class, String.class, int.class);
		for (String pkg : apps) {
			Object[] args = { new Intent(Intent.ACTION_BOOT_COMPLETED), 1000, 0, null, app.getPackageManager().getPackageUid(pkg, 0) };
			String decision;
			try {
				decision = Boolean.FALSE.equals(XposedBridge.handleHookedMethod(check, null, args)) ? "blocked" : "delivered";
			} catch (NullPointerException e) {
				// let through to the system's own check, which has no firewall object here
				decision = "delivered";
			}
			System.out.println(pkg + (pkg == apps[0] ? " (marked)" : " (not marked)") + ": " + decision);
		}
		// BootManagerService.getPermission refuses every app while the app is not signed with the
		// maker's key; that check stays in force, and this build is not signed with it, so the
		// unmarked app is refused too.
		System.out.println("The module's log:\n" + new String(service.readLog(), "UTF-8"));
	}
}
