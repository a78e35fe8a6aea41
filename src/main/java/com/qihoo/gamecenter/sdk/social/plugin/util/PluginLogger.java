/*
 * Static wrappers over android.util.Log at info, debug and error levels; varargs message parts are
 * joined into one string.
 */
package com.qihoo.gamecenter.sdk.social.plugin.util;

import android.util.Log;

/** Log of the social plug-in; the message parts are joined. */
public class PluginLogger {

	public static void log(String tag, Object... msg) {
		Log.i(tag, join(msg));
	}

	public static void debug(String tag, Object... msg) {
		Log.d(tag, join(msg));
	}

	public static void error(String tag, String msg, Throwable e) {
		Log.e(tag, msg, e);
	}

	/**
	 * Each part is appended by its string value, so a null part prints as "null" and a null array
	 * gives "". For example, ("id=", 7) gives "id=7".
	 */
	static String join(Object... msg) {
		StringBuilder sb = new StringBuilder();
		if (msg != null) {
			for (Object o : msg) {
				sb.append(o);
			}
		}
		return sb.toString();
	}
}
