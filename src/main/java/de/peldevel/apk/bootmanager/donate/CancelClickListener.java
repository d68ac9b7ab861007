/*
 * Handles cancelling of the confirm dialog: plays click feedback, finishes the license import
 * activity and dismisses the dialog.
 */
package de.peldevel.apk.bootmanager.donate;

import android.content.Context;
import android.content.DialogInterface;

import de.peldevel.apk.bootmanager.analytics.ClickFeedback;
import de.peldevel.apk.donator.license.LicenseImportActivity;

/*
 * Handles cancelling of the confirm question
 */
public class CancelClickListener implements DialogInterface.OnCancelListener {
    final LicenseImportActivity activity;
    private final Context context;

    public CancelClickListener(LicenseImportActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        ClickFeedback.perform(this.context);
        // Finishing the activity here means backing out of the dialog also closes the import
        // screen.
        this.activity.finish();
        dialog.dismiss();
    }
}
