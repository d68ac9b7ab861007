/*
 * Plays the click sound through the About screen's context, then starts a view intent for one
 * fixed web address.
 */
package de.peldevel.apk.bootmanager;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import de.peldevel.apk.bootmanager.analytics.ClickFeedback;

/**
 * Opens the website shown in About's heading with ACTION_VIEW.
 */
class AboutLinkClickListener implements View.OnClickListener {

    /**
     * Used for its context and to start the activity.
     */
    final About about;

    AboutLinkClickListener(About about) {
        this.about = about;
    }

    public void onClick(View view) {
        ClickFeedback.perform(this.about.context);
        this.about.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://apps.example")));
    }
}
