package de.peldevel.apk.bootmanager.helper.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;

import de.peldevel.apk.bootmanager.R;

/**
 * Look of the app's screens, its icons, and the switch for the inline search bar.
 */
public class ActivityHelper {
	/**
	 * Shows the app icon in the action bar as the home button.
	 */
	public static void setup(Activity activity) {
		ActionBar bar = activity.getActionBar();
		if (bar != null) bar.setHomeButtonEnabled(true);
	}

	public static int getHeaderIcon(Context context) {
		return R.drawable.icon;
	}

	public static int getNotificationIcon(Context context) {
		return R.drawable.icon;
	}

	public static int getDialogIcon(Context context) {
		return R.drawable.icon;
	}

	/**
	 * Turns the inline search bar of the main screen on or off.
	 */
	public static void setEnabled(Context context, boolean enabled) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("settings__searchr", enabled).commit();
	}
}
