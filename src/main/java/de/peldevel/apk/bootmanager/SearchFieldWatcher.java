/*
 * Text watcher for one given search field. After each edit it plays feedback, shows the cursor,
 * filters the app list by the lowercased text and refreshes the list.
 */
package de.peldevel.apk.bootmanager;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import de.peldevel.apk.bootmanager.adapter.AppListAdapter;
import de.peldevel.apk.bootmanager.analytics.ClickFeedback;

import java.util.Locale;

class SearchFieldWatcher implements TextWatcher {
    private final EditText searchField;
    final Main main;

    SearchFieldWatcher(Main main, EditText searchField) {
        this.main = main;
        this.searchField = searchField;
    }

    @Override
    public void afterTextChanged(Editable s) {
        ClickFeedback.perform(Main.appContext);
        searchField.setCursorVisible(true);
        AppListAdapter adapter = (AppListAdapter) main.getListAdapter();
        // With no adapter set, only the feedback and the cursor change happen.
        if (adapter != null) {
            // Lowercasing uses the default locale, so "APP" and "app" filter the list the same
            // way.
            adapter.filter(searchField.getText().toString().toLowerCase(Locale.getDefault()));
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }
}
