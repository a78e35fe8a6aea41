/*
 * Runs as an out-of-SDK task that configures the host activity's window and installs an activity
 * control whose callbacks drive a GoldEarnWindow. run has to happen before onCreateControl,
 * because the control reads the activity and intent that run stores. onCreateControl creates the
 * window that onBackPressedControl and onDestroyControl then use.
 */
package com.qihoo.gamecenter.sdk.support.goldstore.earngold;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.ActivityLauncher;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.support.utils.ActivityUtils;
import com.qihoo.gamecenter.sdk.support.utils.SupportLog;

public class GoldEarnLayer implements ActivityLauncher.OutSdkTask {
	
	private Activity activity = null;
	private Intent intent = null;
	
	private GoldEarnWindow window = null;

	@Override
	public void run(ActivityHost host, Intent intent) {
		SupportLog.info("EarnGoldLayer", "run entry!");

		this.activity = (Activity) host;
		this.intent = intent;

		// Window features have to be requested before any content view is set; showWindow sets the
		// content view later, in onCreateControl.
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		activity.getWindow().requestFeature(Window.FEATURE_PROGRESS);
		ActivityUtils.configureWindow(false, activity); 
		
		try {
			// If the host is not an ActivityControlHost, the cast throws. The error is caught and
			// logged, and no control is installed.
			ActivityControlHost control = (ActivityControlHost) activity;
			control.setActivityControl(new GoldEarnActivityControl(host));
		} catch(Throwable e) {
			SupportLog.error("EarnGoldLayer", "error on set control", e.getLocalizedMessage());
			e.printStackTrace();
		}
	}

	private class GoldEarnActivityControl extends BaseActivityControl {

		public GoldEarnActivityControl(ActivityHost host) {
			super(host);
		}

		@Override
		public void onBackPressedControl() {
			SupportLog.info("EarnGoldLayer", "onBackPressedControl Entry!");
			// The window handles the back press first; the default back behaviour runs only when
			// the window reports it did not handle it.
			if (!window.onBackPressed()) {
				super.onBackPressedControl();
			}
		}

		@Override
		public void onCreateControl(Bundle savedInstanceState) {
			super.onCreateControl(savedInstanceState);

			SupportLog.info("EarnGoldLayer", "onCreateControl Entry!");
			// Without this extra the window background is cleared, so only the content view draws.
			if (!intent.hasExtra("ui_background_pictrue")) {
				activity.getWindow().setBackgroundDrawable(null);
			}

			showWindow();
		}

		@Override
		public void onDestroyControl() {
			super.onDestroyControl();

			SupportLog.info("EarnGoldLayer", "onDestroyControl Entry!");
			window.release();
		}

		@Override
		public void onWindowFocusChangedControl(boolean hasFocus) {
			super.onWindowFocusChangedControl(hasFocus);
		}

	}

	public void showWindow() {
		window = new GoldEarnWindow(activity);
		window.init();

		activity.setContentView(window);
	}
}
