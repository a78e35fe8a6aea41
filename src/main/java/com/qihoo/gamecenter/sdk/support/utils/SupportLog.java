/*
 * Thin logging wrappers that forward each message and its parameters to DebugLog under one shared
 * module prefix, so support-module logs can be filtered together.
 */
package com.qihoo.gamecenter.sdk.support.utils;

import com.qihoo.gamecenter.sdk.common.utils.DebugLog;

public class SupportLog {

	public static void info(String message, Object... params) {
		DebugLog.info("SupportModule.", message, params);
	}

	public static void warn(String message, Object... params) {
		DebugLog.warn("SupportModule.", message, params);
	}

	public static void error(String message, Object... params) {
		DebugLog.error("SupportModule.", message, params);
	}

}
