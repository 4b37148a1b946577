package com.ali;

/**
 * Stand-in for the app-protection runtime. On a protected build it restores the bodies of the
 * listed methods; here those bodies are compiled Java, so it has nothing to restore and returns.
 */
public class fixHelper {
	public static void fixfunc(int[] ids) {
	}
}
