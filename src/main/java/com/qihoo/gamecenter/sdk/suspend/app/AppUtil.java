package com.qihoo.gamecenter.sdk.suspend.app;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;

/** Installed apps: whether one is there, and starting it. */
public class AppUtil {

	/** Starts the app's launcher activity; nothing happens when it is not installed. */
	public static void launchApp(Context context, String packageName, boolean newTask) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent != null) {
			if (newTask) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
		}
	}

	public static boolean isAppInstalled(Context context, String packageName) {
		return DisplayUtils.isAppInstalled(context, packageName);
	}
}
