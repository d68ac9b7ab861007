package de.peldevel.apk.bootmanager;

import android.content.Context;

import de.peldevel.apk.xposed.util.HookCallback;
import de.peldevel.apk.xposed.util.XposedHelper;
import de.robv.android.xposed.XC_MethodHook;

import java.lang.reflect.Constructor;

/**
 * After the hooked method runs, it loads the class named by xposed.serviceManagerClassName through the thread's
 * context class loader and hooks its Context constructor with ClassLoaderHook.
 */
class ConstructorHookListener extends HookCallback {
    final Xposed xposed;

    ConstructorHookListener(Xposed xposed) {
        super();
        this.xposed = xposed;
    }

    protected void afterHookedMethod(XC_MethodHook.MethodHookParam param) {
        try {
            ClassLoader cl = Thread.currentThread().getContextClassLoader();
            // initialize=false loads the class without running its static initializers. A missing
            // class or constructor is ignored.
            Class<?> clazz = Class.forName(xposed.serviceManagerClassName, false, cl);
            Constructor<?> constr = clazz.getDeclaredConstructor(Context.class);
            XposedHelper.hookMethod(constr, new ClassLoaderHook(this, cl));
        } catch (Throwable t) {
            // class cannot be loaded
        }

    }
}
