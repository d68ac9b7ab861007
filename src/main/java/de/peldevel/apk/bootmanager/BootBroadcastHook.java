package de.peldevel.apk.bootmanager;

import android.content.Intent;

import de.peldevel.apk.xposed.util.HookCallback;
import de.peldevel.apk.xposed.util.XposedHelper;
import de.robv.android.xposed.XC_MethodHook;

/**
 * Runs before the hooked broadcast delivery and can stop BOOT_COMPLETED reaching a package by
 * forcing a false result.
 */
class BootBroadcastHook extends HookCallback {
    final Xposed xposed;

    BootBroadcastHook(Xposed self) {
        this.xposed = self;
    }

    @Override
    protected void beforeHookedMethod(XC_MethodHook.MethodHookParam param) {
        try {
            // The service is looked up lazily and cached in a static field; a null lookup is
            // retried on the next call.
            if (Xposed.hookCallback == null) Xposed.hookCallback =
                    RemoteConfigHolder.getService();

            if (Xposed.hookCallback == null) return;

            // When isUnhooked() is true, the hook removes itself and this call goes through
            // untouched.
            if (Xposed.hookCallback.isUnhooked()) {
                // The service asks for this hook to be removed
                XposedHelper.unhookMethod(Xposed.classUnhook.getHookedMethod(), this);
                return;
            }

        } catch (Throwable ig) {
            return;
        }

        String action = null;
        try {
            try {
                // If args[0] is not an Intent, action stays null and the broadcast passes.
                action = ((Intent) param.args[0]).getAction();
            } catch (Throwable hihi) {
            }

            if (action != null && action.equals("android.intent.action.BOOT_COMPLETED")) {
                String name = Xposed.hookCallback.getPackageName((Integer) param.args[4]);
                if (name != null && name.length() > 0) {
                    boolean logging = Xposed.hookCallback.isLoggingDenied();
                    boolean reporting = Xposed.hookCallback.isLoggingAllowed();
                    long mode = Xposed.randomSeed;

                    String packageName = name;

                    if (logging || reporting) {
                        String x = Xposed.hookCallback.getPackageLabel(name);
                        if (x.length() > 0) packageName = x + " (" + name + ")";
                    }

                    // -1, 1 and 2 all block and differ only in logging; any other value allows and
                    // returns without setting a result.
                    switch (Xposed.hookCallback.getPermission(mode, name)) {
                        case -1:
                            if (logging) Xposed.hookCallback.logMessage("denies: " + packageName);
                            break;

                        case 1:
                            if (logging) Xposed.hookCallback.logMessage("denies: " + packageName);
                            break;

                        case 2:
                            if (logging || reporting)
                                Xposed.hookCallback.logMessage("reject: " + packageName);
                            break;

                        default:
                            if (reporting)
                                Xposed.hookCallback.logMessage("allows: " + packageName);
                            return;
                    }
                    // Setting a result skips the original method and returns false to its caller.
                    param.setResult(false);
                } else return;
            } else return;
        } catch (Throwable ig) {
        }

    }
}
