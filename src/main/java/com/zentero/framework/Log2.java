/*
 * Static pass-throughs to android.util.Log at debug, info, verbose and error level; each call
 * forwards its tag, message and throwable unchanged.
 */
package com.zentero.framework;

import android.util.Log;

/** The module's logger (android.util.Log). */
public class Log2 {

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void v(String tag, String msg) {
		Log.v(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, msg, tr);
	}
}
