/*
 * Static helpers over Build, resources, the package manager and secure settings, plus file
 * writing, hashing and app restart. init fills a cached build string that getBuildInfo returns, so
 * getBuildInfo gives an empty string until init has run. The donation helpers defer to
 * AppState.donate and to DonateChecker.
 */
package de.peldevel.apk.common.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.widget.Toast;

import de.peldevel.apk.bootmanager.donate.DonateChecker;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Device facts and small helpers that the app, the module and the licence code share.
 */
public class DeviceUtils {
	private static String buildInfo = "";

	public static int getSdkVersion() {
		return Build.VERSION.SDK_INT;
	}

	public static boolean isLargeScreen() {
		// The mask keeps only the size bits of screenLayout; the size values rise from small to
		// xlarge, so both large and xlarge count.
		int size = Resources.getSystem().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static String now() {
		// A new formatter is made on every call, so no SimpleDateFormat, which is not thread safe,
		// is shared between callers.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
	}

	public static void init(Context context) {
		buildInfo = getAppName(context) + " " + getVersionCode(context) + " on " + Build.MANUFACTURER + " "
				+ Build.MODEL + ", SDK " + getSdkVersion();
	}

	public static String getBuildInfo(Context context) {
		return buildInfo;
	}

	public static String getDeviceInfo(Context context) {
		return "App: " + getAppName(context) + " (" + getVersionCode(context) + "), Device: " + Build.MANUFACTURER
				+ " " + Build.MODEL + ", Android: " + Build.VERSION.RELEASE + " (SDK " + getSdkVersion() + ")";
	}

	/**
	 * Writes the header line, then the whole stream, to the file.
	 */
	public static void writeToFile(InputStream in, String fileName, String header) {
		try {
			OutputStream out = new FileOutputStream(fileName);
			// The header always gets its own line ending in \n; when in is null, the file holds
			// only that line.
			out.write((header + "\n").getBytes("UTF-8"));
			byte[] buf = new byte[4096];
			int n;
			if (in != null) while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
			out.close();
			if (in != null) in.close();
		} catch (Exception e) {
		}
	}

	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			// A missing package or any other failure gives 0.
			return 0;
		}
	}

	public static String getAppName(Context context) {
		// Reads labelRes, so it works only when the label is given as a string resource.
		return context.getString(context.getApplicationInfo().labelRes);
	}

	public static String getAndroidId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String hash(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			// Each digest byte becomes two lowercase hex digits, so the result has 64 characters;
			// for example, byte 0x0a gives "0a".
			for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8")))
				sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (Exception e) {
			// On any failure the result is an empty string.
			return "";
		}
	}

	public static float getScreenSize(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Gives the diagonal in inches: pixels divided by dpi give width and height in inches,
		// joined by Pythagoras; for example, 1080/400 = 2.7 and 1920/400 = 4.8 give about 5.51.
		return (float) Math.sqrt(Math.pow(dm.widthPixels / dm.xdpi, 2) + Math.pow(dm.heightPixels / dm.ydpi, 2));
	}

	/**
	 * The donation text is hidden once a verified donator key is loaded.
	 */
	public static boolean isDonationHidden(Context context) {
		return de.peldevel.apk.bootmanager.core.AppState.donate;
	}

	/**
	 * After a donator package was launched, the licence is read again.
	 */
	public static void handleDonator(Context context) {
		update(context);
	}

	public static void update(Context context) {
		new DonateChecker(context).check();
	}

	public static void showMessage(Context context, String message) {
		new AlertDialog.Builder(context).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
	}

	public static void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Starts the app's launcher activity as a new task and closes the calling activity.
	 */
	public static void restartApp(Context context) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (intent != null) {
			// NEW_TASK lets a non-activity context start it, and CLEAR_TASK with it drops the
			// task's current activities, so the launcher activity starts fresh.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			context.startActivity(intent);
		}
		// The activity is finished even when no launch intent was found.
		if (context instanceof Activity) ((Activity) context).finish();
	}
}
