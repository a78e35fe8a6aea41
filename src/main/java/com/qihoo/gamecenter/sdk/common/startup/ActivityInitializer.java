package com.qihoo.gamecenter.sdk.common.startup;

import android.app.Activity;

import com.qihoo.gamecenter.sdk.common.account.AccountState;
import com.qihoo.gamecenter.sdk.common.env.SdkEnv;

/** The last step of Matrix.init: records the game activity and its context for the SDK. */
public final class ActivityInitializer {

	private final Activity activity;

	private ActivityInitializer(Activity activity) {
		this.activity = activity;
	}

	public static ActivityInitializer getInstance(Activity activity) {
		return new ActivityInitializer(activity);
	}

	public void initialize() {
		SdkEnv.setCurrent(activity);
		AccountState.init(activity);
	}
}
