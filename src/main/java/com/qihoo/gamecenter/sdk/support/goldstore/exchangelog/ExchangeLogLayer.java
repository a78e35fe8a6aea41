/*
 * Hosts the exchange-record screen inside an activity handed over by the launcher. run configures
 * the activity window and installs a lifecycle control. That control's create callback builds and
 * starts an ExchangeLogWindow as the content view, and its destroy callback releases it. The
 * activity and intent stored by run are read later by those callbacks, so run has to happen before
 * the control receives any lifecycle call.
 */
package com.qihoo.gamecenter.sdk.support.goldstore.exchangelog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.ActivityLauncher;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.support.utils.ActivityUtils;
import com.qihoo.gamecenter.sdk.support.utils.SupportLog;

public class ExchangeLogLayer implements ActivityLauncher.OutSdkTask  {
	private Activity activity = null;
	private Intent intent = null;
	private ExchangeLogWindow window = null;

	private class ExchangeLogControl extends BaseActivityControl {
		public ExchangeLogControl(ActivityHost activityHost) {
			super(activityHost);
		}
		
		@Override
		public void onBackPressedControl() {
			SupportLog.info("ExchangeLogLayer", "onBackPressedControl Entry!");
			super.onBackPressedControl();
		}
		
		@Override
		public void onCreateControl(Bundle savedInstanceState) {
			super.onCreateControl(savedInstanceState);
			SupportLog.info("ExchangeLogLayer", "onCreateControl Entry!");
			// When the launching intent carries no background picture extra, the window's
			// background drawable is cleared.
			if (!intent.hasExtra("ui_background_pictrue")) {
				activity.getWindow().setBackgroundDrawable(null);
			}
			createWindow();
		}
		
		@Override
		public void onDestroyControl() {
			super.onDestroyControl();
			SupportLog.info("ExchangeLogLayer", "onDestroyControl Entry!");
			// window is assigned only in createWindow, so this release depends on onCreateControl
			// having run first for this control.
			window.release();
		}
		
		@Override
		public void onWindowFocusChangedControl(boolean hasFocus) {
			super.onWindowFocusChangedControl(hasFocus);
		}
	}
	
	private void createWindow() {
		window = new ExchangeLogWindow(activity);
		window.start();
		activity.setContentView(window);
	}

	@Override
	public void run(ActivityHost activityHost, Intent intent) {
		this.activity = (Activity)activityHost;
		this.intent = intent;
		// Window features must be requested before a content view is set, which happens later in
		// onCreateControl through createWindow.
		this.activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		activity.getWindow().requestFeature(Window.FEATURE_PROGRESS);
		ActivityUtils.configureWindow(false, activity);
		// The cast assumes the host also implements ActivityControlHost. If the cast or the setter
		// throws, the error is only logged, no control is installed, and onCreateControl never
		// builds the window.
		try {
			((ActivityControlHost)activityHost).setActivityControl(new ExchangeLogControl(activityHost));
		}
		catch (Throwable e) {
			SupportLog.error("ExchangeLogLayer", "error on set control", e.getLocalizedMessage());
			e.printStackTrace();
		}
	}
}
