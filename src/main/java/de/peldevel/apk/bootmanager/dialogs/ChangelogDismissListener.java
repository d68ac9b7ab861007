/*
 * Clears ChangelogDialog's static shown flag on every dismiss, so a later show() can open the
 * dialog again.
 */
package de.peldevel.apk.bootmanager.dialogs;

import android.content.DialogInterface;

class ChangelogDismissListener implements DialogInterface.OnDismissListener {
	final ChangelogDialog owner;

	ChangelogDismissListener(ChangelogDialog changelogDialog) {
		this.owner = changelogDialog;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		ChangelogDialog.shown = false;
	}
}
