/*
 * Reacts to the search menu item opening and closing. On expand it focuses Main's search field and
 * asks for the soft keyboard; on collapse it empties the field.
 */
package de.peldevel.apk.bootmanager;

import android.content.Context;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;

class SearchMenuListener implements android.support.v4.view.MenuItemCompat.OnActionExpandListener {
    final Main main;

    SearchMenuListener(Main main) {
        this.main = main;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        // Focus is requested first so that getCurrentFocus returns the field when the keyboard is
        // requested.
        main.searchEdit.requestFocus();
        ((InputMethodManager) main.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(main.getCurrentFocus(), InputMethodManager.SHOW_IMPLICIT);
    
        // Returning true lets the expand and the collapse go ahead.
        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        if (main.searchEdit.getText().length() > 0) main.searchEdit.setText("");

        return true;
    }

}
