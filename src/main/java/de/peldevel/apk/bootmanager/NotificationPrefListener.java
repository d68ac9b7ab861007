/*
 * Reacts to a checkbox toggle. It gives click feedback, then commits the new state under the
 * "settings__notification" preference, and finally flags the Settings screen as needing a restart.
 */
package de.peldevel.apk.bootmanager;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

import de.peldevel.apk.bootmanager.analytics.ClickFeedback;

class NotificationPrefListener implements CompoundButton.OnCheckedChangeListener {
	final Settings settings;
	private final SharedPreferences prefs;
	NotificationPrefListener(Settings settings, SharedPreferences prefs) {
		this.settings = settings;
		this.prefs = prefs;
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		ClickFeedback.perform(settings.context);
		prefs.edit().putBoolean("settings__notification", isChecked).commit();
		settings.restartPending = true;
	}
}
