/*
 * Saves the switch state under "settings__logBL" with a synchronous commit and sets
 * Settings.restartPending, after playing click feedback.
 */
package de.peldevel.apk.bootmanager;

import android.widget.CompoundButton;

import de.peldevel.apk.bootmanager.analytics.ClickFeedback;

class BlacklistLogSwitchListener implements CompoundButton.OnCheckedChangeListener {

    final Settings settings;

    BlacklistLogSwitchListener(Settings settings) {
        this.settings = settings;
    }

    public void onCheckedChanged(CompoundButton button, boolean checked) {
        ClickFeedback.perform(this.settings.context);
        this.settings.prefs.edit().putBoolean("settings__logBL", checked).commit();
        this.settings.restartPending = true;
    }
}
