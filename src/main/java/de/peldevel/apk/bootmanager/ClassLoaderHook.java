/*
 * After the hooked method runs, starts BootManager with the current hook token, this loader and
 * the hooked instance as the context owner. It then has the owner's Xposed object hook the target
 * class in that loader.
 */
package de.peldevel.apk.bootmanager;

import de.peldevel.apk.xposed.util.HookCallback;
import de.robv.android.xposed.XC_MethodHook;

class ClassLoaderHook
extends
		HookCallback
{
	//
	//	Ctor and state
	//	fields
	final ConstructorHookListener hookOwner;
	private final ClassLoader loader;

	
	//
	//	Ctor
	//
	ClassLoaderHook( ConstructorHookListener owner, ClassLoader classLoader )
	{
		hookOwner = owner;
		loader = classLoader;
	}
	
	
	//
	//	Methods
	//

	protected void afterHookedMethod(XC_MethodHook.MethodHookParam param)
	{
		BootManager.start( Xposed.hookToken, loader, param.thisObject );

		hookOwner.xposed.hookTargetClass( loader );
	}
}
