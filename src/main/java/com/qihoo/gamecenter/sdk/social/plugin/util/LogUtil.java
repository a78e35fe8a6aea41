package com.qihoo.gamecenter.sdk.social.plugin.util;

import android.util.Log;

/** Module log; the message parts are joined, a Throwable among them is logged with its trace. */
public class LogUtil {

	public static void d(String tag, Object... msg) {
		Log.d(tag, PluginLogger.join(msg));
	}

	public static void error(String tag, Object... msg) {
		Throwable t = null;
		if (msg != null && msg.length > 0 && msg[msg.length - 1] instanceof Throwable) {
			t = (Throwable) msg[msg.length - 1];
		}
		Log.e(tag, PluginLogger.join(msg), t);
	}
}
