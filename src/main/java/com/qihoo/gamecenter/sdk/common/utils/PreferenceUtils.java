/*
 * Reads and writes int, boolean and long settings through SharedPreferences opened in private
 * mode. Each call without a file name uses the one fixed file FILE. The four-argument long pair
 * lets a caller choose both the file and the default value.
 */
package com.qihoo.gamecenter.sdk.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** The SDK's settings, in its own preferences file or in a named one. */
public final class PreferenceUtils {

	private static final String FILE = "qihoo_sdk_prefs";

	private PreferenceUtils() {
	}

	private static SharedPreferences prefs(Context context, String file) {
		return context.getSharedPreferences(file, Context.MODE_PRIVATE);
	}

	/**
	 * A key never written reads as 0. getBoolean likewise gives false and the short getLong gives
	 * 0, so an unset key looks the same as a stored zero.
	 */
	public static int getInt(Context context, String key) {
		return prefs(context, FILE).getInt(key, 0);
	}

	public static void putInt(Context context, String key, int value) {
		// apply() makes the value visible to reads at once but writes it to disk in the
		// background, so a crash right after can lose it.
		prefs(context, FILE).edit().putInt(key, value).apply();
	}

	public static boolean getBoolean(Context context, String key) {
		return prefs(context, FILE).getBoolean(key, false);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		prefs(context, FILE).edit().putBoolean(key, value).apply();
	}

	public static long getLong(Context context, String key) {
		return getLong(context, key, 0L, FILE);
	}

	public static void putLong(Context context, String key, long value) {
		putLong(context, key, value, FILE);
	}

	public static long getLong(Context context, String key, long def, String file) {
		return prefs(context, file).getLong(key, def);
	}

	public static void putLong(Context context, String key, long value, String file) {
		prefs(context, file).edit().putLong(key, value).apply();
	}
}
