/*
 * Answers the exit dialog's buttons: the positive button plays the click sound, logs a [GONE]
 * entry through Main.log and relaunches the app from its launcher intent.
 */
package de.peldevel.apk.bootmanager;

import android.content.DialogInterface;

import de.peldevel.apk.bootmanager.analytics.ClickFeedback;
import de.peldevel.apk.common.util.DeviceUtils;

class ExitOkListener implements DialogInterface.OnClickListener {
    final Main main;

    ExitOkListener(Main self) {
        this.main = self;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button restarts the app; unlike reload, no files are removed.
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                ClickFeedback.perform(main.getApplicationContext());
                main.log("[GONE]");
                // restartApp finishes the passed context only when it is an Activity.
                DeviceUtils.restartApp(main.activity);
        }

    }
}
