/*
 * Persists a one-shot marker tying the app to this device. saveLicense serializes a StoredLicense
 * into a private file named after the app; the record holds an app hash, a device fingerprint, the
 * creation time, and a checksum hashed twice over those three. isStoredLicenseValid reads it back
 * and rejects it unless hashes, fingerprint and checksum match and it is no older than 17 days and
 * not in the future. On success it deletes the file, so a saved record passes only once.
 */
package de.peldevel.apk.donator.license;

import android.content.Context;

import de.peldevel.apk.common.util.Config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Date;

public class LicenseStore
{
	private final Config config = new Config();

	private final String appKey = config.y + config.s + config.x + config.b + config.m + config.g;
	private final String saltKey = config.N + config.B + config.Z + config.K + config.F + config.C;
	private final String billingKey = config.p + config.l + config.m + config.z + config.t + config.b;
	private final String fileSuffix = config.A + config.o + config.z + config.e + config.s + config.x + config.t + config.l + config.q
			+ config.b + config.m;

	private Context context;
	private String fileName;

	public LicenseStore(Context current)
	{
		this.context = current;
		this.fileName = de.peldevel.apk.common.util.DeviceUtils.getAppName(context) + fileSuffix;
	}

	private String computeFingerprint()
	{
		// The fingerprint text holds salt, package name, billing key, Android ID and the
		// ro.serialno property read through reflection. If that reflection fails the serial line
		// is omitted, which changes the hash; newlines become " -- " before hashing.
		String billing = "md5salt " + saltKey + "\n";
		billing = billing + "package " + context.getPackageName() + "\n";
		billing = billing + "billItm " + billingKey + "\n";
		billing = billing + "droidid " + de.peldevel.apk.common.util.DeviceUtils.getAndroidId(context) + "\n";
		try
		{
			Class serialSource = Class.forName("android.os.SystemProperties");
			Method serialMethod = serialSource.getMethod("get", String.class, String.class);
			String serial = (String)(serialMethod.invoke(serialSource, "ro.serialno", "unknown"));
			billing = billing + serial + "\n";
		}
		catch (Exception e)
		{
		}

		return de.peldevel.apk.common.util.DeviceUtils.hash(billing.replace("\n", " -- "));
	}

	public boolean isStoredLicenseValid()
	{
		ObjectInputStream is = null;
		FileInputStream fis = null;
		boolean valid = false;
		StoredLicense sl = null;

		try
		{
			fis = context.openFileInput(this.fileName);
			is = new ObjectInputStream(fis);
			// Any open, read or cast failure returns false; when openFileInput itself fails, is is
			// still null and its close throws, which the inner catch absorbs.
			sl = (StoredLicense)is.readObject();
			is.close();
			fis.close();
		}
		catch (Exception e)
		{
			try
			{
				is.close();
			}
			catch (Exception ee)
			{
			}
			try
			{
				fis.close();
			}
			catch (Exception ee)
			{
			}
			return false;
		}

		try
		{
			valid = true;
			if (! sl.appHash.equals(de.peldevel.apk.common.util.DeviceUtils.hash(appKey)))
				return false;
			if (! sl.fingerprint.equals(computeFingerprint()))
				return false;
			Calendar c1 = Calendar.getInstance();
			c1.setTime(sl.created);
			Calendar c2 = Calendar.getInstance();
			/* Invalid if created in the future or more than 17 days ago */
			if (c2.compareTo(c1) < 0)
				return false;
			// A record created at time T stays acceptable until T plus 17 days; comparing the
			// current time against it rejects anything later.
			c1.add(Calendar.DAY_OF_MONTH, 17);
			if (c2.compareTo(c1) > 0)
				return false;
			// The checksum is recomputed from the stored fields with toGMTString, which keeps
			// whole seconds only, matching how saveLicense built it.
			valid = sl.checksum.equals(de.peldevel.apk.common.util.DeviceUtils.hash(de.peldevel.apk.common.util.DeviceUtils.hash(sl.appHash + sl.fingerprint + sl.created.toGMTString())));
		}
		catch (Exception e)
		{
			return false;
		}
		if (! valid)
			return false;
		// A valid record only counts if its file can be deleted; the delete result is what the
		// caller gets.
		return (new File(context.getFilesDir(), this.fileName)).delete();
	}

	public boolean saveLicense()
	{
		ObjectOutputStream os = null;
		FileOutputStream fos = null;
		boolean valid = false;
		StoredLicense sl = new StoredLicense();

		sl.appHash = de.peldevel.apk.common.util.DeviceUtils.hash(appKey);
		sl.fingerprint = computeFingerprint();
		sl.created = new Date();
		sl.checksum = de.peldevel.apk.common.util.DeviceUtils.hash(de.peldevel.apk.common.util.DeviceUtils.hash(sl.appHash + sl.fingerprint + sl.created.toGMTString()));

		try
		{
			fos = context.openFileOutput(this.fileName, Context.MODE_PRIVATE);
			os = new ObjectOutputStream(fos);
			os.writeObject(sl);
			os.close();
			fos.close();
			(new File(context.getFilesDir(), this.fileName)).setLastModified(0);
			valid = true;
		}
		catch (Exception e)
		{
			try
			{
				os.close();
			}
			catch (Exception ee)
			{
			}
			try
			{
				fos.close();
			}
			catch (Exception ee)
			{
			}
		}
		return valid;
	}
}
