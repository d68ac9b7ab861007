/*
 * Looks up an IBootService once and caches it in a static field. The lookup calls a static String
 * method through reflection, with the class and method names built from ConfigValues fields. It
 * passes AppState.remoteKey and wraps the returned IBinder with XserviceStub. While the cache is
 * empty, each call retries the lookup. Every failure is silent, and null is returned.
 */
package de.peldevel.apk.bootmanager;

import android.os.IBinder;
import android.os.StrictMode;
import android.util.Log;

import de.peldevel.apk.bootmanager.core.AppState;
import de.peldevel.apk.bootmanager.core.ConfigValues;

import java.lang.reflect.Method;

public class RemoteConfigHolder {

	private static final ConfigValues helper=new ConfigValues();
	private static final String className=""+helper.z+helper.m+helper.w+helper.i+helper.l+helper.r+helper.w+helper.A+helper.l+helper.h+helper.A+helper.T+helper.v+helper.i+helper.e+helper.r+helper.x+helper.v+helper.N+helper.z+helper.m+helper.z+helper.t+helper.v+helper.i;
	private static final String methodName=""+helper.t+helper.v+helper.g+helper.T+helper.v+helper.i+helper.e+helper.r+helper.x+helper.v;
	
	private static IBootService service=null;
	
	public static IBootService getService() {
		if (service==null) {
			try {
				Class<?> clazz = Class.forName(className);
				Method lookupMethod=clazz.getDeclaredMethod(methodName, String.class);
				lookupMethod.setAccessible(true);
				service=XserviceStub.asInterface((IBinder)lookupMethod.invoke(null, AppState.remoteKey));
			} catch (Throwable t) {
				// service is not available
			}
			try {
				// This keeps the thread's current policy but allows disk and network access. It
				// runs whenever the cache was empty, even if the lookup failed.
				StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder(StrictMode.getThreadPolicy()).permitDiskReads().permitDiskWrites().permitNetwork().build());
			} catch (Throwable t) {}
			try {
				// A service reporting that it is not initialized gets setMode(0), and this is
				// logged only when verbose.
				if (service!=null) if (!service.isInitialized()) {
					service.setMode(0);
					if (AppState.verbose) Log.println(Log.INFO, "BootManager", "configuration was empty");
				}
			} catch (Throwable t) {
				// not available
			}
		}
		return service;
	}
}
