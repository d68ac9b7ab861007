// Stand-in for the Xposed framework's XposedHelpers (the framework is a host program that no machine
// here has): field and method look-up by name through the class and its superclasses.
package de.robv.android.xposed;

import java.lang.invoke.MethodType;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class XposedHelpers {
	public static Field findField(Class<?> clazz, String fieldName) {
		for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(fieldName);
				field.setAccessible(true);
				return field;
			} catch (NoSuchFieldException e) {
			}
		}
		throw new NoSuchFieldError(clazz.getName() + "#" + fieldName);
	}

	public static Object callMethod(Object obj, String methodName, Object... args) {
		for (Class<?> c = obj.getClass(); c != null; c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				if (!m.getName().equals(methodName) || !fits(m.getParameterTypes(), args)) continue;
				m.setAccessible(true);
				try {
					return m.invoke(obj, args);
				} catch (InvocationTargetException e) {
					// Wraps the method's exception in a RuntimeException, unlike Xposed, which
					// throws XposedHelpers.InvocationTargetError.
					throw new RuntimeException(e.getCause());
				} catch (IllegalAccessException e) {
					throw new IllegalAccessError(e.getMessage());
				}
			}
		}
		throw new NoSuchMethodError(obj.getClass().getName() + "#" + methodName);
	}

	private static boolean fits(Class<?>[] types, Object[] args) {
		if (types.length != args.length) return false;
		for (int i = 0; i < types.length; i++) {
			Class<?> type = MethodType.methodType(types[i]).wrap().returnType();
			if (args[i] == null ? types[i].isPrimitive() : !type.isInstance(args[i])) return false;
		}
		return true;
	}
}
