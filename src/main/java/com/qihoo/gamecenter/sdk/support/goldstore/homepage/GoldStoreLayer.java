/*
 * run sets up the host activity's window and installs a GoldStoreControl, and the host then drives
 * that control's lifecycle: onCreateControl builds GoldStoreView and onDestroyControl destroys it.
 * The activity and intent saved in run are the ones the control reads later.
 */
package com.qihoo.gamecenter.sdk.support.goldstore.homepage;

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

/**
 * Launcher of the gold store home (function code 2075): hosts GoldStoreView and destroys it with
 * the activity.
 */
public class GoldStoreLayer implements ActivityLauncher.OutSdkTask {
	private Activity activity;
	private Intent intent;
	private GoldStoreView view;

	@Override
	public void run(ActivityHost host, Intent intent) {
		this.activity = (Activity) host;
		this.intent = intent;
		// Window features have to be requested before any content is set, which happens later in
		// onCreateControl.
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		activity.getWindow().requestFeature(Window.FEATURE_PROGRESS);
		ActivityUtils.configureWindow(false, activity);
		try {
			((ActivityControlHost) host).setActivityControl(new GoldStoreControl(host));
		} catch (Throwable e) {
			// If the host is not an ActivityControlHost the cast fails, only this log remains, and
			// no store view is ever created.
			SupportLog.error("GoldStoreLayer", "error on set control", e.getLocalizedMessage());
		}
	}

	private class GoldStoreControl extends BaseActivityControl {
		public GoldStoreControl(ActivityHost host) {
			super(host);
		}

		@Override
		public void onCreateControl(Bundle savedInstanceState) {
			super.onCreateControl(savedInstanceState);
			// Without the ui_background_pictrue extra the window background drawable is removed.
			if (!intent.hasExtra("ui_background_pictrue")) {
				activity.getWindow().setBackgroundDrawable(null);
			}
			view = new GoldStoreView(activity);
			activity.setContentView(view);
		}

		@Override
		public void onDestroyControl() {
			super.onDestroyControl();
			// view is still null if onCreateControl never ran.
			if (view != null) {
				view.destroy();
			}
		}
	}
}
