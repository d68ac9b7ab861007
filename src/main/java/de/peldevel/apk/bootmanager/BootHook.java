/*
 * Xposed hook callback: just before the hooked method runs, it starts BootManager with the shared
 * Xposed.hookToken and the system class loader.
 */
package de.peldevel.apk.bootmanager;

import de.peldevel.apk.xposed.util.HookCallback;
import de.robv.android.xposed.XC_MethodHook;

class BootHook extends HookCallback {
	final Xposed xposed;
	
	BootHook(Xposed xposed) { this.xposed = xposed; }

	@Override
	protected void beforeHookedMethod(XC_MethodHook.MethodHookParam param) {
		BootManager.start(Xposed.hookToken, ClassLoader.getSystemClassLoader(), null);
	}
}
