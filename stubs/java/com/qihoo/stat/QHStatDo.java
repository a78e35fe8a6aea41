// Stand-in for the statistics library (com.qihoo.stat): it is not served by any registry. It
// records the events that the SDK reports in the log instead of sending them.
package com.qihoo.stat;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class QHStatDo {

	private static final String TAG = "QHStatDo";
	private static boolean debug;

	private QHStatDo() {
	}

	public static void init(Context context) {
		Log.i(TAG, "init " + context.getPackageName());
	}

	public static void set360SdkVersion(String versionName, int versionCode, String statKey) {
		Log.i(TAG, "sdk version " + versionName + " (" + versionCode + ")");
	}

	public static void setDebug(boolean on) {
		debug = on;
	}

	public static void event(String id, Map<String, String> params) {
		Log.i(TAG, "event " + id + (params == null ? "" : " " + params) + (debug ? " [debug]" : ""));
	}

	public static void event(Context context, String id, Map<String, String> params) {
		event(id, params);
	}
}
