package de.peldevel.apk.common.util;

import android.util.Base64;

/**
 * Decodes the Base64 text of a public key.
 */
public class Base64Decoder {
	public static byte[] decode(String text) {
		return Base64.decode(text, Base64.DEFAULT);
	}
}
