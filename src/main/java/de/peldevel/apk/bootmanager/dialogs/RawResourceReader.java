/*
 * Reads a raw resource, found by name in the app's own package, as UTF-8 text line by line.
 */
package de.peldevel.apk.bootmanager.dialogs;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class RawResourceReader {
	/**
	 * @param id
	 *            if starting with "-" , newline is converted to <br>&#32;
	 */
	public static String readText(Context context, String id) throws IOException {
		String separator = "";
		// For "-license", the separator becomes <br> and the name becomes "license"; without the
		// dash, lines are joined with nothing between them.
		if (id.startsWith("-")) {
			separator = "<br>";
			id = id.substring(1);
		}
		int resId = context.getApplicationContext().getResources()
				.getIdentifier(id, "raw", context.getApplicationContext().getPackageName());
		// getIdentifier gives 0 when no raw resource has that name, and then null is returned
		// instead of text.
		if (resId != 0) {
			InputStream inputStream = context.getApplicationContext().getResources()
					.openRawResource(resId);
			BufferedReader in = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
			StringBuffer buf = new StringBuffer();
			String str = null;
			// readLine drops line endings, so "a\nb" read with a dash prefix gives "a<br>b<br>".
			while ((str = in.readLine()) != null) {
				buf.append(str + separator);
			}
			in.close();
			return buf.toString();
		}
		return null;
	}
}
