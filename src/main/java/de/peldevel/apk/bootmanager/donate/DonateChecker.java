/*
 * Loads the license and records its state in AppState, then can broadcast a license request to the
 * license app's package. AppState.licensed is written twice: first with whether any key exists,
 * then with the validation result.
 */
package de.peldevel.apk.bootmanager.donate;

import android.content.Context;
import android.content.Intent;

import de.peldevel.apk.bootmanager.core.AppState;
import de.peldevel.apk.license.core.BaseChecker;
import de.peldevel.apk.donator.license.LicenseInfo;
import de.peldevel.apk.donator.license.LicenseLoader;

public class DonateChecker extends BaseChecker {
    Context context;

    public DonateChecker(Context context) {
        this.context = context;
    }

    /**
     * The body is empty, so the log calls in check produce no output.
     */
    @Override
    protected void log(String logMessage) {
    }

    @Override
    public void check(boolean sendBroadcast, boolean strict) {
        LicenseLoader licenseLoader = new LicenseLoader(this.context);
        LicenseInfo licenseInfo = licenseLoader.checkLicense(true);
        AppState.setAltKeyOnly(licenseInfo.isAltKeyOnly());
        AppState.licensed = licenseInfo.hasAnyKey();

        boolean newState;
        // With a key, validateLicense decides the state; without one, the license is reset and the
        // state is still true.
        if (AppState.licensed) newState = validateLicense(this.context);
        else {
            resetLicense(this.context);
            newState = true;
        }
        AppState.licensed = newState;

        // The broadcast goes out only when requested and the loaded license is usable, and then
        // only if the license app package name is non-empty.
        if (sendBroadcast && licenseInfo.isUsable()) {
            log("[DONATOR] init");
            String licapp = getLicenseAppPackage(this.context);

            if (licapp.length() > 0) {
                log("[DONATOR] send broadcast");

                Intent intent = new Intent();
                intent.setPackage(licapp);
                intent.setAction("de.peldevel.apk.action.LICENSE");
                intent.putExtra("pkg", this.context.getPackageName());
                intent.putExtra("ver", 211);
                // Both flags come from the final state: when newState is false, now is true, and
                // arl is true only in strict mode.
                intent.putExtra("now", !newState);
                intent.putExtra("arl", strict && !newState);
                this.context.sendBroadcast(intent);
            }

            log("[DONATOR] done");
        }
    }
}
