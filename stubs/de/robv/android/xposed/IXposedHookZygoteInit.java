// Stand-in for the Xposed framework's IXposedHookZygoteInit (the framework is a host program that no
// machine here has): the host calls initZygote once in zygote, before any app or system_server starts.
package de.robv.android.xposed;

public interface IXposedHookZygoteInit {
	void initZygote(StartupParam startupParam) throws Throwable;

	final class StartupParam {
	}
}
