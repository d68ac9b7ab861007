/*
 * When the loading dialog is cancelled, it is dismissed, ignoring errors, and the process is ended
 * with System.exit(0).
 */
package de.peldevel.apk.bootmanager;

import android.content.DialogInterface;

class ExitOnCancelListener implements DialogInterface.OnCancelListener {
    final AppLoadTask task;

    ExitOnCancelListener(AppLoadTask task) {
        this.task = task;
    }

    public void onCancel(DialogInterface dialog) {
        try {
            this.task.mainActivity.progressDialog.dismiss();
        } catch(Exception e) {
            // dialog already died
        }
        java.lang.System.exit(0);
        this.task.mainActivity.finish();
    }
}
