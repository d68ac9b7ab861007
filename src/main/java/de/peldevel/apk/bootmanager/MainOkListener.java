package de.peldevel.apk.bootmanager;

import android.content.DialogInterface;

class MainOkListener implements DialogInterface.OnClickListener {
	final Main main;
	MainOkListener(Main main) { this.main = main; }
	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				ClickFeedback.instance.track(main.getApplicationContext());
				break;
		}
	}
}
