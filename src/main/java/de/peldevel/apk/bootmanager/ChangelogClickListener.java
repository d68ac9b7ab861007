/*
 * Click handler on the About screen that plays click feedback and then shows the changelog dialog
 * using the About screen's context.
 */
package de.peldevel.apk.bootmanager;

import android.view.View;

import de.peldevel.apk.bootmanager.analytics.ClickFeedback;
import de.peldevel.apk.bootmanager.dialogs.ChangelogDialog;

class ChangelogClickListener implements View.OnClickListener {
    final About about;

    ChangelogClickListener(About self) {
        this.about = self;
    }

    @Override
    public void onClick(View v) {
        ClickFeedback.perform(about.context);
        (new ChangelogDialog(about.context)).show();
    }
}
