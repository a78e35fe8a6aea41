package com.qihoo.gamecenter.sdk.common.env;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.gamecenter.sdk.common.AppInfo;

/** Checks that the game is set up for the SDK before a function runs. */
public final class EnvironmentChecker {

	private EnvironmentChecker() {
	}

	/** True when the game's manifest gives its app key (AppInfo). */
	public static boolean isValid(Context context) {
		if (context == null || TextUtils.isEmpty(AppInfo.getAppKey(context))) {
			Log.e("EnvironmentChecker", "the manifest gives no app_key meta-data");
			return false;
		}
		return true;
	}
}
