/*
 * Reads and writes boolean flags in the private "social_plugin" preferences file.
 */
package com.qihoo.gamecenter.sdk.social.plugin.util;

import android.content.Context;

/** Flags of the social plug-in in its own preference file. */
public class PrefUtils {
	private static final String FILE = "social_plugin";

	public static boolean getBoolean(Context context, String key) {
		// A key that was never written reads as false.
		return context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getBoolean(key, false);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		// commit writes to disk before it returns, so the flag is stored by the time putBoolean
		// returns.
		context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
	}
}
