package de.peldevel.apk.xposed.util;

import de.robv.android.xposed.XC_MethodHook;

/**
 * The callbacks the module places through XposedHelper.
 */
public abstract class HookCallback extends XC_MethodHook {
}
