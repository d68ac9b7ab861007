/*
 * Locates a license file, reads it into a LicenseInfo and checks its RSA signature against public
 * keys from KeyProvider. loadLicense drives the flow: findLicense probes a fixed list of paths and
 * returns the first file that exists, and readLicenseFile fills and parses a LicenseInfo.
 * verifySignature then checks the signed data against the own key. When that check fails, keepKeys
 * is set and isTampered reports true, applyDonatorKeys tries app-specific and generic own and
 * alternate keys and records which one matched. BootManager and ReceiverStop are paired, so each
 * app also accepts the other's license file and keys.
 */
package de.peldevel.apk.donator.license;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Locale;

public class LicenseLoader
{
	Context context;
	final String bootManagerName = "BootManager";
	final String receiverStopName = "ReceiverStop";
	final String licenseSuffix = ".license";

	public LicenseLoader(Context current)
	{
		this.context = current;
	}

	private LicenseInfo findLicense()
	{
		LicenseInfo result = null;
		String name = de.peldevel.apk.common.util.DeviceUtils.getAppName(context);

		// Donator builds, and one other fixed name, look only in files/cached/<name without
		// -Donator>.license, the path LicenseImportActivity writes when keepCache is true.
		if (name.endsWith("Donator") || name.equals("PeldevelDayonce"))
		{
			String saveDirectoryName = context.getFilesDir() + File.separator + "cached";
			File saveDirectory = new File(saveDirectoryName);
			result = readLicensePath(saveDirectory + File.separator + name.replace("-Donator", "") + licenseSuffix);
		}
		else
		{
			// Order matters: the first existing file wins even if it fails to parse, because
			// readLicensePath returns a non-null LicenseInfo for any file that exists, so later
			// locations are then never tried.
			if (result == null)
				result = readLicensePath(Environment.getDataDirectory() + File.separator + "PeldevelDonator" + licenseSuffix);
			if (result == null)
				result = readLicensePath(Environment.getExternalStorageDirectory() + File.separator + "PeldevelDonator" + licenseSuffix);
			if (result == null)
				result = readLicensePath(Environment.getExternalStorageDirectory() + File.separator + name + licenseSuffix);
			if (result == null)
				result = readLicensePath(context.getFilesDir() + File.separator + name + licenseSuffix);

			if (name.equals(bootManagerName))
			{
				if (result == null)
					result = readLicensePath(Environment.getExternalStorageDirectory() + File.separator + receiverStopName + licenseSuffix);
				if (result == null)
					result = readLicensePath(context.getFilesDir() + File.separator + receiverStopName + licenseSuffix);
			}
			if (name.equals(receiverStopName))
			{
				if (result == null)
					result = readLicensePath(Environment.getExternalStorageDirectory() + File.separator + bootManagerName + licenseSuffix);
				if (result == null)
					result = readLicensePath(context.getFilesDir() + File.separator + bootManagerName + licenseSuffix);
			}
		}
		return result;
	}

	private LicenseInfo readLicenseFile(File fileName)
	{
		LicenseInfo license = new LicenseInfo();

		try
		{
			InputStreamReader isr = new InputStreamReader(new FileInputStream(fileName));
			BufferedReader reader = new BufferedReader(isr);
			String line = "";
			while ((line = reader.readLine()) != null)
			{
				String trimmed = line.trim();
				// Blank lines and lines starting with "#" or "/" are skipped; the first four
				// remaining lines fill the fields in order and extra lines are ignored. The
				// untrimmed line is stored, so a padded expiry or quantity will not parse as a
				// number.
				if ((trimmed.length() > 0) && (! trimmed.startsWith("#")) && (! trimmed.startsWith("/")))
				{
					if (license.product.length() == 0)
						license.product = line;
					else if (license.signatureLine.length() == 0)
						license.signatureLine = line;
					else if (license.expiryText.length() == 0)
						license.expiryText = line;
					else if (license.quantityText.length() == 0)
						license.quantityText = line;
				}
			}
			reader.close();
			isr.close();
			// Parsing runs only after the whole file is read; a read error returns the unparsed
			// object, whose valid flag stays false.
			license.parse();
		}
		catch (Exception ex2)
		{
		}
		return license;
	}

	private LicenseInfo readLicensePath(String licensePath)
	{
		try
		{
			// Null results only when the file does not exist or the check throws.
			File licenseFile = new File(new File(licensePath).getAbsolutePath());
			if (licenseFile.exists())
				return readLicenseFile(licenseFile);
		}
		catch (Throwable ex)
		{
		}
		return null;
	}

	private boolean verifySignature(String signedData, String signature, String key)
	{
		try
		{
			// Hex-decodes the signature, two characters per byte, e.g. "0aff" gives {0x0a, 0xff};
			// an odd length makes charAt(i + 1) throw, which yields false.
			byte[] sign = new byte[signature.length() / 2];
			for (int i = 0; i < signature.length(); i += 2)
				sign[i / 2] = (byte)((Character.digit(signature.charAt(i), 16) << 4)
						+ Character.digit(signature.charAt(i + 1), 16));

			byte[] data = signedData.getBytes("UTF-8");

			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			// The key is Base64 text of an X.509 SubjectPublicKeyInfo; the data is verified as
			// SHA1withRSA over its UTF-8 bytes.
			PublicKey publicKey = keyFactory.generatePublic(new X509EncodedKeySpec(de.peldevel.apk.common.util.Base64Decoder.decode(key)));
			Signature signatureEngine = Signature.getInstance("SHA1withRSA");
			signatureEngine.initVerify(publicKey);
			signatureEngine.update(data);

			// Check things directly if possible
			try
			{
				// Takes the superclass of the engine's runtime class, adds "Spi" to its name when
				// the SDK level is above 20, and invokes its engineVerify(byte[]) directly; any
				// reflection failure falls back to the public verify call.
				Class superCls = signatureEngine.getClass().getSuperclass();
				Class engine = Class.forName(superCls.getName() + ((de.peldevel.apk.common.util.DeviceUtils.getSdkVersion() > 20) ? "Spi" : ""));
				Method verifyMethod = engine.getDeclaredMethod("engineVerify", new Class[]
						{ byte[].class });
				verifyMethod.setAccessible(true);
				boolean result = (Boolean)verifyMethod.invoke(signatureEngine, sign);
				return result;
			}
			catch (Throwable ex2)
			{
				return signatureEngine.verify(sign);
			}
		}
		catch (Throwable ex)
		{
			// Any failure, such as bad hex, a malformed key or an unsupported algorithm, counts as
			// not verified.
			return false;
		}
	}

	public LicenseInfo applyDonatorKeys(LicenseInfo currentLicense)
	{
		String key = "";
		// Try donator version first, then normal variant
		String name = de.peldevel.apk.common.util.DeviceUtils.getAppName(context).replace("-Donator", "");
		// E.g. "Foo-Donator" becomes the package-style id ending in "foo.donator"; the empty id
		// passed below selects KeyProvider's generic key.
		key = "de.peldevel.apk." + name.toLowerCase(Locale.ENGLISH) + ".donator";

		String result = currentLicense.getSignedData();
		String signature = currentLicense.getSignature();

		// The app-specific key is tried before the generic one. Because the setters set the flags
		// as opposites, an alternate-key match after an own-key match leaves only altKeyValid
		// true.
		if (verifySignature(result, signature, KeyProvider.getOwnKeyFor(key)) || verifySignature(result, signature, KeyProvider.getOwnKeyFor("")))
			currentLicense.setOwnKeyValid(true);

		if (verifySignature(result, signature, KeyProvider.getAltKeyFor(key)) || verifySignature(result, signature, KeyProvider.getAltKeyFor("")))
			currentLicense.setAltKeyValid(true);

		if (name.equals(bootManagerName))
		{
			key = "de.peldevel.apk." + receiverStopName.toLowerCase(Locale.ENGLISH) + ".donator";

			if (verifySignature(result, signature, KeyProvider.getOwnKeyFor(key)))
				currentLicense.setOwnKeyValid(true);
			if (verifySignature(result, signature, KeyProvider.getAltKeyFor(key)))
				currentLicense.setAltKeyValid(true);
		}

		if (name.equals(receiverStopName))
		{
			key = "de.peldevel.apk." + bootManagerName.toLowerCase(Locale.ENGLISH) + ".donator";
			if (verifySignature(result, signature, KeyProvider.getOwnKeyFor(key)))
				currentLicense.setOwnKeyValid(true);
			if (verifySignature(result, signature, KeyProvider.getAltKeyFor(key)))
				currentLicense.setAltKeyValid(true);
		}

		return currentLicense;
	}

	/**
	 * With resetLicense, an extra check against the alternate key runs, but its result does not
	 * change the returned license.
	 */
	public LicenseInfo checkLicense(boolean resetLicense)
	{
		LicenseInfo license = loadLicense(resetLicense);
		if (resetLicense)
			verifySignature(license.getSignedData(), license.getSignature(), KeyProvider.getAltKey());
		return license;
	}

	public LicenseInfo loadLicense(boolean keepKeys)
	{
		// Load license info
		LicenseInfo license = null;
		license = findLicense();
		if (license == null)
		{
			license = new LicenseInfo();
			// No file found: an empty, unparsed LicenseInfo is returned, so isValid is false.
			license.setChecked(keepKeys);
		}
		else
		{
			license.setChecked(keepKeys);
			if (license.isValid())
			{
				// Only valid licenses are checked; a match with the own key leaves both key flags
				// untouched.
				if (! verifySignature(license.getSignedData(), license.getSignature(), KeyProvider.getOwnKey()))
				{
					if (keepKeys && license.isTampered(context))
						license = applyDonatorKeys(license);
				}
			}
		}
		return license;
	}
}
