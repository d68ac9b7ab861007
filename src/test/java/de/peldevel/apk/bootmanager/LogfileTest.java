/*
 * Robolectric tests of the log screen Logfile, with and without the module's service cached in
 * RemoteConfigHolder. Without a service, the text view shows only the device info and Share and
 * Clear are hidden. With one, lines the service logged are shown with colour spans. Share writes
 * the device info plus the log as plain text to a cache file and opens a chooser, and a confirmed
 * Clear empties the log file and hides Clear again. The cached service is a static field, so it is
 * set by reflection and reset after each test.
 */
package de.peldevel.apk.bootmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.widget.TextView;

import de.peldevel.apk.common.util.DeviceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LogfileTest {

	@Before
	public void loadInline() {
		// AsyncTasks now run on the calling thread, so the log has been read by the time setup()
		// returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void forgetService() throws Exception {
		// The field is static; left set, it would hand this service to the next test, which
		// expects a screen without one.
		setCachedService(null);
	}

	private static void setCachedService(IBootService service) throws Exception {
		Field f = RemoteConfigHolder.class.getDeclaredField("service");
		f.setAccessible(true);
		f.set(null, service);
	}

	private static Logfile open(Menu menu) {
		Logfile l = Robolectric.buildActivity(Logfile.class).setup().get();
		// Runs what the load posted to the main thread, so the text view holds the loaded text
		// before the menu is prepared.
		shadowOf(Looper.getMainLooper()).idle();
		l.onCreateOptionsMenu(menu);
		l.onPrepareOptionsMenu(menu);
		return l;
	}

	private static String deviceInfoAlone(Logfile l) {
		// The text expected when there is no log: the device info and one <br>, passed through
		// Html.fromHtml to plain text, the form the text view is compared in.
		return Html.fromHtml(DeviceUtils.getDeviceInfo(l) + "<br>").toString();
	}

	@Test
	public void withoutServiceShowsDeviceInfoAloneAndHidesShareAndClear() {
		Menu menu = new RoboMenu();
		Logfile l = open(menu);
		assertEquals(deviceInfoAlone(l), ((TextView) l.findViewById(R.id.tv1)).getText().toString());
		assertFalse(menu.findItem(l.itemShare).isVisible());
		assertFalse(menu.findItem(l.itemClear).isVisible());
	}

	@Test
	public void moduleLogShownColouredSharedAndCleared() throws Exception {
		// the binder the module registers, as RemoteConfigHolder would get it from the registry
		Field binder = BootManager.class.getDeclaredField("service");
		binder.setAccessible(true);
		// Wraps the module's static binder, so logMessage writes to the same BootManager.logFile
		// that is checked for length after Clear.
		IBootService service = XserviceStub.asInterface((IBinder) binder.get(null));
		File log = new File(BootManager.logFile);
		// Creates the log's folder before anything is logged into it.
		log.getParentFile().mkdirs();
		service.logMessage("allows: a.boot.app");
		service.logMessage("denies: other.app");
		setCachedService(service);

		Menu menu = new RoboMenu();
		Logfile l = open(menu);
		TextView tv = (TextView) l.findViewById(R.id.tv1);
		Spanned text = (Spanned) tv.getText();
		int at = text.toString().indexOf("allows: a.boot.app");
		assertTrue(at > 0);
		// Takes the spans covering the first character of the allows line; spans[0] throws if that
		// line got no colour span.
		ForegroundColorSpan[] spans = text.getSpans(at, at + 1, ForegroundColorSpan.class);
		assertEquals(0xFF00AF00, spans[0].getForegroundColor());
		assertTrue(text.toString().contains("denies: other.app"));
		assertTrue(menu.findItem(l.itemShare).isVisible());
		assertTrue(menu.findItem(l.itemClear).isVisible());

		l.onOptionsItemSelected(menu.findItem(l.itemShare));
		Intent chooser = shadowOf(l).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The share file sits in the external cache dir. It must start with the device info and a
		// newline and contain no '<', so no HTML from the screen reaches it.
		String shared = new String(Files.readAllBytes(new File(l.getExternalCacheDir(), "BootManager.log").toPath()), "UTF-8");
		assertTrue(shared.startsWith(DeviceUtils.getDeviceInfo(l) + "\n"));
		assertFalse(shared.contains("<"));
		assertTrue(shared.contains("denies: other.app"));

		l.onOptionsItemSelected(menu.findItem(l.itemClear));
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// Clear acts only through the dialog's positive button; idling afterwards lets the screen
		// reload and show the emptied log.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, log.length());
		assertEquals(deviceInfoAlone(l), tv.getText().toString());
		l.onPrepareOptionsMenu(menu);
		// Preparing the menu again with an empty log hides Clear.
		assertFalse(menu.findItem(l.itemClear).isVisible());
	}
}
