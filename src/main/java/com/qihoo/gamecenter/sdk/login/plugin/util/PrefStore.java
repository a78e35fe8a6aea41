/*
 * Reads and writes strings and booleans in one private preferences file, each call fetching it
 * through prefs.
 */
package com.qihoo.gamecenter.sdk.login.plugin.util;

import android.content.Context;
import android.content.SharedPreferences;

/** The login plugin's settings. */
public final class PrefStore {

	private static final String FILE = "login_plugin_prefs";

	private PrefStore() {
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
	}

	/** The value, or null when none is kept. */
	public static String getString(Context context, String key) {
		// Null, not an empty string, marks a missing key, so callers must check for it.
		return prefs(context).getString(key, null);
	}

	public static void putString(Context context, String key, String value) {
		// apply updates memory at once and saves to disk asynchronously.
		prefs(context).edit().putString(key, value).apply();
	}

	public static boolean getBoolean(Context context, String key, boolean def) {
		return prefs(context).getBoolean(key, def);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).apply();
	}
}
