package de.peldevel.apk.bootmanager.core;

import java.util.HashSet;
import java.util.Set;

/**
 * State shared by the app's screens and the module: names both sides agree on, the list marks,
 * the licence state and the debug switches (all off).
 */
public class AppState {
	public static final String packageName = "de.peldevel.apk.bootmanager";
	// The module registers its binder under serviceName and the app looks it up by remoteKey.
	public static final String serviceName = "bootmanager";
	public static final String remoteKey = serviceName;
	// The file PreferenceManager.getDefaultSharedPreferences writes, read by the module.
	public static final String prefsName = packageName + "_preferences";
	public static final String notificationAction = packageName + ".NOTIFICATION";
	public static final String packageExtra = "package";

	// Positions of the marked rows in the loaded list, and the row a notification points at.
	public static final Set<Integer> selectedPositions = new HashSet<Integer>();
	public static int highlightIndex = -1;

	public static boolean showSystemApps = false;
	public static boolean hideAddText = false;
	public static boolean donate = false;
	public static boolean licensed = false;

	public static final boolean debug = false;
	public static final boolean debugEnabled = false;
	public static final boolean debugCache = false;
	public static final boolean debugUnnamed = false;
	public static final boolean debugReceiver = false;
	public static final boolean debugMarks = false;
	public static final boolean logEnabled = false;
	public static final boolean logMarked = false;
	public static final boolean verbose = false;

	/**
	 * A verified donator key marks the app as donated and hides the add text.
	 */
	public static void setAltKeyOnly(boolean altKeyOnly) {
		donate = altKeyOnly;
		hideAddText = altKeyOnly;
	}
}
