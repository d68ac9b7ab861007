package de.peldevel.apk.bootmanager;

import android.content.DialogInterface;

class MainDialogCancelListener implements DialogInterface.OnCancelListener {
	final Main main;
	MainDialogCancelListener(Main main) { this.main = main; }
	@Override
	public void onCancel(DialogInterface dialog) { dialog.dismiss(); }
}
