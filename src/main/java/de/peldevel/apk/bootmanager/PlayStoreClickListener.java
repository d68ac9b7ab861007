/*
 * After click feedback, opens the Google Play listing for this app's own package name with an
 * ACTION_VIEW intent.
 */
package de.peldevel.apk.bootmanager;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import de.peldevel.apk.bootmanager.analytics.ClickFeedback;

class PlayStoreClickListener implements View.OnClickListener {

    final About about;

    PlayStoreClickListener(About about) {
        this.about = about;
    }

    public void onClick(View view) {
        ClickFeedback.perform(this.about.context);
        String url = "https://play.google.com/store/apps/details?id=" + this.about.getPackageName();
        this.about.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
