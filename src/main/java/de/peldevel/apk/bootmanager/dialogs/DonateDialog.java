/*
 * Runs the whole donate flow from its constructor. It plays optional click feedback, launches any
 * installed companion donator apps found among launcher activities, then shows a dialog built from
 * the raw resource named donate. The donator flag set during the scan is read later by
 * DonateOkListener.
 */
package de.peldevel.apk.bootmanager.dialogs;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.Window;
import android.view.WindowManager;

import de.peldevel.apk.bootmanager.R;
import de.peldevel.apk.bootmanager.analytics.ClickFeedback;
import de.peldevel.apk.common.util.DeviceUtils;

import java.util.Iterator;
import java.util.List;

public class DonateDialog {
	Context context;
	boolean donator = false;

	public DonateDialog(Context context, boolean tapFeedback) {
		this.context = context;

		if (tapFeedback)
			ClickFeedback.perform(this.context);

		// Any Throwable, for example from startActivity, ends the scan silently; apps already
		// started stay started and the dialog is still shown.
		try {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

			// Besides two fixed names, a package named after this app's own package plus
			// ".donator" counts as a match; names compare case-insensitively.
			String donatorPackageName = this.context.getPackageName() + ".donator";
			int installed = 0;
			PackageManager pm = this.context.getPackageManager();
			List<ResolveInfo> appList = pm.queryIntentActivities(intent, 0);
			Iterator<ResolveInfo> iter = appList.iterator();
			while (iter.hasNext()) {
				ResolveInfo appInfo = iter.next();

				String packageName = appInfo.activityInfo.packageName;

				if (packageName.equalsIgnoreCase("de.peldevel.apk.defimdonator")
						|| packageName.equalsIgnoreCase(donatorPackageName)
						|| packageName.equalsIgnoreCase("de.peldevel.apk.defimdayonce")) {
					// start the found donator package, and show dialog
					this.donator = true;
					Intent intentWin = new Intent(Intent.ACTION_MAIN);
					intentWin.addCategory(Intent.CATEGORY_LAUNCHER);
					intentWin.setComponent(new ComponentName(appInfo.activityInfo.packageName,
							appInfo.activityInfo.name));
					intentWin.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					this.context.startActivity(intentWin);

					// not more than two ...
					if (++installed >= 2)
						break;
				}
			}
		} catch (Throwable t) {
		}

		// With both strings empty, DialogHelper takes the plain raw-resource branch. With both
		// set, it loads the resource text with the HTML comment marker replaced by the formatted
		// donation line.
		String replace = "", replaceWith = "";
		if (!DeviceUtils.isDonationHidden(this.context)) {
			replace = "<!--  -->";// html comment
			replaceWith = String.format(context.getString(R.string.donna_mio),
					"PayPal", "http://donate.example/?PayPal");
		}
		AlertDialog dialog = DialogHelper.create(this.context, new DonateOkListener(this),
				"donate", "Donate", replace, replaceWith);

		// As in the other dialogs, the window is widened to full width before show() and again
		// after it.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		Window window = dialog.getWindow();
		params.copyFrom(window.getAttributes());
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(params);

		try {
			dialog.show();
			dialog.getWindow().setAttributes(params);
		} catch (Exception e) {
		}
	}
}
