/*
 * Handles a tap by playing the click sound, then showing a new CreditsDialog built on the held
 * About's context.
 */
package de.peldevel.apk.bootmanager;

import android.view.View;

import de.peldevel.apk.bootmanager.analytics.ClickFeedback;
import de.peldevel.apk.bootmanager.dialogs.CreditsDialog;

class CreditsClickListener implements View.OnClickListener {
    final About about;

    CreditsClickListener(About self) {
        this.about = self;
    }

    @Override
    public void onClick(View v) {
        // ClickFeedback swallows any error, so a missing audio service still lets the dialog open.
        ClickFeedback.perform(about.context);
        (new CreditsDialog(about.context)).show();
    }
}
