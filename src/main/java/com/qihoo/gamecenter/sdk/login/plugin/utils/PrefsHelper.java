/*
 * Reads and writes int and long values in one private preferences file; ints take a caller
 * default, longs default to 0.
 */
package com.qihoo.gamecenter.sdk.login.plugin.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** Counters and times kept by the SDK plugins. */
public final class PrefsHelper {

	private static final String FILE = "plugin_prefs";

	private PrefsHelper() {
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
	}

	public static int getInt(Context context, String key, int def) {
		return prefs(context).getInt(key, def);
	}

	public static void putInt(Context context, String key, int value) {
		// apply saves asynchronously; a read right after still sees the new value from memory.
		prefs(context).edit().putInt(key, value).apply();
	}

	/** The value, or 0 when none is kept. */
	public static long getLong(Context context, String key) {
		// A missing key and a stored 0 look the same to callers.
		return prefs(context).getLong(key, 0L);
	}

	public static void putLong(Context context, String key, long value) {
		prefs(context).edit().putLong(key, value).apply();
	}
}
