/*
 * Reads, writes and empties long values in a private preferences file whose name each caller
 * passes.
 */
package com.qihoo.gamecenter.sdk.login.plugin.util;

import android.content.Context;

/** Values kept in a named preferences file. */
public final class ConfigPreferences {

	private ConfigPreferences() {
	}

	public static long getLong(Context context, String key, long def, String file) {
		// def comes back when the key is absent from that file.
		return context.getSharedPreferences(file, Context.MODE_PRIVATE).getLong(key, def);
	}

	public static void putLong(Context context, String key, long value, String file) {
		context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putLong(key, value).apply();
	}

	/** Empties the file. */
	public static void clear(Context context, String file) {
		// apply commits in memory at once and writes to disk in the background.
		context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().clear().apply();
	}
}
