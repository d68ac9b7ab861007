/*
 * Shows and manages a log kept by a boot service. onCreate starts a background load task, and the
 * options menu offers reload, share and clear actions on that log. Each service call goes through
 * getBootService, which gets the service from RemoteConfigHolder on first use and caches it.
 * Service errors are swallowed, so an unreachable service yields null, -2 or no action. Share
 * writes the log and device info to a file in the external cache and offers it through a chooser.
 * Clear asks for confirmation in a dialog first.
 */
package de.peldevel.apk.bootmanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import de.peldevel.apk.bootmanager.analytics.ClickFeedback;
import de.peldevel.apk.bootmanager.helper.ui.ActivityHelper;
import de.peldevel.apk.common.util.DeviceUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class Logfile extends Activity {
	Context context;
	String appName;

	/**
	 * Hides the progress dialog if it is showing and ignores any error from dismiss; back and
	 * onDestroy both call it before the activity goes away.
	 */
	final void dismissProgress() {
		try {
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
		} catch (Exception e) {
			// eat the error
		}
	}

	ProgressDialog progressDialog;

	/**
	 * Null until the first startLoad; the cancel call on a null task throws there and is caught.
	 */
	LogLoadTask loadTask = null;

	boolean loading = false;

	final void startLoad() {
		if (!loading) {
			try {
				loading = false;
				// Asks any earlier load to stop before a new task is created and started.
				loadTask.cancel(true);
			} catch (Exception e) {
				// None started atm
			}

			loadTask = new LogLoadTask(this);
			loadTask.execute();
		}
	}

	@Override
	public void onBackPressed() {
		dismissProgress();
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActivityHelper.setup(this);

		setContentView(R.layout.logfile);

		context = this;
		appName = context.getString(context.getApplicationInfo().labelRes);

		// The log is requested as soon as the screen opens.
		startLoad();
	}

	private void share() {
		// out : write stream to file
		InputStream in = openLogStream();
		// The app label plus ".log" in the external cache directory; a label X gives X.log there.
		String fileName = getExternalCacheDir().getAbsolutePath()
				+ File.separator + appName + ".log";
		String c = DeviceUtils.getDeviceInfo(context);
		DeviceUtils.writeToFile(in, fileName, c);
		// share : share file
		Intent intentShare = new Intent();

		intentShare.setAction(Intent.ACTION_SEND);
		intentShare.setType("text/plain");
		// The file is attached as a file Uri in EXTRA_STREAM, so the receiving app reads it
		// straight from that path.
		intentShare.putExtra(Intent.EXTRA_STREAM,
				Uri.fromFile(new File(fileName)));

		// The chooser is titled with the app label.
		Intent chooserIntent = Intent.createChooser(intentShare,
				context.getString(context.getApplicationInfo().labelRes));
		context.startActivity(chooserIntent);
	}

	private void confirmClear() {
		// No dialog when there is no log, or the size lookup fails.
		try {
			long size = getLogSize();
			if (size < 0)
				return;
		} catch (Throwable err) {
			return;
		}

		// Only a positive button is set; closing the dialog any other way goes to the cancel
		// listener.
		LogfileClearListener clearListener = new LogfileClearListener(this);
		LogfileCancelListener cancelListener = new LogfileCancelListener(this);
		AlertDialog.Builder adb = new AlertDialog.Builder(context);
		adb.setTitle(this.getString(R.string.app_name));
		adb.setMessage(getString(R.string.logfile__clearit));
		adb.setPositiveButton(getString(R.string.yes), clearListener);
		adb.setCancelable(true);
		adb.setOnCancelListener(cancelListener);
		adb.create().show();
	}

	// In menu
	final int itemReloadIcon = 0;
	final int itemShare = 1;
	final int itemClear = 2;
	/**
	 * Two reload ids exist because from Honeycomb on a second, icon-bearing reload item is added;
	 * both ids lead to startLoad.
	 */
	final int itemReload = 3;

	/**
	 * Kept so onPrepareOptionsMenu can toggle their visibility; both are set in
	 * onCreateOptionsMenu, which runs first.
	 */
	MenuItem shareItem = null;
	MenuItem clearItem = null;

	/**
	 * Skips click feedback on the first prepare, which comes from building the menu rather than
	 * from a tap.
	 */
	boolean firstPrepare = true;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		shareItem = menu.add(0, itemShare, 0, getString(R.string.logfile__share));
		clearItem = menu.add(0, itemClear, 0, getString(R.string.logfile__clear));

		menu.add(0, itemReload, 0, getString(R.string.logfile__reload));

		if (DeviceUtils.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
			final MenuItem reloadItemH = menu.add(0, itemReloadIcon, 0,
					getString(R.string.logfile__reload));
			try {
				// Reflection looks up SHOW_AS_ACTION_ALWAYS and setShowAsAction at run time. If
				// the lookup fails, the item keeps its default placement.
				Field f = reloadItemH.getClass().getField(
						"SHOW_AS_ACTION_ALWAYS");
				Method setShowAsAction = reloadItemH.getClass().getMethod("setShowAsAction",
						Integer.TYPE);
				setShowAsAction.invoke(reloadItemH, f.get(null));
			} catch (Throwable t) {
				// NOP
			}
			// The icon is set even when the reflection step failed.
			reloadItemH.setIcon(R.drawable.logrefresh);
		}

		return true;
	}

	@Override
	protected void onDestroy() {
		dismissProgress();

		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		ClickFeedback.perform(context);

		switch (item.getItemId()) {
		case itemReload:
			startLoad();
			break;
		case itemReloadIcon:
			startLoad();
			break;
		case itemClear:
			confirmClear();
			break;
		case itemShare:
			share();
			break;
		case android.R.id.home:
			onBackPressed();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The service is asked each time the menu is prepared, so share and clear follow the
		// current log size; an empty log (0) hides them too.
		long size = getLogSize();
		// getLogSize returns -2 on failure, so share and clear stay hidden when the service
		// is unreachable.
		shareItem.setVisible(size > 0);
		clearItem.setVisible(size > 0);

		if (firstPrepare)
			firstPrepare = false;
		else
			ClickFeedback.perform(context);

		return true;
	}

	private IBootService bootService = null;

	/**
	 * Caches the first service obtained. On failure the field stays null, so the next call tries
	 * again, and callers' own catch blocks absorb the exception from using null.
	 */
	private IBootService getBootService() {
		if (bootService == null) {
			try {
				bootService = RemoteConfigHolder.getService();
			} catch (Exception e) {
				// NOP
			}
		}

		return bootService;
	}

	/**
	 * Returns null when the service is unreachable or readLog fails; share passes that on to
	 * writeToFile unchanged.
	 */
	final InputStream openLogStream() {
		ByteArrayInputStream ret = null;

		try {
			byte[] r = getBootService().readLog();
			ret = new ByteArrayInputStream(r);
		} catch (Exception e) {
			// Nop
		}

		return ret;
	}

	private long getLogSize() {
		// Stays -2 when the call fails; callers test only for > 0 or < 0.
		int r = -2;
		try {
			r = (int) getBootService().getLogSize();
		} catch (Exception e) {
			// Nop
		}

		return r;
	}

	/**
	 * After Clear is confirmed the screen shows what an empty log shows: the device info alone.
	 */
	final void clearLogfile() {
		((TextView) findViewById(R.id.tv1)).setText(Html.fromHtml(DeviceUtils.getDeviceInfo(context) + "<br>"));
	}

	/**
	 * Service errors are ignored, so the caller gets no sign that a clear failed.
	 */
	final void clearServiceLog() {
		try {
			getBootService().clearLog();
		} catch (Exception e) {
			// Nop
		}
	}

}
