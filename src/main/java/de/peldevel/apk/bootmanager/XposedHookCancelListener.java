/*
 * Dismisses a cancelled dialog and does nothing else, not even the click sound.
 */
package de.peldevel.apk.bootmanager;

import android.content.DialogInterface;

class XposedHookCancelListener implements DialogInterface.OnCancelListener {
	final Main main;
	XposedHookCancelListener(Main main) { this.main = main; }
	@Override
	public void onCancel(DialogInterface dialog) { dialog.dismiss(); }
}
