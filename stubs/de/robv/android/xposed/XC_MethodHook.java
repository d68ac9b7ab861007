// Stand-in for the Xposed framework's XC_MethodHook (the framework is a host program that no machine
// here has): only the members the module calls, and what the host needs to run a hooked method.
package de.robv.android.xposed;

import java.lang.reflect.Member;

public abstract class XC_MethodHook {
	protected void beforeHookedMethod(MethodHookParam param) throws Throwable {}

	protected void afterHookedMethod(MethodHookParam param) throws Throwable {}

	/** One call of a hooked method: a callback that sets a result skips the original method. */
	public static class MethodHookParam {
		public Member method;
		public Object thisObject;
		public Object[] args;
		Object result;
		Throwable throwable;
		boolean returnEarly;

		public Object getResult() {
			return result;
		}

		public void setResult(Object result) {
			this.result = result;
			returnEarly = true;
		}
	}

	/** What hookMethod hands back: the hooked member and this callback. */
	public class Unhook {
		private final Member hookMethod;

		Unhook(Member hookMethod) {
			this.hookMethod = hookMethod;
		}

		public Member getHookedMethod() {
			return hookMethod;
		}
	}
}
