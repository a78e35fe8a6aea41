/*
 * Shows the detail screen for a single gift inside an activity handed over by the launcher. run
 * stores the host Activity and the Intent, sets up its window and installs a control. When that
 * control's onCreateControl fires, it reads the gift id from the stored Intent and builds the
 * GiftDetailWindow. So run must come before the lifecycle callbacks. On destroy, the control frees
 * the window's images.
 */
package com.qihoo.gamecenter.sdk.support.goldstore.giftdetail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.ActivityLauncher;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.support.utils.SupportLog;
import com.qihoo.gamecenter.sdk.support.utils.ActivityUtils;

public class GiftDetailLayer implements ActivityLauncher.OutSdkTask {
	private Activity activity;
	private GiftDetailWindow window;
	private Intent intent;

	@Override
	public void run(ActivityHost host, Intent intent) {
		this.activity = (Activity) host;
		this.intent = intent;
		// Window features must be requested before any content view is set, which showGiftDetail
		// does later.
		this.activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.activity.getWindow().requestFeature(Window.FEATURE_PROGRESS);
		ActivityUtils.configureWindow(false, activity);
		// If the host is not an ActivityControlHost, the Throwable is only logged. No control is
		// installed, so showGiftDetail never runs and the screen stays empty.
		try {
			((ActivityControlHost) host).setActivityControl(new GiftDetailControl(host));
		} catch (Throwable e) {
			SupportLog.error("GiftDetailLayer", "error on set control", e.getLocalizedMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * A missing or empty gift_id finishes the activity and leaves window null. Otherwise the
	 * exchange-log flag defaults to false when absent.
	 */
	private void showGiftDetail() {
		String giftId = intent.getStringExtra("gift_id");
		if (TextUtils.isEmpty(giftId)) {
			SupportLog.info("GiftDetailLayer", "invalide param no gift id!");
			activity.finish();
		} else {
			window = new GiftDetailWindow(activity, giftId, intent.getBooleanExtra("is_exchange_log", false));
			window.show();
			activity.setContentView(window);
		}
	}
	
	private class GiftDetailControl extends BaseActivityControl {
		

		public GiftDetailControl(ActivityHost host) {
			super(host);
		}

		@Override
		public void onCreateControl(Bundle savedInstanceState) {
			super.onCreateControl(savedInstanceState);
			SupportLog.info("GiftDetailLayer", "onCreateControl Entry!");
			// The window background is cleared unless the caller passed a background picture
			// extra.
			if (!intent.hasExtra("ui_background_pictrue")) {
				activity.getWindow().setBackgroundDrawable(null);
			}
			showGiftDetail();
		}

		
		@Override
		public void onBackPressedControl() {
			SupportLog.info("GiftDetailLayer", "onBackPressedControl Entry!");
			super.onBackPressedControl();
		}

		@Override
		public void onDestroyControl() {
			super.onDestroyControl();
			SupportLog.info("GiftDetailLayer", "onDestroyControl Entry!");
			// window is null when the activity was finished for a missing gift id, hence the
			// check.
			if (window != null) window.recycleImage();
		}

		@Override
		public void onWindowFocusChangedControl(boolean hasFocus) {
			super.onWindowFocusChangedControl(hasFocus);
		}

	}

}
