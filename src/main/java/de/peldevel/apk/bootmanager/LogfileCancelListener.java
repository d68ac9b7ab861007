package de.peldevel.apk.bootmanager;

import android.content.DialogInterface;

class LogfileCancelListener implements DialogInterface.OnCancelListener {
	final Logfile logfile;
	LogfileCancelListener(Logfile logfile) { this.logfile = logfile; }
	@Override
	public void onCancel(DialogInterface dialog) {
		ClickFeedback.instance.track(logfile.context);
		dialog.dismiss();
	}
}
