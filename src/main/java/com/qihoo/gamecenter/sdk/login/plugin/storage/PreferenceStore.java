package com.qihoo.gamecenter.sdk.login.plugin.storage;

import android.content.Context;

/** Texts kept for the logged-in user's screens. */
public final class PreferenceStore {

	private static final String FILE = "login_plugin_store";

	private PreferenceStore() {
	}

	/** The value, or "" when none is kept. */
	public static String getString(Context context, String key) {
		return context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getString(key, "");
	}

	public static void putString(Context context, String key, String value) {
		context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putString(key, value).apply();
	}
}
