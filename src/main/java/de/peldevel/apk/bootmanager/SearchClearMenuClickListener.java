/*
 * Clear action inside the collapsible search menu item. It hides the keyboard, empties Main's
 * search field, collapses the action view and puts focus back on the field.
 */
package de.peldevel.apk.bootmanager;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import de.peldevel.apk.bootmanager.analytics.ClickFeedback;

class SearchClearMenuClickListener implements View.OnClickListener {

    private final MenuItem menuItem;
    final Main main;

    SearchClearMenuClickListener(Main main, MenuItem menuItem) {
        this.main = main;
        this.menuItem = menuItem;
    }

    @Override
    public void onClick(View view) {
        // A null focused view or any other error just leaves the keyboard as it is.
        try {
            ((InputMethodManager) main.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(main.getCurrentFocus()
                    .getWindowToken(), 0);
        } catch (Throwable t) {
        }

        // Feedback plays here only when the field is already empty.
        if (main.searchEdit.getText().length() > 0) main.searchEdit.setText("");
        else ClickFeedback.perform(Main.appContext);

        try {
            // A failed collapse is ignored, so focus is still requested afterwards.
            android.support.v4.view.MenuItemCompat.collapseActionView(menuItem);
        } catch (Throwable t) {
        }

        main.searchEdit.requestFocus();
    }

}
