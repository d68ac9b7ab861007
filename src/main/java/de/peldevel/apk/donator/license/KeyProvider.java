package de.peldevel.apk.donator.license;

/**
 * The public keys licence files are verified with. It holds no key: every lookup gives "", so no
 * licence file's signature verifies and the app stays unlicensed.
 */
public class KeyProvider
{
	public static String getOwnKey()
	{
		return "";
	}

	public static String getAltKey()
	{
		return "";
	}

	public static String getOwnKeyFor(String packageName)
	{
		return "";
	}

	public static String getAltKeyFor(String packageName)
	{
		return "";
	}
}
