/*
 * Handles a long press in the app list by starting the launcher activity of the row's package,
 * after click feedback. The visible position is mapped back to an index in the full list. The
 * launcher activities are then queried, and the first one whose package matches is started in a
 * new task. Any exception shows the "failed" toast through the owning task's activity. The press
 * is reported as handled in every case.
 */
package de.peldevel.apk.bootmanager;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.AdapterView;

import de.peldevel.apk.bootmanager.adapter.AppInfo;
import de.peldevel.apk.bootmanager.analytics.ClickFeedback;
import de.peldevel.apk.bootmanager.util.FilterIndex;
import de.peldevel.apk.common.util.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

class AppLaunchLongClickListener implements AdapterView.OnItemLongClickListener {

    final AppLoadTask owner;
    private final ArrayList apps;

    AppLaunchLongClickListener(AppLoadTask task, ArrayList apps) {
        this.owner = task;
        this.apps = apps;
    }

    public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
        // The adapter position is translated by FilterIndex before it indexes apps.
        int mapped=FilterIndex.toRealPosition(pos);
        ClickFeedback.perform(Main.appContext);
        try {
            Intent i=new Intent(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_LAUNCHER);
            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            List<ResolveInfo> packages=Main.appContext.getPackageManager().queryIntentActivities(i, 0);
            // Package names are compared without regard to case, and the loop stops at the first
            // match. An app with several launcher entries therefore starts only the first one
            // returned. If nothing matches, nothing is started and no toast appears.
            for (ResolveInfo pack:packages) if (pack.activityInfo.packageName.equalsIgnoreCase(((AppInfo)apps.get(mapped)).packageName)) {
                Intent startintent=new Intent(Intent.ACTION_MAIN);
                startintent.addCategory(Intent.CATEGORY_LAUNCHER);
                startintent.setComponent(new ComponentName(pack.activityInfo.packageName, pack.activityInfo.name));
                // The start goes through the application context rather than an activity, and
                // Android requires FLAG_ACTIVITY_NEW_TASK for that.
                startintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Main.appContext.startActivity(startintent);
                break;
            }
        } catch (Exception e) {
            DeviceUtils.showToast(Main.appContext, owner.mainActivity.getString(R.string.failed));
        }
        // Returning true consumes the long click, so the single-click listener does not also
        // toggle the row.
        return true;
    }
}
