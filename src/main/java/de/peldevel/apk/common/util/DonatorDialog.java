package de.peldevel.apk.common.util;

import android.app.AlertDialog;
import android.content.Intent;

import de.peldevel.apk.bootmanager.R;
import de.peldevel.apk.bootmanager.donate.CancelClickListener;
import de.peldevel.apk.bootmanager.donate.ConfirmClickListener;
import de.peldevel.apk.donator.license.LicenseImportActivity;

/**
 * Asks before the licence file the import activity was started for is imported: yes imports it,
 * cancelling closes the activity.
 */
public class DonatorDialog {
	public void show(LicenseImportActivity activity) {
		Intent intent = activity.getIntent();
		ConfirmClickListener confirm = new ConfirmClickListener(activity, activity, intent);
		new AlertDialog.Builder(activity).setMessage(R.string.license_import)
				.setPositiveButton(android.R.string.yes, confirm).setNegativeButton(android.R.string.no, confirm)
				.setOnCancelListener(new CancelClickListener(activity, activity)).show();
	}
}
