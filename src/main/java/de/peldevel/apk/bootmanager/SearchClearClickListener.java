/*
 * Clear button for a search field: hides the soft keyboard, empties the field and hides its
 * cursor.
 */
package de.peldevel.apk.bootmanager;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import de.peldevel.apk.bootmanager.analytics.ClickFeedback;

class SearchClearClickListener implements View.OnClickListener {
    private final EditText searchField;
    final Main main;

    SearchClearClickListener(Main main, EditText searchField) {
        this.main = main;
        this.searchField = searchField;
    }

    @Override
    public void onClick(View view) {
        // getCurrentFocus can return null when nothing has focus; that and any other error only
        // skip hiding the keyboard.
        try {
            ((InputMethodManager) main.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(main.getCurrentFocus()
                    .getWindowToken(), 0);
        } catch (Throwable t) {
        }

        // Feedback plays here only when the field is already empty; clearing non-empty text
        // instead fires any text watcher attached to the field.
        if (searchField.getText().length() > 0) searchField.setText("");
        else ClickFeedback.perform(Main.appContext);

        searchField.setCursorVisible(false);
    }

}
