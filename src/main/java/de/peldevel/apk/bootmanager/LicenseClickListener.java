/*
 * Click handler on the About screen that plays click feedback and then shows the license dialog
 * using the About screen's context.
 */
package de.peldevel.apk.bootmanager;

import android.view.View;

import de.peldevel.apk.bootmanager.analytics.ClickFeedback;
import de.peldevel.apk.bootmanager.dialogs.LicenseDialog;

class LicenseClickListener implements View.OnClickListener {
    final About about;

    LicenseClickListener(About self) {
        this.about = self;
    }

    @Override
    public void onClick(View v) {
        ClickFeedback.perform(about.context);
        (new LicenseDialog(about.context)).show();
    }
}
