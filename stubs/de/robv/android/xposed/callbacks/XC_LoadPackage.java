// Stand-in for the Xposed framework's XC_LoadPackage (the framework is a host program that no machine
// here has): only the parameter handleLoadPackage receives.
package de.robv.android.xposed.callbacks;

public abstract class XC_LoadPackage {
	public static final class LoadPackageParam {
		public String packageName;
		public ClassLoader classLoader;
	}
}
