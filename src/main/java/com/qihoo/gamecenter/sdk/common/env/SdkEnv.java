package com.qihoo.gamecenter.sdk.common.env;

import android.app.Activity;

import java.lang.ref.WeakReference;

/** The game activity that the SDK was started from (Matrix.init). */
public final class SdkEnv {

	private static WeakReference<Activity> current = new WeakReference<Activity>(null);

	private SdkEnv() {
	}

	public static void setCurrent(Activity activity) {
		current = new WeakReference<Activity>(activity);
	}

	/** The game activity, or null once it is gone. */
	public static Activity getCurrent() {
		return current.get();
	}
}
