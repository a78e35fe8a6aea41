package com.qihoo.gamecenter.sdk.common.utils;

import android.content.Context;
import android.webkit.WebSettings;

/** Facts about the device for web pages. */
public final class SystemUtils {

	private SystemUtils() {
	}

	/** The default user agent of the device's web view. */
	public static String getUserAgent(Context context) {
		return WebSettings.getDefaultUserAgent(context);
	}
}
