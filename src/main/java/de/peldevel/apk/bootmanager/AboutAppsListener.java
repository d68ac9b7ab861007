package de.peldevel.apk.bootmanager;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import de.peldevel.apk.bootmanager.analytics.ClickFeedback;

/**
 * Opens the store's search for the maker's other apps (their shared package prefix) with ACTION_VIEW.
 */
class AboutAppsListener implements View.OnClickListener {

    final About about;

    AboutAppsListener(About about) {
        this.about = about;
    }

    public void onClick(View view) {
        ClickFeedback.perform(this.about.context);
        String url = "https://play.google.com/store/search?q=de.peldevel.apk&c=apps";
        this.about.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
