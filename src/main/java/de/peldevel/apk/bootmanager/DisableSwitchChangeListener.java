/*
 * Saves the disable switch under "settings__disable" and sets restartPending. It then recolors the
 * switch and its label: both turn red when checked. When unchecked, the switch gets enabledColors
 * and the label gets disabledColors, the two lists passed in at construction.
 */
package de.peldevel.apk.bootmanager;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.widget.CompoundButton;
import android.widget.TextView;

import de.peldevel.apk.bootmanager.analytics.ClickFeedback;

class DisableSwitchChangeListener implements CompoundButton.OnCheckedChangeListener {

    final Settings settings;
    private final TextView textView;
    /**
     * These color lists are stored once and reused on every uncheck to restore the switch and its
     * label.
     */
    private final ColorStateList enabledColors;
    private final ColorStateList disabledColors;

    DisableSwitchChangeListener(Settings settings, TextView textView, ColorStateList colors, ColorStateList disabledColors) {
        this.settings = settings;
        this.textView = textView;
        this.enabledColors = colors;
        this.disabledColors = disabledColors;
    }

    public void onCheckedChanged(CompoundButton button, boolean checked) {
        ClickFeedback.perform(this.settings.context);
        this.settings.prefs.edit().putBoolean("settings__disable", checked).commit();
        this.settings.restartPending=true;
        if (checked) {
            button.setTextColor(Color.RED);
            this.textView.setTextColor(Color.RED);
        } else {
            button.setTextColor(this.enabledColors);
            this.textView.setTextColor(this.disabledColors);
        }
    }
}
