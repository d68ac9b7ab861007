package de.peldevel.apk.license.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import de.peldevel.apk.donator.license.LicenseStore;

/**
 * The licence check an app runs at start. Subclasses read the licence file and decide what is
 * sent to the licence app; this class holds the parts every app shares.
 */
public abstract class BaseChecker {

	public void check() {
		check(true, false);
	}

	public abstract void check(boolean sendBroadcast, boolean strict);

	/**
	 * Called only for a licence whose signature verified: it stays valid while the licence app's
	 * confirmation (see BaseReceiver) is stored; the stored confirmation is used up by this call.
	 */
	protected boolean validateLicense(Context context) {
		return new LicenseStore(context).isStoredLicenseValid();
	}

	/**
	 * Called when no licence verified: nothing is kept for it.
	 */
	protected void resetLicense(Context context) {
		log("[DONATOR] no licence");
	}

	/**
	 * The package of an installed licence app, or "" when there is none.
	 */
	protected String getLicenseAppPackage(Context context) {
		String[] names = { context.getPackageName() + ".donator", "de.peldevel.apk.defimdonator",
				"de.peldevel.apk.defimdayonce" };
		PackageManager pm = context.getPackageManager();
		for (String name : names) {
			try {
				pm.getPackageInfo(name, 0);
				return name;
			} catch (Exception e) {
			}
		}
		return "";
	}

	protected void log(String logMessage) {
		Log.d("BaseChecker", logMessage);
	}
}
