package de.peldevel.apk.license.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import de.peldevel.apk.donator.license.LicenseStore;

/**
 * Receives the licence app's answer to the checker's broadcast and stores its confirmation,
 * which BaseChecker.validateLicense reads for a licence whose signature verified.
 */
public class BaseReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		log("[DONATOR] confirmation received");
		new LicenseStore(context).saveLicense();
	}

	protected void log(String logMessage) {
		Log.d("BaseReceiver", logMessage);
	}
}
