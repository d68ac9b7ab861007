/*
 * Handles the credits dialog's OK button: plays click feedback through the owning dialog's
 * context, then dismisses the dialog without storing anything.
 */
package de.peldevel.apk.bootmanager.dialogs;

import android.content.DialogInterface;

import de.peldevel.apk.bootmanager.analytics.ClickFeedback;

class CreditsOkListener implements DialogInterface.OnClickListener {
	final CreditsDialog owner;

	CreditsOkListener(CreditsDialog creditsDialog) {
		this.owner = creditsDialog;
	}

	public void onClick(final DialogInterface dialog, final int which) {
		ClickFeedback.perform(owner.context);
		dialog.dismiss();
	}
}
