/*
 * Reacts to the confirm dialog buttons, and only the positive button does any work: it gives click
 * feedback, imports the license from the stored intent through the activity, then calls
 * DeviceUtils.update with the same context.
 */
package de.peldevel.apk.bootmanager.donate;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import de.peldevel.apk.bootmanager.analytics.ClickFeedback;
import de.peldevel.apk.donator.license.LicenseImportActivity;
import de.peldevel.apk.common.util.DeviceUtils;

/*
 * Listens for clicks on confirm questions
 */
public class ConfirmClickListener implements DialogInterface.OnClickListener {
    final LicenseImportActivity activity;
    private final Context context;
    private final Intent intent;

    public ConfirmClickListener(LicenseImportActivity activity, Context context, Intent intent) {
        this.activity = activity;
        this.context = context;
        this.intent = intent;
    }

    @Override
    public void onClick(DialogInterface dialog, int result) {
        switch (result) {
            case DialogInterface.BUTTON_POSITIVE:
                // Feedback uses the activity's application context, while the import and the
                // update use the context passed to the constructor.
                ClickFeedback.perform(this.activity.getApplicationContext());
                activity.importLicense(this.context, this.intent);
                DeviceUtils.update(this.context);

                return;
            // The negative button and any other button value do nothing.
            case DialogInterface.BUTTON_NEGATIVE:
            default:
                return;
        }
    }
}
