/*
 * Launches the app store package's launch activity in a new task, tagging the intent with the
 * caller's package name and a fixed start type, then choosing which store screen opens by the
 * given index.
 */
package com.qihoo.gamecenter.sdk.support.utils;

import android.content.Context;
import android.content.Intent;

public class AppStoreLauncher {

	private static Intent createAppStoreIntent(Context context) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(
				"com.qihoo.appstore");
		intent.putExtra("from_out_side_start_type",
				107);
		intent.putExtra("from_out_side",
				context.getPackageName());
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	public static void launchAppStore(Context context, int index) {
		Intent intent = createAppStoreIntent(context);
		intent.putExtra("start_activity_index", index);
		context.startActivity(intent);
	}
}
