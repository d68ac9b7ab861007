/*
 * Handles the fastboot checkbox. It gives click feedback, creates or removes the "fastboot" marker
 * through Settings, and marks a restart as pending. It then recolours the checkbox and its status
 * label, and last copies the state into the static Main.fastBoot flag.
 */
package de.peldevel.apk.bootmanager;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import de.peldevel.apk.bootmanager.analytics.ClickFeedback;

class FastbootCheckListener implements CompoundButton.OnCheckedChangeListener {
	final Settings settings;
	private final CheckBox checkBox;
	private final TextView statusView;
	private final ColorStateList enabledColors, disabledColors;
	FastbootCheckListener(Settings settings, CheckBox checkBox, TextView statusView, ColorStateList enabledColors, ColorStateList disabledColors) {
		this.settings = settings;
		this.checkBox = checkBox;
		this.statusView = statusView;
		this.enabledColors = enabledColors;
		this.disabledColors = disabledColors;
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		ClickFeedback.perform(settings.context);
		settings.setMarkerFile("fastboot", isChecked);
		settings.restartPending = true;
		// When checked, both views turn solid green. When unchecked, the checkbox gets
		// enabledColors but the status label gets disabledColors, so the two views look different
		// in the off state.
		if (isChecked) {
			checkBox.setTextColor(Color.GREEN);
			statusView.setTextColor(Color.GREEN);
		}
		else {
			checkBox.setTextColor(enabledColors);
			statusView.setTextColor(disabledColors);
		}
		Main.fastBoot = isChecked;
	}
}
