/*
 * Shows a bulletin page inside an activity it is handed. run() sets up the window and installs an
 * ActivityControl. That control builds a BulletinDetailWindow from the intent extras and starts it
 * on the first focus change. It also sends Back to the page history and destroys the window with
 * the activity.
 */
package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.ActivityLauncher;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.utils.ToastUtil;
import com.qihoo.gamecenter.sdk.support.utils.ActivityUtils;
import com.qihoo.gamecenter.sdk.support.utils.SupportLog;

public class BulletinDetailLayer implements ActivityLauncher.OutSdkTask {

	private class ActivityControl extends BaseActivityControl {

		public ActivityControl(ActivityHost host) {
			super(host);
		}

		@Override
		public void onBackPressedControl() {
			// Back first steps back through the web view's history; the default handling runs only
			// when there is no history left.
			if (!window.goBack()) {
				super.onBackPressedControl();
			}
		}
		
		@Override
		public void onCreateControl(Bundle savedInstanceState) {
			super.onCreateControl(savedInstanceState);
			// Without this extra, the activity background is cleared, so only the window's own
			// 0x40000000 backdrop shows.
			if (!intent.hasExtra("ui_background_pictrue")) {
				activity.getWindow().setBackgroundDrawable(null);
			}
			window = new BulletinDetailWindow(activity,
					intent.getStringExtra("frame_pic"),
					intent.getStringExtra("cls_normal"),
					intent.getStringExtra("cls_press"),
					intent.getStringExtra("url"),
					intent.getBooleanExtra("hide_bottom_bar", false));
			activity.setContentView(window);
		}
		
		@Override
		public void onDestroyControl() {
			super.onDestroyControl();
			window.destroy();
		}
		
		@Override
		public void onWindowFocusChangedControl(boolean hasFocus) {
			super.onWindowFocusChangedControl(hasFocus);
			// The loaded flag limits loading to the first focus change; by then the view has a
			// measured size, which show() needs.
			if (!loaded) {
				showDetail();
				loaded = true;
			}
		}
	}

	private Activity activity;
	private Intent intent;
	BulletinDetailWindow window;
	private boolean loaded = false;

	private void showDetail() {
		// A missing or empty url gives a toast and closes the activity, and no layout is built.
		if (TextUtils.isEmpty(intent.getStringExtra("url"))) {
			ToastUtil.show(activity, "参数错误，得到的url为空");
			activity.finish();
		} else {
			window.show();
		}
	}

	@Override
	public void run(ActivityHost host, Intent intent) {
		this.activity = (Activity) host;
		this.intent = intent;
		// Both features are requested here, before onCreateControl calls setContentView, as
		// Android requires.
		this.activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.activity.getWindow().requestFeature(Window.FEATURE_PROGRESS);
		ActivityUtils.configureWindow(false, this.activity);

		try {
			// If the host is not an ActivityControlHost, the cast throws, no control is installed,
			// and the error is only logged.
			ActivityControlHost aHost = (ActivityControlHost) this.activity;
			aHost.setActivityControl(new ActivityControl(host));
		} catch (Throwable e) {
			SupportLog.error("BulletinDetailLayer",
					"error on set control", e.getLocalizedMessage());
			e.printStackTrace();
		}
	}
}
