/*
 * Runs before a hooked broadcast-delivery method and stops the boot-completed broadcast for
 * packages the remote service refuses. It fetches the service lazily into a shared static field
 * and removes itself when the service asks for that. It then finds the receiving package from the
 * call's fifth argument, logs according to the service's flags, and sets the result to false when
 * the permission code is -1, 1 or 2. Any error leaves the call untouched.
 */
package de.peldevel.apk.bootmanager;

import android.content.Intent;

import de.peldevel.apk.xposed.util.HookCallback;
import de.peldevel.apk.xposed.util.XposedHelper;
import de.robv.android.xposed.XC_MethodHook;

class BootBroadcastHook extends HookCallback {
    final Xposed xposed;

    BootBroadcastHook(Xposed self) {
        this.xposed = self;
    }

    @Override
    protected void beforeHookedMethod(XC_MethodHook.MethodHookParam param) {
        try {
            // The service is cached in Xposed.service so later calls skip the lookup; a null
            // result is simply tried again on the next call.
            if (Xposed.service == null) Xposed.service =
                    RemoteConfigHolder.getService();

            if (Xposed.service == null) return;

            // When isUnhooked() is true, the hook removes itself and this call goes through
            // untouched.
            if (Xposed.service.isUnhooked()) {
                // The service asks for this hook to be removed
                XposedHelper.unhookMethod(Xposed.broadcastUnhook.getHookedMethod(), this);
                return;
            }

        } catch (Throwable t) {
            // Any error while reaching the service lets the original method run unchanged.
            return;
        }

        String action = null;
        try {
            try {
                // If the first argument is not an Intent, action stays null and the call passes
                // through.
                action = ((Intent) param.args[0]).getAction();
            } catch (Throwable t) {
            }

            if (action != null && action.equals("android.intent.action.BOOT_COMPLETED")) {
                // param.args[4] must be an Integer; it is passed as the index to the service's
                // getPackageName.
                String name = Xposed.service.getPackageName((Integer) param.args[4]);
                if (name != null && name.length() > 0) {
                    boolean logging = Xposed.service.isLoggingDenied();
                    boolean reporting = Xposed.service.isLoggingAllowed();

                    String label = name;

                    if (logging || reporting) {
                        String appLabel = Xposed.service.getPackageLabel(name);
                        // An empty label keeps the bare package name; otherwise the label reads,
                        // for example, "Maps (com.example.maps)".
                        if (appLabel.length() > 0) label = appLabel + " (" + name + ")";
                    }

                    // Codes -1, 1 and 2 break out to setResult(false); any other code logs only
                    // when reporting is on and returns, so the original method runs.
                    switch (Xposed.service.getPermission(Xposed.hookToken, name)) {
                        case -1:
                            if (logging) Xposed.service.logMessage("denies: " + label);
                            break;

                        case 1:
                            if (logging) Xposed.service.logMessage("denies: " + label);
                            break;

                        case 2:
                            if (logging || reporting)
                                Xposed.service.logMessage("reject: " + label);
                            break;

                        default:
                            if (reporting)
                                Xposed.service.logMessage("allows: " + label);
                            return;
                    }
                    // Setting a result in a before-hook skips the original method, which then
                    // returns false.
                    param.setResult(false);
                } else return;
            } else return;
        } catch (Throwable t) {
        }

    }
}
