/*
 * Row click handler that flips the given checkbox. setChecked then fires the checkbox's own change
 * listener, if one is set, with the new state.
 */
package de.peldevel.apk.bootmanager;

import android.view.View;
import android.widget.CheckBox;

class SettingsRowToggleListener implements View.OnClickListener {
	final Settings settings;
	private final CheckBox checkBox;
	SettingsRowToggleListener(Settings settings, CheckBox checkBox) {
		this.settings = settings;
		this.checkBox = checkBox;
	}
	@Override
	public void onClick(View v) { checkBox.setChecked(!checkBox.isChecked()); }
}
