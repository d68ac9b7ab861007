/*
 * Click handler that triggers Main's refresh on each click.
 */
package de.peldevel.apk.bootmanager;

import android.view.View;

class RefreshClickListener implements View.OnClickListener {
    final Main main;

    RefreshClickListener(Main self) {
        this.main = self;
    }

    @Override
    public void onClick(View v) {
        main.refresh();
    }
}
