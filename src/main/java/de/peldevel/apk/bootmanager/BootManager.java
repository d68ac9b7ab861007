/*
 * Holds process-wide static state and the start-up entry point for the module. Paths for data,
 * cache, files, the log and the stored lists are derived once from the package name and a storage
 * root. Class, method and field names used by reflection are assembled from ConfigValues parts.
 * start records the hook token and the first class loader, then registers the BootManagerService
 * instance under AppState.serviceName through a static method of a reflectively loaded class. It
 * then reads a context from the supplied owner and launches HookStarter on a new thread.
 */
package de.peldevel.apk.bootmanager;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;

import de.peldevel.apk.xposed.common.StoragePaths;
import de.peldevel.apk.xposed.util.XposedHelper;
import de.peldevel.apk.bootmanager.core.AppState;
import de.peldevel.apk.bootmanager.core.ConfigValues;
import de.peldevel.apk.common.util.DeviceUtils;

import java.io.File;
import java.lang.reflect.Method;

public class BootManager
{
	//
	//	State
	//	fields

	final static ConfigValues helper = new ConfigValues();

	// environment
	final static int sdkVersion = DeviceUtils.getSdkVersion();
	final static String packageName = AppState.packageName;
	/**
	 * For example, with a data directory of /data and package p this is /data/data/p, and cacheDir
	 * and filesDir hang off it.
	 */
	final static String dataDir = Environment.getDataDirectory() + File.separator + "data" + File.separator + packageName;
	final static String cacheDir = dataDir + File.separator + "cache";
	final static String filesDir = dataDir + File.separator + "files";
	final static String logFile = StoragePaths.rootDir + File.separator + "BootManager" + ".log";
	/**
	 * Both prefixes end with "BootManager." so callers append a suffix; for example, filesPrefix +
	 * "packages" names the restricted list file.
	 */
	final static String filesPrefix = filesDir + File.separator + "BootManager" + ".";
	final static String basePrefix = StoragePaths.rootDir + File.separator + "BootManager" + ".";

	// hook
	static final String bridgeClassName = String.valueOf(helper.part1)+helper.part2+helper.part3+helper.part4+helper.part5+helper.part6+helper.part3+helper.part7+helper.part5+helper.part8+helper.part7+helper.part9+helper.part10+helper.part4+helper.part11+helper.part6+helper.part12+helper.part10+helper.part13+helper.part1+helper.part2+helper.part1+helper.part14+helper.part10+helper.part4;
	static final String bridgeMethodName = String.valueOf(helper.part1)+helper.part3+helper.part3+helper.part9+helper.part10+helper.part4+helper.part11+helper.part6+helper.part12+helper.part10;

	static final String contextHolderClassName = String.valueOf(helper.part12)+helper.part5+helper.part15+helper.part7+helper.part1+helper.part2+helper.part3+helper.part4+helper.part5+helper.part6+helper.part3+helper.part7+helper.part8+helper.part10+helper.part4+helper.part11+helper.part10+helper.part4+helper.part7+helper.part1+helper.part15+helper.part7+helper.part16+helper.part12+helper.part17+helper.part6+helper.part11+helper.part6+helper.part17+helper.part18+helper.part13+helper.part1+helper.part2+helper.part1+helper.part14+helper.part10+helper.part4+helper.part9+helper.part10+helper.part4+helper.part11+helper.part6+helper.part12+helper.part10;
	static final String instanceMethodName = String.valueOf(helper.part8)+helper.part10+helper.part19+helper.part20;
	static final String contextFieldName = String.valueOf(helper.part15)+helper.part21+helper.part5+helper.part2+helper.part17+helper.part10+helper.part22+helper.part17;

	// statics
	static long hookToken = 0;
	/**
	 * Set by start from the context owner, or later by BootManagerService.getContext. It stays
	 * null until one of them succeeds.
	 */
	static android.content.Context appContext = null;
	static ClassLoader classLoader = null;
	/**
	 * Guards logWriter: opening and writing both synchronize on it.
	 */
	static final Object lock = new Object();
	static java.io.PrintWriter logWriter = null;


	/**
	 * The single service instance that start registers and that the hooks query.
	 */
	private static final XserviceStub service = new BootManagerService();

	
	//
	//	Methods
	//

	public static void start( long token, ClassLoader loader, Object contextOwner )
	{
		// Any failure, such as a class or method not found, is swallowed and skips the rest of
		// start.
		try
		{
			// set fields
			hookToken = token;

			// Only the first loader is kept, but each call still uses its own loader for the class
			// lookup below.
			if ( classLoader == null ) classLoader = loader;

			Method method;
			Class<?> bridgeClass = Class.forName( bridgeClassName, false, loader );
			// Above ICE_CREAM_SANDWICH_MR1, the registration method takes a third boolean
			// argument, passed as true. Older releases take only the name and the binder.
			if ( sdkVersion > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 ) {
				method = bridgeClass.getDeclaredMethod( bridgeMethodName, new Class<?>[] { String.class, IBinder.class, boolean.class } );
				method.setAccessible(true);
				method.invoke( null, new Object[]{ AppState.serviceName, service, true } );
			} else {
				method = bridgeClass.getDeclaredMethod( bridgeMethodName, new Class<?>[] { String.class, IBinder.class } );
				method.setAccessible(true);
				method.invoke( null, new Object[]{ AppState.serviceName, service } );
			}

			if ( contextOwner != null )
			{
				try
				{
					// A failure here leaves appContext unchanged. The service's getContext then
					// tries its own lookup.
					appContext = (Context) XposedHelper.getFieldValue( contextOwner, contextFieldName );
				}
				catch ( Throwable t ){}
			}

			// The service lookup runs on a separate thread, so start returns without waiting for
			// it.
			new Thread( new HookStarter() ).start();
		}
		catch ( Throwable t ){}
	}
}
