/*
 * Switch handler that plays feedback and passes the new checked state to ActivityHelper.setEnabled
 * with the settings context, each time the switch changes.
 */
package de.peldevel.apk.bootmanager;

import android.widget.CompoundButton;

import de.peldevel.apk.bootmanager.analytics.ClickFeedback;
import de.peldevel.apk.bootmanager.helper.ui.ActivityHelper;

class SettingCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    final Settings settings;

    SettingCheckedChangeListener(Settings settings) {
        this.settings = settings;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        ClickFeedback.perform(settings.context);
        ActivityHelper.setEnabled(settings.context, isChecked);
    }
}
