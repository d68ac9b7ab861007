/*
 * Robolectric tests of Main, the list of installed apps that hold the boot-completed permission.
 * StartMain.install adds fake packages, and waitForList returns the list once loading has
 * finished. The tests cover sorting by label, a tap marking a row red and rewriting the saved
 * package list, marks restored after a restart, reload from the header, section index, inline and
 * action-bar search, highlighting from a notification intent, menu targets, launcher start on long
 * press and the Xposed prompt. AppState keeps selection and highlight in static fields, so each
 * test resets them first.
 */
package de.peldevel.apk.bootmanager;

import static de.peldevel.apk.bootmanager.StartMain.install;
import static de.peldevel.apk.bootmanager.StartMain.waitForList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import de.peldevel.apk.bootmanager.core.AppState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
	static final String BOOT = "android.permission.RECEIVE_BOOT_COMPLETED";

	@Before
	public void reset() {
		// Static state outlives a test in the same JVM; without this reset, a mark or highlight
		// from an earlier test would colour rows here.
		AppState.selectedPositions.clear();
		AppState.highlightIndex = -1;
	}

	static File savedList() {
		// The file holds a Java-serialized list of the marked apps' package names, which readList
		// deserializes as written.
		return new File(RuntimeEnvironment.getApplication().getFilesDir(), "BootManager.packages");
	}

	static Object readList() throws Exception {
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(savedList()))) {
			return in.readObject();
		}
	}

	static String label(ListView list, int row) {
		return ((TextView) list.getChildAt(row).findViewById(R.id.txt)).getText().toString();
	}

	static boolean red(ListView list, int row) {
		// Marked rows get a ColorDrawable background; the cast throws if a row has another kind of
		// background.
		return ((ColorDrawable) list.getChildAt(row).getBackground()).getColor() == Color.RED;
	}

	static Main start(Intent intent) throws Exception {
		// setup() runs create, start and resume, but the list is filled later, so start waits for
		// it before returning.
		Main main = Robolectric.buildActivity(Main.class, intent).setup().get();
		waitForList(main);
		return main;
	}

	@Test
	public void listsBootAppsByLabelAndTapSavesMarkForModule() throws Exception {
		install("com.example.beta", "Beta", BOOT);
		install("com.example.alpha", "Alpha", "android.permission.INTERNET", BOOT);
		install("com.example.gamma", "Gamma", "android.permission.INTERNET");
		// Gamma lacks the boot permission and is left out; Alpha sorts before Beta by label
		// although it was installed second.
		ListView list = waitForList(start(null));
		assertEquals(2, list.getCount());
		assertEquals("Alpha", label(list, 0));
		assertEquals("Beta", label(list, 1));

		// Row 1 is Beta. One tap marks it and saves [com.example.beta], and a second tap unmarks
		// it and saves an empty list, so the file follows each tap.
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertTrue(red(list, 1));
		assertEquals(List.of("com.example.beta"), readList());

		list.performItemClick(list.getChildAt(1), 1, 1);
		assertFalse(red(list, 1));
		assertEquals(List.of(), readList());
	}

	@Test
	public void savedMarksShowAfterRestart() throws Exception {
		install("com.example.alpha", "Alpha", BOOT);
		install("com.example.beta", "Beta", BOOT);
		// Writes the saved list before Main starts, as an earlier run would have left it; only
		// Beta, row 1, should then be red.
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(savedList()))) {
			out.writeObject(new ArrayList<>(List.of("com.example.beta")));
		}
		ListView list = waitForList(start(null));
		assertFalse(red(list, 0));
		assertTrue(red(list, 1));
	}

	@Test
	public void headerTapReloadsTheListThatInstalledExtended() throws Exception {
		install("com.example.alpha", "Alpha", BOOT);
		Main main = start(null);
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(savedList()))) {
			out.writeObject(new ArrayList<>(List.of("com.example.alpha")));
		}
		// With this flag set, a header tap reloads the list and removes the flag. The reload picks
		// up the mark for alpha written after the first load.
		PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("settings__update_pkg", true).commit();
		main.findViewById(R.id.heeeader).performClick();
		ListView list = waitForList(main);
		assertTrue(red(list, 0));
		assertFalse(PreferenceManager.getDefaultSharedPreferences(main).contains("settings__update_pkg"));
	}

	@Test
	public void fastScrollHasOneSectionPerFirstLetter() throws Exception {
		install("com.example.cherry", "Cherry", BOOT);
		install("com.example.alpha", "Alpha", BOOT);
		install("com.example.avocado", "Avocado", BOOT);
		install("com.example.beta", "Beta", BOOT);
		// The adapter doubles as a SectionIndexer whose sections are the distinct first letters in
		// order, each mapped to its first row. With Alpha, Avocado, Beta and Cherry, section 2 (C)
		// starts at row 3 and section 0 (A) at row 0.
		android.widget.SectionIndexer index = (android.widget.SectionIndexer) waitForList(start(null)).getAdapter();
		assertEquals(List.of("A", "B", "C"), List.of(index.getSections()));
		assertEquals(3, index.getPositionForSection(2));
		assertEquals(0, index.getPositionForSection(0));
	}

	@Test
	public void iconThatIsNoBitmapLeavesNoEmptyCacheFile() throws Exception {
		install("com.example.alpha", "Alpha", BOOT);
		// Sets the icon to a colour resource, which gives no bitmap; the cache file for that icon
		// may then be missing but must not exist empty.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("com.example.alpha").applicationInfo.icon = android.R.color.black;
		Main main = start(null);
		File cached = new File(main.getCacheDir(), "BootManager-com.example.alpha.jpg");
		assertFalse(cached.exists() && cached.length() == 0);
	}

	@Test
	public void noBootAppsShowsSingleRow() throws Exception {
		install("com.example.gamma", "Gamma", "android.permission.INTERNET");
		ListView list = waitForList(start(null));
		// With no boot app, the list still has one row, labelled with the no_bootables text
		// instead of an app name.
		assertEquals(1, list.getCount());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_bootables), label(list, 0));
	}

	@Test
	public void inlineSearchFiltersByLabelOrPackageName() throws Exception {
		// This preference turns on the inline search bar; it is set before Main starts so the
		// screen is built with it.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("settings__searchr", true).commit();
		install("com.example.alpha", "Alpha", BOOT);
		install("org.sample.beta", "Beta", BOOT);
		Main main = start(null);
		ListView list = main.findViewById(android.R.id.list);
		EditText search = main.findViewById(R.id.search_edittext);
		// Matching ignores case and checks both label and package name. BET finds Beta by label,
		// com.example finds Alpha by package, and empty text shows both again.
		search.setText("BET");
		assertEquals(1, list.getAdapter().getCount());
		search.setText("com.example");
		assertEquals(1, list.getAdapter().getCount());
		search.setText("");
		assertEquals(2, list.getAdapter().getCount());
	}

	@Test
	public void actionBarSearchFiltersWhenInlineBarIsOff() throws Exception {
		install("com.example.alpha", "Alpha", BOOT);
		install("com.example.beta", "Beta", BOOT);
		Main main = start(null);
		ListView list = main.findViewById(android.R.id.list);
		// With the inline bar off, search lives in the action view of the options item with id -1;
		// its button restores both rows.
		android.view.MenuItem item = shadowOf(main).getOptionsMenu().findItem(-1);
		EditText search = item.getActionView().findViewById(R.id.saction_edittext);
		search.setText("alp");
		assertEquals(1, list.getAdapter().getCount());
		item.getActionView().findViewById(R.id.saction_ibutton).performClick();
		assertEquals(2, list.getAdapter().getCount());
	}

	@Test
	public void menuBuiltWhileTheListLoads() throws Exception {
		install("com.example.alpha", "Alpha", BOOT);
		// A paused executor holds back the loading task, so the menu is built while no adapter is
		// set yet. Running the task afterwards must still fill the list.
		org.robolectric.android.util.concurrent.PausedExecutorService loader = new org.robolectric.android.util.concurrent.PausedExecutorService();
		org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(loader);
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		assertEquals(null, main.getListAdapter());
		shadowOf(main).getOptionsMenu();
		loader.runAll();
		assertEquals(1, waitForList(main).getCount());
	}

	@Test
	public void notificationLaunchHighlightsThatApp() throws Exception {
		install("com.example.alpha", "Alpha", BOOT);
		install("com.example.beta", "Beta", BOOT);
		// An intent with the notification action and a package extra makes Main store that app's
		// row in AppState.highlightIndex and paint the row blue.
		Intent intent = new Intent(AppState.notificationAction).putExtra(AppState.packageExtra, "com.example.beta");
		ListView list = waitForList(start(intent));
		assertEquals(1, AppState.highlightIndex);
		assertEquals(Color.BLUE, ((ColorDrawable) list.getChildAt(1).getBackground()).getColor());
	}

	@Test
	public void menuOpensScreensAndReloadAsksFirst() throws Exception {
		install("com.example.alpha", "Alpha", BOOT);
		Main main = start(null);
		// Menu ids 1, 2 and 4 start Logfile, Settings and About; id 3 shows a confirmation before
		// reloading.
		main.onOptionsItemSelected(new RoboMenuItem(1));
		assertEquals(Logfile.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.onOptionsItemSelected(new RoboMenuItem(2));
		assertEquals(Settings.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.onOptionsItemSelected(new RoboMenuItem(4));
		assertEquals(About.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		File cached = new File(main.getCacheDir(), "BootManager.label");
		// Makes sure the label cache file exists, so the test can see it survive while the dialog
		// is open and be deleted once confirmed.
		assertTrue(cached.exists() || cached.createNewFile());
		main.onOptionsItemSelected(new RoboMenuItem(3));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.reload_msg), shadowOf(dialog).getMessage());
		assertTrue(cached.exists());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Confirming deletes the label cache, starts a fresh Main and finishes this one.
		assertFalse(cached.exists());
		assertEquals(Main.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	@Test
	public void longPressStartsTheAppsLauncherActivity() throws Exception {
		install("com.example.alpha", "Alpha", BOOT);
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		android.content.pm.ResolveInfo info = new android.content.pm.ResolveInfo();
		info.activityInfo = new android.content.pm.ActivityInfo();
		info.activityInfo.packageName = "com.example.alpha";
		info.activityInfo.name = "com.example.alpha.Home";
		// Registers a launcher activity for alpha, so the long press has one to resolve and start.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(launcher, info);
		Main main = start(null);
		ListView list = main.findViewById(android.R.id.list);
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		assertEquals("com.example.alpha.Home", shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void xposedCheckAsksForTheFrameworkWhenMissing() throws Exception {
		install("com.example.alpha", "Alpha", BOOT);
		Main main = start(null);
		boolean asked = false;
		// Without the Xposed framework in the test, some shown dialog must carry xposed_missed
		// formatted with 2.4.1. Scanning every shown dialog avoids depending on which one opened
		// last.
		for (android.app.Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof AlertDialog && String.format(main.getString(R.string.xposed_missed), "2.4.1")
					.equals(shadowOf((AlertDialog) d).getMessage().toString())) asked = true;
		assertTrue(asked);
	}
}
