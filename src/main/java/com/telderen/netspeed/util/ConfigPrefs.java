/*
 * Wraps one lazily created SharedPreferences file for storing and reading boolean flags; the
 * Context from the first call creates the instance, which every later call reuses.
 */
package com.telderen.netspeed.util;

import android.content.Context;
import android.content.SharedPreferences;

public class ConfigPrefs {

	private ConfigPrefs() {
	}
	private static volatile SharedPreferences prefs = null;
	private static SharedPreferences getPrefs(Context context) {
		if (prefs == null) {
			// Double-checked locking on the volatile field lets only one thread create the
			// instance, while later calls skip the lock.
			synchronized (ConfigPrefs.class) {
				if (prefs == null) {
					prefs = context.getSharedPreferences("configure",
							Context.MODE_PRIVATE);
				}
			}
		}
		return prefs;
	}
	public static boolean putBoolean(Context context, String key, boolean value) {
		SharedPreferences p = getPrefs(context);
		// commit writes synchronously and returns whether the write succeeded, blocking the
		// calling thread.
		return p.edit().putBoolean(key, value).commit();
	}
	public static boolean getBoolean(Context context, String key, boolean defaultValue) {
		SharedPreferences p = getPrefs(context);
		return p.getBoolean(key, defaultValue);
	}
	
}
