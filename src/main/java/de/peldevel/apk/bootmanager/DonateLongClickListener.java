/*
 * Long-click handler that creates a DonateDialog with the shared application context and false,
 * then returns false so the long click is not consumed.
 */
package de.peldevel.apk.bootmanager;

import android.view.View;

import de.peldevel.apk.bootmanager.dialogs.DonateDialog;

class DonateLongClickListener implements View.OnLongClickListener {
    final Main main;

    DonateLongClickListener(Main main) {
        this.main = main;
    }

    @Override
    public boolean onLongClick(View v) {
        new DonateDialog(Main.appContext, false);
        return false;
    }
}
