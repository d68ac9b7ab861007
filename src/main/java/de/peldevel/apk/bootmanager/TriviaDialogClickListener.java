/*
 * Button handler for the trivia dialog: plays feedback through the About screen's context, reached
 * via the parent listener, then dismisses the dialog on any button.
 */
package de.peldevel.apk.bootmanager;

import android.content.DialogInterface;

import de.peldevel.apk.bootmanager.analytics.ClickFeedback;

class TriviaDialogClickListener implements DialogInterface.OnClickListener {
    final TriviaClickListener parent;

    TriviaDialogClickListener(TriviaClickListener self) {
        this.parent = self;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ClickFeedback.perform(parent.about.context);
        dialog.dismiss();
    }
}
