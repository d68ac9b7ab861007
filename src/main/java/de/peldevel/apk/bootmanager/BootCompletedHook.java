/*
 * Intercepts broadcast-receiver delivery in a hooked app process and, for a BOOT_COMPLETED intent,
 * asks the shared service whether the receiving package may get it. Each call first fetches the
 * service into the static Xposed.service if it is not there yet. Once the service reports it is
 * unhooked, the callback removes its own hook. The package name comes from the info field of the
 * first argument, or else from the calling uid. For any answer other than 0 or an unknown value,
 * it ends the broadcast itself and sets a null result so the hooked method does not run.
 */
package de.peldevel.apk.bootmanager;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Binder;
import android.os.Build;

import de.peldevel.apk.xposed.util.HookCallback;
import de.peldevel.apk.xposed.util.XposedHelper;
import de.robv.android.xposed.XC_MethodHook;

import java.lang.reflect.Method;

class BootCompletedHook
extends
		HookCallback
{
	//
	//	Ctor and state
	//	fields

	final Xposed xposedHook;

	
	//
	//	Ctor
	//
	BootCompletedHook( Xposed xposed )
	{
		xposedHook = xposed;
	}
	
	
	//
	//	Methods
	//

	protected void beforeHookedMethod(XC_MethodHook.MethodHookParam param)
	{
		try
		{
			// The service is fetched once and cached in a static so later calls skip the lookup.
			// If it is still null, the method returns and the call runs untouched.
			if ( Xposed.service == null )
			{
				Xposed.service = RemoteConfigHolder.getService();
			}

			if ( Xposed.service == null ) return;
			// Once the service's timer has set the unhooked flag, this callback removes itself
			// from the method hooked by Xposed.receiverUnhook and lets the call proceed normally.
			if ( Xposed.service.isUnhooked() )
			{
				XposedHelper.unhookMethod( Xposed.receiverUnhook.getHookedMethod(), BootCompletedHook.this );
				return;
			}

			Intent intent = null;
			try
			{
				// Reflection failures are swallowed, so a missing field just leaves intent null
				// and the broadcast passes through.
				intent = (Intent) XposedHelper.getFieldValue( param.args[0], Xposed.intentFieldName );
			}
			catch ( Throwable t ) {}

			String action = null;
			if ( intent != null ) action = intent.getAction();

			if ( ( action != null) && ( action.equals( "android.intent.action.BOOT_COMPLETED" ) ) )
			{
				String packageName = null;
				try
				{
					packageName = ((ActivityInfo) XposedHelper.getFieldValue( param.args[0], Xposed.infoFieldName )).packageName;
				}
				catch ( Throwable t ) {}

				// With no usable info field, the package is resolved from Binder.getCallingUid
				// through the service. BootManagerService returns an empty string for a uid it
				// cannot map, which skips the block below.
				if ( ( packageName == null ) || ( packageName.length() <= 0 ) )
				{
					packageName = Xposed.service.getPackageName( Binder.getCallingUid() );
				}

				if ( packageName.length() > 0 )
				{
					boolean logging = Xposed.service.isLoggingDenied();
					boolean reporting = Xposed.service.isLoggingAllowed();

					// The label is built only when some logging is on. For example, label "Clock"
					// and package "com.example.clock" give "Clock (com.example.clock)". With no
					// label it is just the package name.
					String label = "";
					if ( logging || reporting )
					{
						String labelTmp = Xposed.service.getPackageLabel( packageName );
						if ( labelTmp.length() > 0 )
						{
							label = labelTmp + " (" + packageName + ")";
						}
						else
						{
							label = packageName;
						}
					}

					// 0 and any unknown value log under allow-logging and return, so the broadcast
					// is delivered. -1 and 1 log as denies and 2 as reject, and all three fall
					// through to suppress the broadcast.
					switch ( Xposed.service.getPermission( Xposed.hookToken, packageName ) )
					{
					case -1: if (logging) Xposed.service.logMessage( "denies: " + label );
						break;
					default: case 0: if ( reporting ) Xposed.service.logMessage( "allows: " + label );
						return;
					case 1: if (logging) Xposed.service.logMessage( "denies: " + label );
						break;
					case 2: if ( ( logging ) || ( reporting ) ) Xposed.service.logMessage( "reject: " + label );
						break;
					}

					Object appThreadBinder = null;

					try {
						// Each reflective step ignores its own errors, so one missing method does
						// not stop the following steps.
						XposedHelper.callMethod( param.thisObject, Xposed.unscheduleGcIdlerName, new Object[]{} );
					} catch (Throwable t) {}

					// From ICE_CREAM_SANDWICH_MR1 on, the first argument is told to finish itself.
					// Earlier releases pass the app-thread binder to the activity manager's finish
					// method instead.
					if ( Xposed.sdkLevel >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 )
					{
						try {
							XposedHelper.callMethod( param.args[0], Xposed.finishName, new Object[]{} );
						} catch (Throwable t) {}
					}
					else
					{
						try {
							Object appThread = XposedHelper.getFieldValue( param.thisObject, Xposed.appThreadFieldName );
							appThreadBinder = XposedHelper.callMethod( appThread, Xposed.asBinderName, new Object[]{} );
						} catch (Throwable t) {}

						if ( Xposed.activityManager == null )
						{
							try {
								Xposed.activityManager = Class.forName( Xposed.activityManagerNativeName ).getMethod( Xposed.getDefaultName ).invoke( null );
							} catch (Throwable t) {}
						}

						// The finish method is looked up by name once and cached in a static. The
						// first method with that name wins.
						if ( Xposed.finishReceiverMethod == null )
						{
							try {
								for ( Method m : Xposed.activityManager.getClass().getMethods() )
								{
									if ( m.getName().equals( Xposed.finishReceiverName ) )
									{
										Xposed.finishReceiverMethod = m;
										break;
									}
								}
							} catch (Throwable t) {}
						}

						// If no finish method was found, the method returns without setting a
						// result, so the hooked method still runs.
						if ( Xposed.finishReceiverMethod != null )
						{
							try {
								Xposed.finishReceiverMethod.invoke( Xposed.activityManager, appThreadBinder, 0, null, null, false );
							} catch (Throwable t) {}
						}
						else return;
					}

					// A null result makes Xposed skip the hooked method itself.
					param.setResult( null );
				}
			}

		}
		catch ( Throwable t ) {}
	}
}
