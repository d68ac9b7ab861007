/*
 * Robolectric tests of the Settings screen. Each checkbox writes its boolean to the default
 * preferences under a settings__ key, the fastboot box creates or deletes a marker file and sets
 * Main.fastBoot, and two long presses on the header turn on settings__logDB. A second opening
 * shows the stored values without writing anything, and tapping a row's text flips its box.
 */
package de.peldevel.apk.bootmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Test
	public void eachBoxStoresWhatModuleAndMainRead() {
		Settings s = Robolectric.buildActivity(Settings.class).setup().get();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(s);
		TextView note = (TextView) s.findViewById(R.id.settings_logging_note);
		assertEquals(s.getString(R.string.settings_logging_off), note.getText().toString());

		// ids and keys are parallel arrays. Each box's key starts false and is true after one
		// click.
		int[] ids = { R.id.settings_disable, R.id.settings_logging_ko, R.id.settings_logging_ok,
				R.id.settings_log_bl, R.id.settings_block_new, R.id.settings_searchr };
		String[] keys = { "settings__disable", "settings__loggingKO", "settings__loggingOK",
				"settings__logBL", "settings__block_new", "settings__searchr" };
		for (int i = 0; i < ids.length; i++) {
			assertFalse(keys[i], prefs.getBoolean(keys[i], false));
			s.findViewById(ids[i]).performClick();
			assertTrue(keys[i], prefs.getBoolean(keys[i], false));
		}
		// Once a logging box is on, the note shows the logging_on text, and the checked disable
		// box is drawn red.
		assertEquals(s.getString(R.string.settings_logging_on), note.getText().toString());
		assertEquals(Color.RED, ((CheckBox) s.findViewById(R.id.settings_disable)).getCurrentTextColor());

		// on by default, as receiver/Installed reads it
		CheckBox notification = (CheckBox) s.findViewById(R.id.settings_notification);
		assertTrue(notification.isChecked());
		notification.performClick();
		assertFalse(prefs.getBoolean("settings__notification", true));

		File marker = new File(s.getFilesDir(), "BootManager.fastboot");
		// Fastboot is kept as a marker file in the files dir and the static Main.fastBoot, not as
		// a preference.
		s.findViewById(R.id.settings_fastboot).performClick();
		assertTrue(marker.exists());
		assertTrue(Main.fastBoot);

		// the first long press only arms the toggle
		s.findViewById(R.id.settings_head).performLongClick();
		assertFalse(prefs.contains("settings__logDB"));
		s.findViewById(R.id.settings_head).performLongClick();
		assertTrue(prefs.getBoolean("settings__logDB", false));

		// opened again, the screen shows what is stored and writes nothing
		Settings again = Robolectric.buildActivity(Settings.class).setup().get();
		assertTrue(((CheckBox) again.findViewById(R.id.settings_fastboot)).isChecked());
		assertTrue(((CheckBox) again.findViewById(R.id.settings_disable)).isChecked());
		// restartPending stays false because restoring stored values on opening is not counted as
		// a change.
		assertFalse(again.restartPending);
		again.findViewById(R.id.settings_fastboot).performClick();
		// Unchecking fastboot on the new screen deletes the marker file.
		assertFalse(marker.exists());
	}

	@Test
	public void rowTapFlipsItsBox() {
		Settings s = Robolectric.buildActivity(Settings.class).setup().get();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(s);
		// Each pair is a row's text view and its box. A click on the text must flip the box, and
		// the asserts after the loop show the flips are stored.
		int[][] rows = { { R.id.settings_disable_text, R.id.settings_disable },
				{ R.id.settings_fastboot_text, R.id.settings_fastboot },
				{ R.id.settings_notification_text, R.id.settings_notification },
				{ R.id.settings_block_new_text, R.id.settings_block_new } };
		for (int[] row : rows) {
			CheckBox box = (CheckBox) s.findViewById(row[1]);
			boolean was = box.isChecked();
			s.findViewById(row[0]).performClick();
			assertEquals(!was, box.isChecked());
		}
		assertTrue(prefs.getBoolean("settings__disable", false));
		assertTrue(new File(s.getFilesDir(), "BootManager.fastboot").exists());
	}
}
