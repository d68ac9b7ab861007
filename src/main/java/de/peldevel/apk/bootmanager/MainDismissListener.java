/*
 * Listens for dialog cancel and simply dismisses the dialog. The held Main is not used.
 */
package de.peldevel.apk.bootmanager;

import android.content.DialogInterface;

class MainDismissListener implements DialogInterface.OnCancelListener {
	final Main main;
	MainDismissListener(Main main) { this.main = main; }
	@Override
	public void onCancel(DialogInterface dialog) { dialog.dismiss(); }
}
