package de.peldevel.apk.bootmanager;

//
//	Class for 
//	asynchronous initialization
//

class HookStarter implements Runnable {
	@Override
	public void run() {
		try {
			RemoteConfigHolder.getService();
		} catch (Throwable t) {
			// NOOP
		}
	}
}
