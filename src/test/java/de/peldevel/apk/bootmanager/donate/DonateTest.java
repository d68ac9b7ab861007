/*
 * Robolectric tests of the licence and donation flow. writeLicence writes a licence file tied to a
 * test ANDROID_ID, with ten hours left and a signature no key verifies. The tests check four
 * things: the loader accepts that file but DonateChecker does not grant donate status and
 * broadcasts to the licence app instead; the add text opens a Donate dialog on both tap and long
 * press; LicenseImportActivity resolves for VIEW intents of a licence file, asks before copying it
 * and finishes on cancel; and Receiver marks the stored licence valid.
 */
package de.peldevel.apk.bootmanager.donate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;

import de.peldevel.apk.bootmanager.Main;
import de.peldevel.apk.bootmanager.R;
import de.peldevel.apk.bootmanager.core.AppState;
import de.peldevel.apk.common.util.DeviceUtils;
import de.peldevel.apk.donator.license.LicenseImportActivity;
import de.peldevel.apk.donator.license.LicenseInfo;
import de.peldevel.apk.donator.license.LicenseLoader;
import de.peldevel.apk.donator.license.LicenseStore;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DonateTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** A licence for this device, 10 hours left, whose signature no key verifies. */
	private File writeLicence(File file) throws Exception {
		// The second line of the text carries the upper-case hash of this same ID, so the licence
		// matches this device.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "abc");
		// Expiry is in epoch seconds: now plus 36000 seconds, which is 10 hours.
		String text = "# licence\n" + DeviceUtils.hash("abc").toUpperCase() + "@mail\n0badc0de\n"
				+ (System.currentTimeMillis() / 1000 + 36000) + "\n30\n";
		FileOutputStream out = new FileOutputStream(file);
		out.write(text.getBytes("UTF-8"));
		out.close();
		return file;
	}

	@Test
	public void startCheckRefusesBadlySignedLicence() throws Exception {
		// Written under the name the loader reads from filesDir, the same path the import test
		// copies to.
		writeLicence(new File(app.getFilesDir(), "BootManager.license"));
		PackageInfo licenceApp = new PackageInfo();
		licenceApp.packageName = "de.peldevel.apk.bootmanager.donator";
		shadowOf(app.getPackageManager()).installPackage(licenceApp);
		// isValid true with hasAnyKey false is the case the checker below must refuse.
		LicenseInfo info = new LicenseLoader(app).checkLicense(true);
		assertTrue(info.isValid());
		assertFalse(info.hasAnyKey());

		AppState.setAltKeyOnly(true);
		new DonateChecker(app).check();
		assertFalse(AppState.donate);
		assertFalse(AppState.hideAddText);
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// Exactly one broadcast goes out. "now" is read with a default of true, so a missing extra
		// would also fail this check.
		assertEquals(1, sent.size());
		assertEquals("de.peldevel.apk.bootmanager.donator", sent.get(0).getPackage());
		assertEquals("de.peldevel.apk.action.LICENSE", sent.get(0).getAction());
		assertFalse(sent.get(0).getBooleanExtra("now", true));
	}

	@Test
	public void addTextTapAndLongPressOpenDonateDialog() {
		// No changelog: ChangelogDialog's static "shown" would outlast this test.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putLong("settings__version_code", DeviceUtils.getVersionCode(app)).commit();
		View add = Robolectric.buildActivity(Main.class).setup().get().findViewById(R.id.add_txt);
		assertEquals(View.VISIBLE, add.getVisibility());
		add.performClick();
		assertEquals("Donate", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		// Dismissing first makes the isShowing check below prove that the long press opened a
		// dialog of its own.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		add.performLongClick();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("Donate", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	/** A VIEW intent as a file manager sends it, and the activity the package manager picks, or null. */
	private String resolve(File file, String type) {
		Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), type);
		List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(view, 0);
		// Returns the class name of the first matching activity, or null when no activity matches.
		return found.isEmpty() ? null : found.get(0).activityInfo.name;
	}

	private ActivityController<LicenseImportActivity> startImport(File file) {
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file));
		// A null type checks that the bare file URI, with no MIME type, still reaches the import
		// activity.
		assertEquals(LicenseImportActivity.class.getName(), resolve(file, null));
		return Robolectric.buildActivity(LicenseImportActivity.class, view).setup();
	}

	@Test
	public void importAsksThenCopiesLicence() throws Exception {
		File picked = writeLicence(new File(app.getCacheDir(), "mine.license"));
		File stored = new File(app.getFilesDir(), "BootManager.license");

		assertEquals(LicenseImportActivity.class.getName(), resolve(picked, "application/octet-stream"));
		// An image of another type must not be claimed by the import activity.
		assertEquals(null, resolve(new File("/sdcard/Download/photo.jpg"), "image/jpeg"));
		LicenseImportActivity activity = startImport(picked).get();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask.isShowing());
		// Nothing is copied until the user confirms.
		assertFalse(stored.exists());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work the click posted to the main looper before the copy is compared byte for
		// byte.
		shadowOf(Looper.getMainLooper()).idle();
		assertArrayEquals(Files.readAllBytes(picked.toPath()), Files.readAllBytes(stored.toPath()));

		activity = startImport(picked).get();
		// The second import is cancelled instead, which must finish the activity.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void receiverStoresLicenceAppConfirmation() {
		// The store starts out invalid. A LICENSE broadcast without extras is enough to make it
		// valid.
		assertFalse(new LicenseStore(app).isStoredLicenseValid());
		new Receiver().onReceive(app, new Intent("de.peldevel.apk.action.LICENSE"));
		assertTrue(new LicenseStore(app).isStoredLicenseValid());
	}
}
