/*
 * Handles a single click on a row. The visible position is mapped to an index in the loaded list,
 * and the row's package is added to or removed from unbootablePackages according to whether it is
 * already there. The same index is added to or removed from AppState.selectedPositions, the row is
 * recolored, a log line is written, and Main.refreshSelection runs after either change.
 */
package de.peldevel.apk.bootmanager;

import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;

import de.peldevel.apk.bootmanager.adapter.AppInfo;
import de.peldevel.apk.bootmanager.core.AppState;
import de.peldevel.apk.bootmanager.analytics.ClickFeedback;
import de.peldevel.apk.bootmanager.util.FilterIndex;

import java.util.ArrayList;

/**
 * A single click toggles the row's package selection and keeps unbootablePackages and
 * AppState.selectedPositions in step.
 */
class AppSelectClickListener implements AdapterView.OnItemClickListener {

    final AppLoadTask owner;
    private final ArrayList apps;

    AppSelectClickListener(AppLoadTask task, ArrayList apps) {
        this.owner = task;
        this.apps = apps;
    }

    @SuppressWarnings("deprecation")
    public void onItemClick(AdapterView<?> parent, View mainview, int pos, long id) {
        // This is the same list and index that showApplications used to seed selectedPositions.
        int mapped=FilterIndex.toRealPosition(pos);
        ClickFeedback.perform(Main.appContext);
        // The highlight is cleared even when the click is ignored below.
        AppState.highlightIndex=-1;
        // A system row is toggled only while AppState.showSystemApps is set; otherwise the click
        // does nothing beyond feedback.
        if (!((AppInfo) apps.get(mapped)).system || AppState.showSystemApps) {
            String packagename = ((AppInfo) apps.get(mapped)).packageName;
            String applabel = ((AppInfo) apps.get(mapped)).label;
            if (owner.mainActivity.unbootablePackages.contains(packagename)) {
                owner.mainActivity.unbootablePackages.remove(packagename);
                AppState.selectedPositions.remove(Integer.valueOf(mapped));
                // A deselected non-system row turns light red when Main.fastBoot is set;
                // otherwise it becomes transparent. A selected row turns red.
                mainview.setBackgroundColor(Main.fastBoot && !((AppInfo) apps.get(mapped)).system ? owner.mainActivity.getResources().getColor(R.color.lred) : Color.TRANSPARENT);
                owner.mainActivity.log("[CHOICER] remove r" + mapped + " '" + applabel + "' (" + packagename + ")", AppState.logEnabled);
            } else {
                owner.mainActivity.unbootablePackages.add(packagename);
                AppState.selectedPositions.add(Integer.valueOf(mapped));
                mainview.setBackgroundColor(Color.RED);
                owner.mainActivity.log("[CHOICER] select r" + mapped + " '" + applabel + "' (" + packagename + ")", AppState.logEnabled);
            }
            owner.mainActivity.refreshSelection();
        }
    }
}
