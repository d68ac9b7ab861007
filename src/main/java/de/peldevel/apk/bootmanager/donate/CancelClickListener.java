package de.peldevel.apk.bootmanager.donate;

import android.content.Context;
import android.content.DialogInterface;

import de.peldevel.apk.bootmanager.analytics.ClickFeedback;

/*
 * Handles cancelling of the confirm question
 */
class CancelClickListener implements DialogInterface.OnCancelListener {
    final Import activity;
    private final Context context;

    CancelClickListener(Import activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    /**
     * Cancelling closes the Import activity as well as the dialog, so no screen is left waiting
     * for an answer.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        ClickFeedback.perform(this.context);
        this.activity.finish();
        dialog.dismiss();
    }
}
