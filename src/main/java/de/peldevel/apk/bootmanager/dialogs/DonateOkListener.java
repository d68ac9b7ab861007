/*
 * On OK, plays click feedback and runs DeviceUtils.handleDonator only if the owning DonateDialog
 * found a donator app. It then dismisses, ignoring any failure from dismiss().
 */
package de.peldevel.apk.bootmanager.dialogs;

import android.content.DialogInterface;

import de.peldevel.apk.bootmanager.analytics.ClickFeedback;
import de.peldevel.apk.common.util.DeviceUtils;

class DonateOkListener implements DialogInterface.OnClickListener {
	final DonateDialog owner;

	DonateOkListener(DonateDialog donateDialog) {
		this.owner = donateDialog;
	}

	public void onClick(final DialogInterface dialog, final int which) {
		ClickFeedback.perform(owner.context);
		if (owner.donator)
			DeviceUtils.handleDonator(owner.context);
		try {
			dialog.dismiss();
		} catch (Throwable t) {
		}
	}
}
