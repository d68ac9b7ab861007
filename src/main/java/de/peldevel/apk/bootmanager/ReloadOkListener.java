/*
 * Confirmation handler for reloading. On the positive button it logs, clears the cache directory
 * and deletes the saved ".permission_cache" file, then restarts the app.
 */
package de.peldevel.apk.bootmanager;

import android.content.DialogInterface;

import de.peldevel.apk.bootmanager.analytics.ClickFeedback;
import de.peldevel.apk.common.util.DeviceUtils;

import java.io.File;

class ReloadOkListener implements DialogInterface.OnClickListener {
    final Main main;

    ReloadOkListener(Main self) {
        this.main = self;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only BUTTON_POSITIVE acts; a negative or neutral press does nothing.
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                ClickFeedback.perform(main.getApplicationContext());
                main.log("[RELOAD]");
                main.deleteFiles(new File(Main.appContext.getCacheDir().getAbsolutePath()));
                new File(Main.appContext.getFilesDir().getAbsolutePath() + File.separator + Main.appLabel + ".permission_cache").delete();
                DeviceUtils.restartApp(Main.appContext);
        }
    }
}
