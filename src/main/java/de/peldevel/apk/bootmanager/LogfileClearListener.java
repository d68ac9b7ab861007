/*
 * Dialog button handler in which only the positive button does anything. It gives click feedback,
 * then clears both the log file and the service log. Every other button is ignored.
 */
package de.peldevel.apk.bootmanager;

import android.content.DialogInterface;

import de.peldevel.apk.bootmanager.analytics.ClickFeedback;

class LogfileClearListener implements DialogInterface.OnClickListener {
	final Logfile logfile;
	LogfileClearListener(Logfile logfile) { this.logfile = logfile; }
	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				ClickFeedback.perform(logfile.getApplicationContext());
				logfile.clearLogfile();
				logfile.clearServiceLog();
				break;
		}
	}
}
