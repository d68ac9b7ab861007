/*
 * Robolectric tests of the Xposed side: BootManagerService, reached through XserviceProxy, and the
 * two hooks that stop boot broadcasts. Each test gets a fresh service with a cleared log.
 * BootExample installs fake apps, and settings__block_new decides whether a new app starts marked.
 * setMode loads the preferences, saved list and fastboot marker. getPermission refuses with 1,
 * gives 0 to a caller with the wrong token, and records unknown packages. The hooks cancel a
 * blocked delivery and log allows or denies lines.
 */
package de.peldevel.apk.bootmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.preference.PreferenceManager;

import de.peldevel.apk.bootmanager.core.AppState;
import de.peldevel.apk.xposed.common.StoragePaths;
import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.callbacks.XC_LoadPackage;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class XposedModuleTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	private IBootService service;

	@Before
	public void setUp() throws Exception {
		BootExample.linkAppData(app);
		// in place of the hidden Context look-up; a fresh service per test, over its binder
		BootManager.appContext = app;
		// The proxy sends each call through a binder, the way other callers reach the service;
		// clearLog drops what an earlier test wrote to the shared log.
		service = new XserviceProxy(new BootManagerService());
		service.clearLog();
	}

	private void install(String pkg, int uid, boolean marked) {
		// The preference is read when the package is installed: true makes the new app start
		// marked, false leaves it unmarked.
		prefs.edit().putBoolean("settings__block_new", marked).commit();
		BootExample.install(app, pkg, uid);
	}

	private String log() throws Exception {
		return new String(service.readLog(), "UTF-8");
	}

	@Test
	public void setModeLoadsPreferencesSavedListAndFastboot() throws Exception {
		// Of the logging keys only loggingKO is set, so isLoggingDenied is true and
		// isLoggingAllowed false after setMode.
		prefs.edit().putBoolean("settings__logBL", true).putBoolean("settings__loggingKO", true).commit();
		install("com.example.alarm", 10071, true);
		assertTrue(new File(app.getFilesDir(), "BootManager.fastboot").createNewFile());
		service.setMode(0);
		assertTrue(service.isInitialized());
		assertTrue(service.isLoggingDenied());
		assertFalse(service.isLoggingAllowed());
		assertTrue(log().contains("Loaded restricted apps: 1\n"));
		assertTrue(log().contains("Loaded fastboot mode\n"));
		assertFalse(service.isDisabled());
		prefs.edit().putBoolean("settings__disable", true).commit();
		// setMode(1) reads the preferences again, so the disable flag committed after the first
		// call takes effect only now.
		service.setMode(1);
		assertTrue(service.isDisabled());
	}

	@Test
	public void permissionKeepsSignatureCheckAndRecordsUnnamed() throws Exception {
		BootManager.start(Xposed.hookToken, getClass().getClassLoader(), null);
		install("com.example.notes", 10072, false);
		service.setMode(0);
		// A token other than the one BootManager.start received gets 0, for the same package that
		// the right token sees refused.
		assertEquals(0, service.getPermission(Xposed.hookToken + 1, "com.example.notes"));
		// not marked, yet refused: this build is not signed with the maker's key
		assertEquals(1, service.getPermission(Xposed.hookToken, "com.example.notes"));
		// com.example.ghost is not installed. Asking for it adds it to the nonnamed set, read back
		// here as a serialized Set, while the installed notes app is not added.
		service.getPermission(Xposed.hookToken, "com.example.ghost");
		Set<?> unnamed = (Set<?>) new ObjectInputStream(new ByteArrayInputStream(service.readPackageData("nonnamed"))).readObject();
		assertTrue(unnamed.contains("com.example.ghost"));
		assertFalse(unnamed.contains("com.example.notes"));
		new File(StoragePaths.rootDir, "outside").createNewFile();
		// A name that steps up with .. gets null, even though a file named outside was just
		// created in the module's folder.
		assertNull(service.readPackageData("/../outside"));
	}

	@Test
	public void logIsWrittenSizedAndEmptied() throws Exception {
		service.setMode(0);
		service.logMessage("allows: a\nb");
		// Each message becomes one line, ending in a newline and preceded by two spaces; a newline
		// inside the message becomes [BR], so "a\nb" stays on one line.
		assertTrue(log().endsWith("  allows: a[BR]b\n"));
		// getLogSize matches the byte length that readLog returns, and is 0 once the log is
		// cleared.
		assertEquals(service.readLog().length, service.getLogSize());
		service.clearLog();
		assertEquals(0, service.getLogSize());
	}

	/**
	 * Builds the hook argument by hand, setting thisObject and args as the hooked method would
	 * receive them.
	 */
	private static XC_MethodHook.MethodHookParam param(Object thisObject, Object... args) {
		XC_MethodHook.MethodHookParam param = new XC_MethodHook.MethodHookParam();
		param.thisObject = thisObject;
		param.args = args;
		return param;
	}

	@Test
	public void bootBroadcastIsBlockedOrAllowedAndLogged() throws Throwable {
		prefs.edit().putBoolean("settings__loggingKO", true).putBoolean("settings__loggingOK", true).commit();
		install("com.example.notes", 10072, false);
		BootManager.start(Xposed.hookToken, getClass().getClassLoader(), null);
		service.setMode(0);
		Xposed.service = service;
		BootBroadcastHook hook = new BootBroadcastHook(new Xposed());
		Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
		// The last argument is 10072, the uid notes was installed with, so the hook can tie the
		// delivery to that app.
		XC_MethodHook.MethodHookParam blocked = param(null, boot, 1000, 0, null, 10072);
		hook.beforeHookedMethod(blocked);
		// A blocked delivery sets the result to FALSE, so the hooked method does not run. The log
		// line names the app by label and package.
		assertEquals(Boolean.FALSE, blocked.getResult());
		assertTrue(log().endsWith("  denies: notes (com.example.notes)\n"));

		prefs.edit().putBoolean("settings__disable", true).commit();
		service.setMode(1);
		XC_MethodHook.MethodHookParam allowed = param(null, boot, 1000, 0, null, 10072);
		hook.beforeHookedMethod(allowed);
		// With settings__disable on and reloaded, the hook leaves the result unset, so the hooked
		// method runs, and an allows line is logged.
		assertNull(allowed.getResult());
		assertTrue(log().endsWith("  allows: notes (com.example.notes)\n"));
	}

	@Test
	public void receiverDispatchIsBlockedAndLogged() throws Throwable {
		prefs.edit().putBoolean("settings__loggingKO", true).commit();
		install("com.example.alarm", 10071, true);
		BootManager.start(Xposed.hookToken, getClass().getClassLoader(), null);
		service.setMode(0);
		Xposed.service = service;
		// ReceiverData is a nested class of ActivityThread. The constructor at index 0 gets the
		// intent and null, zero or false elsewhere, and its info field is then given an
		// ActivityInfo naming alarm.
		Constructor<?> make = Class.forName("android.app.ActivityThread$ReceiverData").getDeclaredConstructors()[0];
		make.setAccessible(true);
		Object data = make.newInstance(new Intent(Intent.ACTION_BOOT_COMPLETED), 0, null, null, false, false, false, null, 0, 0, null);
		Field info = data.getClass().getDeclaredField("info");
		info.setAccessible(true);
		info.set(data, new ActivityInfo());
		((ActivityInfo) info.get(data)).packageName = "com.example.alarm";
		// Calls the receiver hook with the current ActivityThread and that data; alarm was
		// installed marked, so a denies line is logged.
		new BootCompletedHook(new Xposed()).beforeHookedMethod(param(ActivityThread.currentActivityThread(), data));
		assertTrue(log().endsWith("  denies: alarm (com.example.alarm)\n"));
	}

	@Test
	public void entryStartsTheServiceAndHooksTheBroadcastCheck() throws Throwable {
		// bootSystem runs the module's entry, which must pass the same token to BootManager and
		// keep unhook handles for checkBroadcast and handleReceiver.
		BootExample.bootSystem(app);
		assertEquals(Xposed.hookToken, BootManager.hookToken);
		assertEquals("checkBroadcast", Xposed.broadcastUnhook.getHookedMethod().getName());
		assertEquals("handleReceiver", Xposed.receiverUnhook.getHookedMethod().getName());
	}

	@Test
	public void ownAppReportsTheActiveModule() throws Throwable {
		XC_LoadPackage.LoadPackageParam lp = new XC_LoadPackage.LoadPackageParam();
		lp.packageName = AppState.packageName;
		lp.classLoader = getClass().getClassLoader();
		new Xposed().handleLoadPackage(lp);
		// After handleLoadPackage for the app's own package, both check methods of Main are
		// hooked; handleHookedMethod gives TRUE for the enabled check and 310 for the version
		// check.
		assertEquals(Boolean.TRUE, XposedBridge.handleHookedMethod(Main.class.getDeclaredMethod("checkXposedHook_enabled"), null, new Object[0]));
		assertEquals(310, XposedBridge.handleHookedMethod(Main.class.getDeclaredMethod("checkXposedHook_version"), null, new Object[0]));
	}
}
