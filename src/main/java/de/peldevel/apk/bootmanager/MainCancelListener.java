/*
 * On cancel it only dismisses the dialog. The stored Main reference is not used here.
 */
package de.peldevel.apk.bootmanager;

import android.content.DialogInterface;

class MainCancelListener implements DialogInterface.OnCancelListener {
	final Main main;
	MainCancelListener(Main main) { this.main = main; }
	@Override
	public void onCancel(DialogInterface dialog) { dialog.dismiss(); }
}
