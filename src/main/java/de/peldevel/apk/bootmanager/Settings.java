/*
 * Shows the settings boxes with their stored state and attaches listeners that write each change
 * back. Most boxes read a boolean preference key, but fastboot reads whether a marker file exists.
 * onCreate gives each box its stored value and colour before its listener is set, so loading fires
 * no listener. markerFile gives one path to both the fastboot check and setMarkerFile, which
 * creates the file readable for all users or deletes it.
 */
package de.peldevel.apk.bootmanager;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.TextView;

import de.peldevel.apk.bootmanager.helper.ui.ActivityHelper;

import java.io.File;

/**
 * The settings screen: every box stores its value at once, where the module and Main read it.
 */
public class Settings extends Activity {
	Context context;
	SharedPreferences prefs;
	boolean restartPending = false;
	boolean checkedFlag = false;
	/**
	 * Read from settings__logDB in onCreate; false when the key is missing.
	 */
	boolean logDbEnabled = false;
	private TextView loggingNote;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActivityHelper.setup(this);

		setContentView(R.layout.settings);

		context = this;
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		logDbEnabled = prefs.getBoolean("settings__logDB", false);
		loggingNote = (TextView) findViewById(R.id.settings_logging_note);
		// Needs prefs and loggingNote to be set first, since it reads the one and writes the
		// other.
		updateLoggingNote();

		findViewById(R.id.settings_head).setOnLongClickListener(new LogToggleLongClickListener(this));

		// Boxes get their stored state before their listeners, so opening the screen writes nothing.
		CheckBox disable = (CheckBox) findViewById(R.id.settings_disable);
		TextView disableText = (TextView) findViewById(R.id.settings_disable_text);
		// The colour lists are taken before any red is applied, so the listener receives the
		// default colours.
		DisableSwitchChangeListener disableListener = new DisableSwitchChangeListener(this, disableText, disable.getTextColors(), disableText.getTextColors());
		// With the key missing the default is false, which leaves the box unchecked in its normal
		// colours.
		if (prefs.getBoolean("settings__disable", false)) {
			disable.setChecked(true);
			disable.setTextColor(Color.RED);
			disableText.setTextColor(Color.RED);
		}
		disable.setOnCheckedChangeListener(disableListener);
		disableText.setOnClickListener(new RowCheckBoxToggleListener(this, disable));

		CheckBox loggingKo = (CheckBox) findViewById(R.id.settings_logging_ko);
		loggingKo.setChecked(prefs.getBoolean("settings__loggingKO", false));
		loggingKo.setOnCheckedChangeListener(new LoggingKoSwitchListener(this));

		CheckBox loggingOk = (CheckBox) findViewById(R.id.settings_logging_ok);
		loggingOk.setChecked(prefs.getBoolean("settings__loggingOK", false));
		loggingOk.setOnCheckedChangeListener(new LoggingOkSwitchListener(this));

		CheckBox logBl = (CheckBox) findViewById(R.id.settings_log_bl);
		logBl.setChecked(prefs.getBoolean("settings__logBL", false));
		logBl.setOnCheckedChangeListener(new BlacklistLogSwitchListener(this));

		CheckBox fastboot = (CheckBox) findViewById(R.id.settings_fastboot);
		TextView fastbootText = (TextView) findViewById(R.id.settings_fastboot_text);
		FastbootCheckListener fastbootListener = new FastbootCheckListener(this, fastboot, fastbootText, fastboot.getTextColors(), fastbootText.getTextColors());
		// Fastboot's state depends only on whether the marker file exists.
		if (markerFile("fastboot").exists()) {
			fastboot.setChecked(true);
			fastboot.setTextColor(Color.GREEN);
			fastbootText.setTextColor(Color.GREEN);
		}
		fastboot.setOnCheckedChangeListener(fastbootListener);
		fastbootText.setOnClickListener(new SecondCheckBoxToggleListener(this, fastboot));

		CheckBox notification = (CheckBox) findViewById(R.id.settings_notification);
		// This is the only box that defaults to checked when no value is stored.
		notification.setChecked(prefs.getBoolean("settings__notification", true));
		notification.setOnCheckedChangeListener(new NotificationPrefListener(this, prefs));
		findViewById(R.id.settings_notification_text).setOnClickListener(new SettingsRowToggleListener(this, notification));

		CheckBox blockNew = (CheckBox) findViewById(R.id.settings_block_new);
		blockNew.setChecked(prefs.getBoolean("settings__block_new", false));
		blockNew.setOnCheckedChangeListener(new BlockNewPrefListener(this, prefs));
		findViewById(R.id.settings_block_new_text).setOnClickListener(new SettingsRowToggleListenerAlt(this, blockNew));

		CheckBox searchr = (CheckBox) findViewById(R.id.settings_searchr);
		searchr.setChecked(prefs.getBoolean("settings__searchr", false));
		searchr.setOnCheckedChangeListener(new SettingCheckedChangeListener(this));
	}

	/**
	 * Tells what the module writes to the Logfile with the two logging boxes as stored.
	 */
	final void updateLoggingNote() {
		// Either logging key set to true gives the on text; both false or both missing gives the
		// off text.
		boolean logging = prefs.getBoolean("settings__loggingKO", false) || prefs.getBoolean("settings__loggingOK", false);
		loggingNote.setText(logging ? R.string.settings_logging_on : R.string.settings_logging_off);
	}

	private File markerFile(String name) {
		// For example, if app_name were "Boot" and name "fastboot", the path would be
		// <filesDir>/Boot.fastboot.
		return new File(getFilesDir(), getString(R.string.app_name) + "." + name);
	}

	/**
	 * Creates (readable for the module) or deletes the marker file BootManager.name in the files dir.
	 */
	final void setMarkerFile(String name, boolean on) {
		File file = markerFile(name);
		try {
			if (on) {
				// createNewFile returns false without an error when the file already exists, so
				// switching on twice leaves one file.
				file.createNewFile();
				// With ownerOnly false, every user gets read permission, not only the app's own
				// uid.
				file.setReadable(true, false);
			} else {
				// Deleting a file that is not there just returns false.
				file.delete();
			}
		} catch (Exception e) {
			// NOP
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar's home icon, enabled by ActivityHelper.setup, closes this screen.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
