/*
 * Handles the license dialog's OK button: plays click feedback through the owning dialog's
 * context, then dismisses the dialog without storing anything.
 */
package de.peldevel.apk.bootmanager.dialogs;

import android.content.DialogInterface;

import de.peldevel.apk.bootmanager.analytics.ClickFeedback;

class LicenseOkListener implements DialogInterface.OnClickListener {
	final LicenseDialog owner;

	LicenseOkListener(LicenseDialog licenseDialog) {
		this.owner = licenseDialog;
	}

	public void onClick(final DialogInterface dialog, final int which) {
		ClickFeedback.perform(owner.context);
		dialog.dismiss();
	}
}
