/*
 * Opens and checks files by path. Reads and existence checks go through the Xposed framework's
 * app-data file service when SELinux is enforcing and an Xposed class loader was supplied, and
 * through plain java.io otherwise. SELinux state is probed once by reflection and cached in static
 * fields; the Xposed class and method are also looked up once, and a lookup failure sets
 * xposedUnavailable for good. All state is static, so the loader given to any constructor applies
 * to every instance. Writers always use a plain FileWriter.
 */
package de.peldevel.apk.xposed.util;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.lang.reflect.Method;

/**
 * Provides access to data directory files when SELinux is enforced.
 */
public class SELinuxFileAccess
{
	private static boolean checked = false;
	private static boolean present = false;
	private static boolean enabled = false;
	private static boolean enforced = false;

	private static ClassLoader classLoader = null;
	private static boolean xposedUnavailable = false;
	private static Class baseServiceClass = null;
	private static Method fileServiceMethod = null;

	public SELinuxFileAccess()
	{
	}

	public SELinuxFileAccess(ClassLoader xposedClassLoader)
	{
		classLoader = xposedClassLoader;
	}

	private boolean isEnforced()
	{
		detect();
		return enforced;
	}

	private void detect()
	{
		if (! checked)
		{
			try
			{
				// If the class is missing, present stays false; checked is set either way, so
				// detection is never retried. Enforcement is only queried when SELinux is enabled.
				Class<?> selinux = Class.forName("android.os.SELinux");
				present = true;
				enabled = (Boolean)selinux.getDeclaredMethod("isSELinuxEnabled").invoke(null);
				if (enabled)
					enforced = (Boolean)selinux.getDeclaredMethod("isSELinuxEnforced").invoke(null);
			}
			catch (Throwable ex)
			{
			}
			checked = true;
		}
	}

	private InputStream openInputStream(String fileName)
	{
		InputStream result = null;
		// Any failure in the service path, including a null service class, falls through to a
		// plain FileInputStream; null is returned when that fails too.
		if (! xposedUnavailable && isEnforced() && (classLoader != null))
		{
			try
			{
				Method getFileStream = getBaseServiceClass().getDeclaredMethod("getFileInputStream", String.class);
				return (InputStream)getFileStream.invoke(getFileService(), fileName);
			}
			catch (Throwable ex)
			{
			}
		}

		try
		{
			return new FileInputStream(fileName);
		}
		catch (Throwable ex)
		{
		}

		return result;
	}

	private Class getBaseServiceClass()
	{
		if (xposedUnavailable)
			return null;

		if (baseServiceClass == null)
		{
			try
			{
				// Passing false loads the class without running its static initializers.
				baseServiceClass = Class.forName("de.robv.android.xposed.services.BaseService", false, classLoader);
			}
			catch (Throwable ex)
			{
				xposedUnavailable = true;
			}
		}

		return baseServiceClass;
	}

	private Object getFileService()
	{
		Object result = null;

		if (! xposedUnavailable)
		{
			if (fileServiceMethod == null)
			{
				try
				{
					fileServiceMethod = Class.forName("de.robv.android.xposed.SELinuxHelper", false, classLoader).getDeclaredMethod("getAppDataFileService");
				}
				catch (Throwable ex)
				{
					xposedUnavailable = true;
				}
			}

			try
			{
				// If the lookup above failed, the method is null and this call throws inside the
				// try, so null is returned.
				result = fileServiceMethod.invoke(null);
			}
			catch (Throwable ex)
			{
			}
		}

		return result;
	}

	private boolean isPresent()
	{
		detect();
		return present;
	}

	private boolean isEnabled()
	{
		detect();
		return enabled;
	}

	public FileWriter openFileWriter(String fileName, boolean append) throws IOException
	{
		return new FileWriter(fileName, append);
	}

	public PrintWriter openPrintWriter(String fileName, boolean append, boolean autoFlush) throws IOException
	{
		return new PrintWriter(openBufferedWriter(fileName, append), autoFlush);
	}

	public boolean fileExists(String fileName)
	{
		boolean result = false;
		// Same service-then-java.io fallback as openInputStream.
		if (! xposedUnavailable && isEnforced() && (classLoader != null))
		{
			try
			{
				Method fileExists = getBaseServiceClass().getDeclaredMethod("checkFileExists", String.class);
				return (Boolean)fileExists.invoke(getFileService(), fileName);
			}
			catch (Throwable ex)
			{
			}
		}

		try
		{
			return new File(fileName).exists();
		}
		catch (Throwable ex)
		{
		}
		return result;
	}

	public BufferedInputStream openBufferedInputStream(String fileName)
	{
		return new BufferedInputStream(openInputStream(fileName));
	}

	public BufferedWriter openBufferedWriter(String fileName, boolean append) throws IOException
	{
		return new BufferedWriter(openFileWriter(fileName, append));
	}

	public String toString()
	{
		detect();
		return "SELinux present=" + isPresent() + " enabled=" + isEnabled() + " enforced=" + isEnforced();
	}
}
