/*
 * Opens the trivia dialog from the About screen. It builds the dialog through DialogHelper with a
 * listener that dismisses it, widens its window to full width and shows it.
 */
package de.peldevel.apk.bootmanager;

import android.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import de.peldevel.apk.bootmanager.analytics.ClickFeedback;
import de.peldevel.apk.bootmanager.dialogs.DialogHelper;

class TriviaClickListener implements View.OnClickListener {
    final About about;

    TriviaClickListener(About self) {
        this.about = self;
    }

    @Override
    public void onClick(View v) {
        ClickFeedback.perform(about.context);
        AlertDialog ad = DialogHelper.create(about.context,
                new TriviaDialogClickListener(this),
                "trivia",
                about.context.getString(R.string.dialoge_trivia_title));

        final WindowManager.LayoutParams wm = new WindowManager.LayoutParams();
        Window window = ad.getWindow();
        // Copying the current attributes keeps every setting except width and height as the dialog
        // had them.
        wm.copyFrom(window.getAttributes());
        wm.width = WindowManager.LayoutParams.MATCH_PARENT;
        wm.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wm);

        ad.show();
        // The same attributes are applied again after show so that the full width holds once the
        // dialog is displayed.
        ad.getWindow().setAttributes(wm);
    }
}
