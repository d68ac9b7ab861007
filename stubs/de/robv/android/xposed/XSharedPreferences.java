// Stand-in for the Xposed framework's XSharedPreferences (the framework is a host program that no
// machine here has): reads another app's preferences file, as that app's SharedPreferences wrote it.
package de.robv.android.xposed;

import android.os.Environment;

import com.android.internal.util.XmlUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public final class XSharedPreferences {
	private Map<String, ?> map = new HashMap<String, Object>();

	public XSharedPreferences(String packageName, String prefFileName) {
		File file = new File(Environment.getDataDirectory(), "data/" + packageName + "/shared_prefs/" + prefFileName + ".xml");
		try (InputStream in = new FileInputStream(file)) {
			map = XmlUtils.readMapXml(in);
		} catch (Exception e) {
			// no file (or not readable) yet: every value is its default
		}
	}

	public boolean getBoolean(String key, boolean defValue) {
		Boolean v = (Boolean) map.get(key);
		return v != null ? v : defValue;
	}
}
