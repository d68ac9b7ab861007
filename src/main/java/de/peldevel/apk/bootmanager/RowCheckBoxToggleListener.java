/*
 * Inverts the given check box when the attached view is clicked. setChecked fires that box's own
 * change listener.
 */
package de.peldevel.apk.bootmanager;

import android.view.View;
import android.widget.CheckBox;

class RowCheckBoxToggleListener implements View.OnClickListener {

    final Settings settings;
    private final CheckBox checkBox;

    RowCheckBoxToggleListener(Settings settings, CheckBox checkBox) {
        this.settings = settings;
        this.checkBox = checkBox;
    }

    public void onClick(View view) {
        this.checkBox.setChecked(!this.checkBox.isChecked());
    }
}
