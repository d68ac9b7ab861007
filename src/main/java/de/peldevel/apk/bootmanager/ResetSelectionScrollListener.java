/*
 * Clears AppState.highlightIndex on every change of scroll state, so a row highlighted after
 * loading stays highlighted only until the list is scrolled.
 */
package de.peldevel.apk.bootmanager;

import android.widget.AbsListView;

import de.peldevel.apk.bootmanager.core.AppState;

class ResetSelectionScrollListener implements AbsListView.OnScrollListener {

    final AppLoadTask owner;

    ResetSelectionScrollListener(AppLoadTask task) {
        this.owner = task;
    }

    public void onScroll(AbsListView view, final int firstVisibleItem, int visibleItemCount, int totalItemCount) {}

    public void onScrollStateChanged(AbsListView view, final int scrollState) { AppState.highlightIndex=-1; }
}
