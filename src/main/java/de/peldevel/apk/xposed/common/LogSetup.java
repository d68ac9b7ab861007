package de.peldevel.apk.xposed.common;

import android.util.Log;

import java.io.File;

public class LogSetup {
	/**
	 * Makes sure the folder of the module's log exists before its first line is written.
	 */
	public static void init(String tag) {
		if (new File(StoragePaths.rootDir).mkdirs()) Log.i(tag, "created " + StoragePaths.rootDir);
	}
}
