// Stand-in for the Xposed framework's IXposedHookLoadPackage (the framework is a host program that no
// machine here has): the host calls handleLoadPackage when an app's package is loaded in its process.
package de.robv.android.xposed;

import de.robv.android.xposed.callbacks.XC_LoadPackage;

public interface IXposedHookLoadPackage {
	void handleLoadPackage(XC_LoadPackage.LoadPackageParam lpparam) throws Throwable;
}
