/*
 * Timer task that BootManagerService schedules once. When it runs, it sets the service's unhooked
 * flag under unhookLock, so hooked calls remove their hooks, and logs this if debug or
 * settings__logBL is on.
 */
package de.peldevel.apk.bootmanager;

import de.peldevel.apk.bootmanager.core.AppState;
import de.robv.android.xposed.XSharedPreferences;

import java.util.TimerTask;

class UnhookTask
extends
		TimerTask
{
	//
	//	Ctor and state
	//	fields

	final BootManagerService service; 

	
	//
	//	Ctor
	//

	UnhookTask( BootManagerService owner )
	{
		service = owner;
	}
	
	
	//
	//	TimerTask implementation
	//

	@Override
	public void run()
	{
		boolean logging = AppState.debugEnabled 
				|| new XSharedPreferences( AppState.packageName, AppState.prefsName ).getBoolean( "settings__logBL", false );

		synchronized ( service.unhookLock )
		{
			// The flag only changes from false to true, so a repeated run logs nothing.
			if ( ! service.unhooked )
			{
				service.unhooked = true;

				if ( logging )
				{
					service.logMessage( "unhooking" );
				}
			}
		}
	}
}
