/*
 * Only the positive button plays the click sound through the application context; no button closes
 * or changes anything else here.
 */
package de.peldevel.apk.bootmanager;

import android.content.DialogInterface;

import de.peldevel.apk.bootmanager.analytics.ClickFeedback;

class XposedHookOkListener implements DialogInterface.OnClickListener {
	final Main main;
	XposedHookOkListener(Main main) { this.main = main; }
	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				ClickFeedback.perform(main.getApplicationContext());
				break;
		}
	}
}
