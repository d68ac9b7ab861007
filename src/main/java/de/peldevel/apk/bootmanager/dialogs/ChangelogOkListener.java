/*
 * On OK, plays click feedback, stores the version code captured by show() under the key
 * ChangelogDialog reads, then dismisses, which clears the shown flag.
 */
package de.peldevel.apk.bootmanager.dialogs;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import de.peldevel.apk.bootmanager.analytics.ClickFeedback;

class ChangelogOkListener implements DialogInterface.OnClickListener {
	final ChangelogDialog owner;
	private final SharedPreferences prefs;
	private final int versionCode;

	ChangelogOkListener(ChangelogDialog changelogDialog, SharedPreferences prefs, int versionCode) {
		this.owner = changelogDialog;
		this.prefs = prefs;
		this.versionCode = versionCode;
	}

	public void onClick(final DialogInterface dialog, final int which) {
		ClickFeedback.perform(owner.context);
		// commit() writes synchronously, so a ChangelogDialog built afterwards reads the new code
		// and hasNewVersion() is false.
		prefs.edit().putLong("settings__version_code", this.versionCode).commit();
		dialog.dismiss();
	}
}
