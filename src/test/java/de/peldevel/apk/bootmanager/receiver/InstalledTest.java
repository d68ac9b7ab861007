/*
 * Robolectric tests of the Installed receiver. Each test installs a package with chosen
 * permissions in the shadow package manager, then hands a package broadcast straight to the
 * receiver. A newly added app that requests RECEIVE_BOOT_COMPLETED gets a notification whose tap
 * intent names the package. With settings__block_new on, the package is also added to a serialized
 * list in BootManager.packages and settings__update_pkg is set. Apps without that permission,
 * removals and replacing adds post no notification.
 */
package de.peldevel.apk.bootmanager.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.preference.PreferenceManager;

import de.peldevel.apk.bootmanager.core.AppState;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class InstalledTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Counts the notifications currently posted, so the tests can see posts and cancellations.
	 */
	private final ShadowNotificationManager notes = shadowOf(
			(NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

	private void install(String pkg, String... permissions) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		// The requested permissions are what decides whether a package counts as a boot app.
		info.requestedPermissions = permissions;
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	private void send(String action, String pkg, boolean replacing) {
		// Robolectric drops the manifest filter's data scheme, so the broadcast is handed over directly.
		new Installed().onReceive(app, new Intent(action, Uri.parse("package:" + pkg))
				.putExtra(Intent.EXTRA_REPLACING, replacing));
	}

	@Test
	public void bootAppIsNotifiedAndBlocked() throws Exception {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// Block mode on makes the receiver record the package in the list file below.
		prefs.edit().putBoolean("settings__block_new", true).commit();
		install("com.example.boot", "android.permission.RECEIVE_BOOT_COMPLETED");
		send(Intent.ACTION_PACKAGE_ADDED, "com.example.boot", false);

		assertEquals(1, notes.size());
		// contentIntent is a PendingIntent. Its saved intent is what a tap would send.
		Intent tap = shadowOf(notes.getAllNotifications().get(0).contentIntent).getSavedIntent();
		assertEquals(AppState.notificationAction, tap.getAction());
		assertEquals("com.example.boot", tap.getStringExtra(AppState.packageExtra));
		// The file holds one Java-serialized List of package names.
		ObjectInputStream in = new ObjectInputStream(new FileInputStream(
				new File(app.getFilesDir(), "BootManager.packages")));
		assertTrue(((List<?>) in.readObject()).contains("com.example.boot"));
		in.close();
		assertTrue(prefs.getBoolean("settings__update_pkg", false));
	}

	@Test
	public void appWithoutBootPermissionIsIgnored() {
		install("com.example.plain", "android.permission.INTERNET");
		send(Intent.ACTION_PACKAGE_ADDED, "com.example.plain", false);
		assertEquals(0, notes.size());
	}

	@Test
	public void removalCancelsAndCachedUpdateIsSkipped() {
		install("com.example.boot", "android.permission.RECEIVE_BOOT_COMPLETED");
		send(Intent.ACTION_PACKAGE_ADDED, "com.example.boot", false);
		assertEquals(1, notes.size());
		// A removal, even one marked as replacing, cancels that package's notification.
		send(Intent.ACTION_PACKAGE_REMOVED, "com.example.boot", true);
		assertEquals(0, notes.size());
		// A replacing add counts as an update and posts nothing new.
		send(Intent.ACTION_PACKAGE_ADDED, "com.example.boot", true);
		assertEquals(0, notes.size());
		// settings__block_new was not set in this test, so no package list was written.
		assertFalse(new File(app.getFilesDir(), "BootManager.packages").exists());
	}
}
