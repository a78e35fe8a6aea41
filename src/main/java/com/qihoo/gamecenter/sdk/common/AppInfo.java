package com.qihoo.gamecenter.sdk.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The game's registration with the platform, read from the meta-data of its manifest:
 * "app_id" (a number), "app_key", "private_key" and "channel".
 */
public final class AppInfo {

	private AppInfo() {
	}

	/** The app id, or 0 when the manifest gives none. */
	public static int getAppId(Context context) {
		try {
			return Integer.parseInt(read(context, "app_id"));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static String getAppKey(Context context) {
		return read(context, "app_key");
	}

	public static String getPrivateKey(Context context) {
		return read(context, "private_key");
	}

	public static String getChannel(Context context) {
		return read(context, "channel");
	}

	/** The meta-data value as text, or "" when it is absent. */
	private static String read(Context context, String name) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle data = info.metaData;
			Object value = data == null ? null : data.get(name);
			return value == null ? "" : String.valueOf(value);
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
