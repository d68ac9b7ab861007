/*
 * Drives Main as a user would, with Robolectric as the host device. It puts three fake packages
 * into the shadow package manager and launches Main through its whole lifecycle. It then idles the
 * main looper until Main's list has an adapter and prints the title, the add text when it is
 * visible, each row's label with a mark for red rows, and every alert dialog still showing.
 */
package de.peldevel.apk.bootmanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as a user would: Robolectric is the Android host here. The host's device has three
 * apps installed, two of which ask for RECEIVE_BOOT_COMPLETED; Main is launched with its real
 * classes and what its screen shows is printed.
 * Run: mvn -q test -Dtest=StartMain -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartMain {
	static void install(String packageName, String label, String... permissions) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.requestedPermissions = permissions;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = label;
		// Installs into the shadow package manager of the test Application, which Main's package
		// queries read; no uid or name-for-uid is set here.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/** Runs the main looper until Main's list is loaded. */
	static ListView waitForList(Main main) throws InterruptedException {
		ListView list = main.findViewById(android.R.id.list);
		// At most 500 rounds of idling plus a 10 ms sleep, about five seconds, give background
		// loading time to set the adapter; if none arrives, the loop ends and the empty list is
		// used.
		for (int i = 0; i < 500 && list.getAdapter() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// One more idle runs any tasks posted after the adapter was set.
		shadowOf(Looper.getMainLooper()).idle();
		// Measuring and laying out at 480 by 4000 px creates the child rows; without a layout,
		// getChildCount stays at zero.
		list.measure(0, 0);
		list.layout(0, 0, 480, 4000);
		return list;
	}

	@Test
	public void start() throws Exception {
		install("com.example.alarm", "Alarm Clock", "android.permission.RECEIVE_BOOT_COMPLETED");
		install("com.example.chat", "Chat", "android.permission.INTERNET", "android.permission.RECEIVE_BOOT_COMPLETED");
		install("com.example.notes", "Notes", "android.permission.INTERNET");
		// setup() takes the activity through create, start and resume before it is returned.
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		ListView list = waitForList(main);
		System.out.println("== " + main.getTitle() + " ==");
		TextView add = main.findViewById(R.id.add_txt);
		if (add.getVisibility() == android.view.View.VISIBLE) System.out.println(add.getText());
		for (int i = 0; i < list.getChildCount(); i++) {
			android.view.View row = list.getChildAt(i);
			// A row counts as marked only when its background is a ColorDrawable of exactly
			// Color.RED.
			boolean marked = row.getBackground() instanceof ColorDrawable
					&& ((ColorDrawable) row.getBackground()).getColor() == android.graphics.Color.RED;
			System.out.println("  " + ((TextView) row.findViewById(R.id.txt)).getText() + (marked ? "  [kept from boot]" : ""));
		}
		// Dialogs that were shown but are no longer showing are skipped.
		for (android.app.Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog instanceof AlertDialog && dialog.isShowing())
				System.out.println("Dialog: " + shadowOf((AlertDialog) dialog).getTitle() + ": " + shadowOf((AlertDialog) dialog).getMessage());
	}
}
