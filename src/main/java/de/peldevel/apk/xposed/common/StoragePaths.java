package de.peldevel.apk.xposed.common;

import android.os.Environment;

import java.io.File;

/**
 * Where the module keeps the files it writes from the system process (its log, the unnamed
 * packages): a folder the system process may write, which apps reach only through the service.
 */
public class StoragePaths {
	public static final String rootDir = Environment.getDataDirectory() + File.separator + "system";
}
