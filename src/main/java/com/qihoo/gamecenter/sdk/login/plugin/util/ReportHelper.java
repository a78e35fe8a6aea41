package com.qihoo.gamecenter.sdk.login.plugin.util;

import android.util.Log;

/** Reports an unexpected server answer (to the log). */
public final class ReportHelper {

	private ReportHelper() {
	}

	public static void report(String content, String tag) {
		Log.w("ReportHelper", tag + ": " + content);
	}
}
