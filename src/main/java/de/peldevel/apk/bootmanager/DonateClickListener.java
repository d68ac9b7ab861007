/*
 * Click handler that creates a DonateDialog with Main's shared application context, passing true
 * as the second argument.
 */
package de.peldevel.apk.bootmanager;

import android.view.View;

import de.peldevel.apk.bootmanager.dialogs.DonateDialog;

class DonateClickListener implements View.OnClickListener {
    final Main main;

    DonateClickListener(Main self) {
        this.main = self;
    }

    @Override
    public void onClick(View v) {
        new DonateDialog(Main.appContext, true);
    }
}
