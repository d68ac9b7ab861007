/*
 * Copies a license file named by an incoming intent into the app's private files directory, and
 * shows a dialog when the activity is created. importLicense delegates with keepCache false, so
 * the copy lands directly in the files directory; with keepCache true it goes into a "cached"
 * subdirectory. The data is first streamed to a temporary name. Only when that copy succeeds is
 * every existing .license file in the directory deleted and the temporary file renamed to the
 * final name.
 */
package de.peldevel.apk.donator.license;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import de.peldevel.apk.common.util.DonatorDialog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Locale;

public class LicenseImportActivity extends Activity
{
	public void importLicense(Context context, Intent intent)
	{
		this.importLicenseFile(context, intent, false);
	}

	protected void importLicenseFile(Context context, Intent intent, boolean keepCache)
	{
		File filesDirectory = getFilesDir();
		File saveDirectory = keepCache ? new File(filesDirectory, "cached") : filesDirectory;

		// The intent must carry a data URI; without one this line throws before any file is
		// touched.
		File importFile = new File(intent.getData().getPath());
		// Stripping "-Donator" lets both app variants share one license name, e.g. "Foo-Donator"
		// gives the temporary file Foo_license and the target Foo.license.
		String name = de.peldevel.apk.common.util.DeviceUtils.getAppName(context).replace("-Donator", "");

		File tempFile = new File(saveDirectory.getAbsoluteFile(), name + "_license");
		File targetFile = new File(saveDirectory.getAbsoluteFile(), name + ".license");

		try
		{
			tempFile.delete();
		}
		catch (Exception e)
		{
		}

		BufferedInputStream import_stream = null;
		BufferedOutputStream target_stream = null;

		boolean error = true;

		try
		{
			// The flag is cleared only inside the try, so any failure while opening, reading or
			// writing sets it back to true in the catch.
			error = false;

			import_stream = new BufferedInputStream(new FileInputStream(importFile.toString()));
			target_stream = new BufferedOutputStream(new FileOutputStream(tempFile));

			byte[] buf = new byte[4096];
			int bytesRead;
			while ((bytesRead = import_stream.read(buf)) != -1)
				target_stream.write(buf, 0, bytesRead);
			target_stream.flush();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			error = true;
		}
		// Both streams are closed whatever the outcome, and close failures are ignored, so a
		// failed copy can leave a partial temporary file behind.
		if (import_stream != null)
		{
			try
			{
				import_stream.close();
			}
			catch (Exception ex)
			{
			}
		}
		if (target_stream != null)
		{
			try
			{
				target_stream.close();
			}
			catch (Exception ex)
			{
			}
		}

		if (error)
 		{
			de.peldevel.apk.common.util.DeviceUtils.showMessage(context, "Error");
		}
		else
		{
			// Remove previously stored licenses before moving the new one in place
			try
			{
				// Matching is case-insensitive, so X.LICENSE is removed as well, while the
				// temporary file ends in "_license" and survives for the rename below.
				String[] savedFiles = saveDirectory.getAbsoluteFile().list();
				for (int i = 0; i < savedFiles.length; i++)
				{
					if (savedFiles[i].toLowerCase(Locale.ENGLISH).endsWith(".license"))
						(new File(saveDirectory.getAbsoluteFile(), savedFiles[i])).delete();
				}
			}
			catch (Exception ex2)
			{
			}
			try
			{
				tempFile.renameTo(targetFile);
			}
			catch (Exception ex2)
			{
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		DonatorDialog donatorDialog = new DonatorDialog();
		donatorDialog.show(this);
	}
}
