/*
 * Watches the main search field. After each edit it plays click feedback, filters the app list by
 * the lowercased search text and refreshes the list view.
 */
package de.peldevel.apk.bootmanager;

import android.text.Editable;
import android.text.TextWatcher;

import de.peldevel.apk.bootmanager.adapter.AppListAdapter;
import de.peldevel.apk.bootmanager.analytics.ClickFeedback;

import java.util.Locale;

class MainSearchTextWatcher implements TextWatcher {
    final Main main;

    MainSearchTextWatcher(Main main) {
        this.main = main;
    }

    @Override
    public void afterTextChanged(Editable s) {
        ClickFeedback.perform(Main.appContext);
        AppListAdapter adapter = (AppListAdapter) main.getListAdapter();
        // The menu is built while the list may still be loading, and setInputType calls this.
        if (adapter != null) {
            // The text is read from main.searchEdit rather than from the Editable passed in, and
            // it is lowercased with the default locale before filtering.
            adapter.filter(main.searchEdit.getText().toString().toLowerCase(Locale.getDefault()));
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
