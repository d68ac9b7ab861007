/*
 * Shows the changelog once per new app version. The constructor compares the version code stored
 * in default preferences with the installed one, and show() builds the dialog from the raw
 * resource named changelog. ChangelogOkListener saves the current code on OK, and
 * ChangelogDismissListener clears the static shown flag, so only one changelog dialog opens at a
 * time across instances.
 */
package de.peldevel.apk.bootmanager.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.Window;
import android.view.WindowManager;

import de.peldevel.apk.bootmanager.R;
import de.peldevel.apk.common.util.DeviceUtils;

public class ChangelogDialog {
	private long versionCode;
	private int currentVersion;
	/**
	 * Static, so every instance sees it; it is set before the dialog is built and cleared on
	 * dismiss or on a failed show().
	 */
	static boolean shown = false;
	Context context;

	public ChangelogDialog(Context context) {
		this.context = context;
		versionCode = PreferenceManager.getDefaultSharedPreferences(this.context).getLong(
				"settings__version_code", 0);
		currentVersion = DeviceUtils.getVersionCode(this.context);
		log("old/new: "
				+ versionCode
				+ (versionCode == currentVersion ? "=" : versionCode < currentVersion ? ">" : "?")
				+ currentVersion);
	}

	private void log(String msg) {
	}

	/**
	 * True when the stored code is lower, e.g. stored 41 and installed 42; with nothing stored,
	 * the default 0 makes any positive code count as new.
	 */
	public Boolean hasNewVersion() {
		return versionCode < currentVersion;
	}

	public void show() {
		if (shown)
			return;
		shown = true;
		final int versionCode = DeviceUtils.getVersionCode(context);
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		AlertDialog dialog = DialogHelper.create(context, new ChangelogOkListener(this, prefs,
				versionCode), "changelog", context.getString(R.string.dialoge_changelog_title));

		dialog.setOnDismissListener(new ChangelogDismissListener(this));

		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		Window window = dialog.getWindow();
		params.copyFrom(window.getAttributes());
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(params);

		// show() failures, such as a finished activity, are ignored and no dialog appears; a later
		// show() tries again.
		try {
			dialog.show();
			dialog.getWindow().setAttributes(params);
		} catch (Exception e) {
			shown = false;
		}
	}

}
