package com.qihoo.gamecenter.sdk.social.plugin.util;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;

/** The app key that a social request carries: the caller's "app_key" extra, else the manifest's. */
public class AppInfoUtils {

	public static String getAppKey(Activity activity, Intent intent) {
		String key = intent != null ? intent.getStringExtra("app_key") : null;
		return TextUtils.isEmpty(key) ? DisplayUtils.getAppKey(activity) : key;
	}
}
