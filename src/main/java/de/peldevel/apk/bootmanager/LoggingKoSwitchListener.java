/*
 * Saves the switch under "settings__loggingKO" and sets restartPending. It then calls
 * updateLoggingNote after the commit, so the new value is already stored when it runs.
 */
package de.peldevel.apk.bootmanager;

import android.widget.CompoundButton;

import de.peldevel.apk.bootmanager.analytics.ClickFeedback;

class LoggingKoSwitchListener implements CompoundButton.OnCheckedChangeListener {

    final Settings settings;

    LoggingKoSwitchListener(Settings settings) {
        this.settings = settings;
    }

    public void onCheckedChanged(CompoundButton button, boolean checked) {
        ClickFeedback.perform(this.settings.context);
        this.settings.prefs.edit().putBoolean("settings__loggingKO", checked).commit();
        this.settings.restartPending = true;
        this.settings.updateLoggingNote();
    }
}
