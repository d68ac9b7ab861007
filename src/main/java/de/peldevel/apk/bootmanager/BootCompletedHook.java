package de.peldevel.apk.bootmanager;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Binder;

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
			if ( Xposed.hookCallback == null )
			{
				Xposed.hookCallback = RemoteConfigHolder.getService();
			}

			if ( Xposed.hookCallback == null ) return;
			if ( Xposed.hookCallback.isUnhooked() )
			{
				XposedHelper.unhookMethod( Xposed.zygoteUnhook.getHookedMethod(), BootCompletedHook.this );
				return;
			}

			Intent intent = null;
			try
			{
				intent = (Intent) XposedHelper.getFieldValue( param.args[0], Xposed.hookLabelI );
			}
			catch ( Throwable zahl ) {}

			String action = null;
			if ( intent != null ) action = intent.getAction();

			if ( ( action != null) && ( action.equals( "android.intent.action.BOOT_COMPLETED" ) ) )
			{
				String packageName = null;
				try
				{
					packageName = ((ActivityInfo) XposedHelper.getFieldValue( param.args[0], Xposed.hookLabelC )).packageName;
				}
				catch ( Throwable zahl ) {}

				if ( ( packageName == null ) || ( packageName.length() <= 0 ) )
				{
					packageName = Xposed.hookCallback.getPackageName( Binder.getCallingUid() );
				}

				if ( packageName.length() > 0 )
				{
					boolean logging = Xposed.hookCallback.isLoggingDenied();
					boolean reporting = Xposed.hookCallback.isLoggingAllowed();

					String label = "";
					if ( logging || reporting )
					{
						String labelTmp = Xposed.hookCallback.getPackageLabel( packageName );
						if ( labelTmp.length() > 0 )
						{
							label = labelTmp + " (" + packageName + ")";
						}
						else
						{
							label = packageName;
						}
					}

					switch ( Xposed.hookCallback.getPermission( Xposed.randomSeed, packageName ) )
					{
					case -1: if (logging) Xposed.hookCallback.logMessage( "denies: " + label );
						break;
					default: case 0: if ( reporting ) Xposed.hookCallback.logMessage( "allows: " + label );
						return;
					case 1: if (logging) Xposed.hookCallback.logMessage( "denies: " + label );
						break;
					case 2: if ( ( logging ) || ( reporting ) ) Xposed.hookCallback.logMessage( "reject: " + label );
						break;
					}

					Object i = null;

					try {
						XposedHelper.callMethod( param.thisObject, Xposed.hookLabelV, new Object[]{} );
					} catch (Throwable zahl) {}

					if ( Xposed.sdkLevel >= 15 )
					{
						try {
							XposedHelper.callMethod( param.args[0], Xposed.hookLabelW, new Object[]{} );
						} catch (Throwable zahl) {}
					}
					else
					{
						try {
							Object orb = XposedHelper.getFieldValue( param.thisObject, Xposed.hookLabelA );
							i = XposedHelper.callMethod( orb, Xposed.hookLabelB, new Object[]{} );
						} catch (Throwable zahl) {}

						if ( Xposed.hookedInstance == null )
						{
							try {
								Xposed.hookedInstance = Class.forName( Xposed.hookLabelX ).getMethod( Xposed.hookLabelY ).invoke( null );
							} catch (Throwable zahl) {}
						}

						if ( Xposed.cachedMethod == null )
						{
							try {
								for ( Method m : Xposed.hookedInstance.getClass().getMethods() )
								{
									if ( m.getName().equals( Xposed.hookLabelZ ) )
									{
										Xposed.cachedMethod = m;
										break;
									}
								}
							} catch (Throwable zahl) {}
						}

						if ( Xposed.cachedMethod != null )
						{
							try {
								Xposed.cachedMethod.invoke( Xposed.hookedInstance, i, 0, null, null, false );
							} catch (Throwable zahl) {}
						}
						else return;
					}

					param.setResult( null );
				}
			}

		}
		catch ( Throwable zahl ) {}
	}
}
