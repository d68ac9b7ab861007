/*
 * Thin static wrappers over XposedBridge and XposedHelpers for hooking, unhooking, logging,
 * calling methods by name and reading fields by name.
 */
package de.peldevel.apk.xposed.util;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.XposedHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.Member;

public class XposedHelper {

  public static XC_MethodHook.Unhook hookMethod(Member method, HookCallback callback) {
    return XposedBridge.hookMethod(method, callback);
  }

  public static void unhookMethod(Member method, HookCallback callback) {
    XposedBridge.unhookMethod(method, callback);
  }

  public static void logError(Throwable throwable) {
    XposedBridge.log(throwable);
  }

  private static Field findField(Class clazz, String fieldName) {
    return XposedHelpers.findField(clazz, fieldName);
  }

  public static Object callMethod(Object instance, String name, Object... args) {
    return XposedHelpers.callMethod(instance, name, args);
  }

  /**
   * The field is looked up on the object's runtime class, so a null object throws
   * NullPointerException. IllegalAccessException is rethrown as IllegalAccessError carrying only
   * its message, and IllegalArgumentException propagates unchanged.
   */
  public static Object getFieldValue(Object object, String fieldName) {
    try {
      Field field = findField(object.getClass(), fieldName);
      return field.get(object);
    } catch (IllegalAccessException e) {
      throw new IllegalAccessError(e.getMessage());
    } catch (IllegalArgumentException e2) {
      throw e2;
    }
  }
}
