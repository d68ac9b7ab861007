/*
 * Long-click handler that flips the settings__logDB preference, but only from the second long
 * click onward; the first one only sets checkedFlag.
 */
package de.peldevel.apk.bootmanager;

import android.view.View;

import de.peldevel.apk.bootmanager.analytics.ClickFeedback;

class LogToggleLongClickListener implements View.OnLongClickListener {
    final Settings settings;

    LogToggleLongClickListener(Settings self) {
        this.settings = self;
    }

    @Override
    public boolean onLongClick(View v) {
        // The first long click is consumed without toggling anything.
        if(!settings.checkedFlag) {
            settings.checkedFlag = true;
            return true;
        }
        ClickFeedback.perform(settings.context);
        settings.prefs.edit().putBoolean("settings__logDB", !settings.logDbEnabled).commit();
        ClickFeedback.perform(settings.context);
        return true;
    }
}
