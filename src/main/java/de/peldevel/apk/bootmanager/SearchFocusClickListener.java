/*
 * Click handler that makes the search field's cursor visible again when the field is tapped,
 * undoing the hidden cursor left by the clear button.
 */
package de.peldevel.apk.bootmanager;

import android.view.View;
import android.widget.EditText;

class SearchFocusClickListener implements View.OnClickListener {

    private final EditText searchField;
    final Main main;

    SearchFocusClickListener(Main main, EditText searchField) {
        this.main = main;
        this.searchField = searchField;
    }

    @Override
    public void onClick(View view) {
        searchField.setCursorVisible(true);
    }
}
