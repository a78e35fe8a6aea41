package com.qihoo.gamecenter.sdk.common.utils;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.util.Log;
import android.widget.Toast;

/** The SDK's log. Debug output and the debug notice appear only when the game is debuggable. */
public final class DebugLog {

	private static final String TAG = "QihooSDK";

	/** True when the game is a debuggable build (set by init). */
	public static boolean enabled = false;

	private DebugLog() {
	}

	public static void init(Activity activity) {
		enabled = (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	/** Tells the developer that the SDK runs in debug mode. */
	public static void showDebugNotice(Activity activity, String notice) {
		if (enabled) {
			Toast.makeText(activity, notice, Toast.LENGTH_LONG).show();
		}
	}

	public static void debug(String tag, String msg) {
		if (enabled) {
			Log.d(tag, msg);
		}
	}

	public static void log(String prefix, String tag, String msg) {
		if (enabled) {
			Log.d(prefix + tag, msg);
		}
	}

	public static void info(String prefix, String msg, Object... parts) {
		Log.i(TAG, join(prefix, msg, parts));
	}

	public static void warn(String prefix, String msg, Object... parts) {
		Log.w(TAG, join(prefix, msg, parts));
	}

	public static void error(String prefix, String msg, Object... parts) {
		Log.e(TAG, join(prefix, msg, parts));
	}

	private static String join(String prefix, String msg, Object... parts) {
		StringBuilder sb = new StringBuilder(prefix).append(msg);
		if (parts != null) {
			for (Object p : parts) {
				sb.append(p);
			}
		}
		return sb.toString();
	}
}
