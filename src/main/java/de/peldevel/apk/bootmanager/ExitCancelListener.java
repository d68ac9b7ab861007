/*
 * Cancelling the exit dialog plays the click sound and dismisses the dialog; the app keeps
 * running.
 */
package de.peldevel.apk.bootmanager;

import android.content.DialogInterface;

import de.peldevel.apk.bootmanager.analytics.ClickFeedback;

class ExitCancelListener implements DialogInterface.OnCancelListener {
    final Main main;

    ExitCancelListener(Main self) {
        this.main = self;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        ClickFeedback.perform(Main.appContext);
        dialog.dismiss();
    }
}
