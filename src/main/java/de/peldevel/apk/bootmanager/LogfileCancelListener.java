/*
 * When the dialog is cancelled, this gives click feedback using the Logfile screen's context and
 * then dismisses the dialog.
 */
package de.peldevel.apk.bootmanager;

import android.content.DialogInterface;

import de.peldevel.apk.bootmanager.analytics.ClickFeedback;

class LogfileCancelListener implements DialogInterface.OnCancelListener {
	final Logfile logfile;
	LogfileCancelListener(Logfile logfile) { this.logfile = logfile; }
	@Override
	public void onCancel(DialogInterface dialog) {
		ClickFeedback.perform(logfile.context);
		dialog.dismiss();
	}
}
