/*
 * Takes over a host activity to show a full-screen window and forwards the activity's lifecycle to
 * it. run keeps the activity and intent, locks the current orientation and installs
 * BiActivityControl. That control builds the window in onCreateControl, calls its init on the
 * first focus change, sends back presses to its exit dialog and forwards activity results to it.
 * New intents with two action codes relaunch a container activity and finish this one.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.ActivityLauncher;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.support.utils.ActivityUtils;
import com.qihoo.gamecenter.sdk.support.utils.SupportLog;

public class QihooBiLayer implements ActivityLauncher.OutSdkTask {

	private Activity activity;
	private Intent intent;
	private boolean layerShown = false;
	private QihooBiWindow biWindow;

	@Override
	public void run(ActivityHost act, Intent intent) {
		// The host must be an Activity, otherwise this cast throws before anything else runs.
		this.activity = (Activity) act;
		this.intent = intent;
		// The current orientation is kept.
		boolean isLandscape = this.activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		ActivityUtils.setScreenOrientation(isLandscape, this.activity);
		// If the host is not an ActivityControlHost, the error is only logged and no control is
		// installed.
		try {
			ActivityControlHost control = (ActivityControlHost) this.activity;
			control.setActivityControl(new BiActivityControl(act));
		} catch (Throwable e) {
			SupportLog.error("360MONEYLayer", "error on set control",
					e.getLocalizedMessage());
			e.printStackTrace();
		}
	}

	class BiActivityControl extends BaseActivityControl {

		public BiActivityControl(ActivityHost act) {
			super(act);
		}

		@Override
		public void onActivityResultControl(int requestCode, int resultCode,
				Intent data) {
			super.onActivityResultControl(requestCode, resultCode, data);
			// The window exists only after onCreateControl, so earlier results are not forwarded.
			if (biWindow != null) {
				biWindow.setOnresult(requestCode, resultCode, data);
			}
		}

		@Override
		public void onBackPressedControl() {
			if (biWindow != null) {
				biWindow.showExitDialog();
			}
		}

		@Override
		public void onCreateControl(Bundle savedInstanceState) {
			super.onCreateControl(savedInstanceState);
			QihooBiLayer.this.activity.getWindow().setBackgroundDrawable(null);
			biWindow = new QihooBiWindow(QihooBiLayer.this.activity,
					QihooBiLayer.this.intent);
			QihooBiLayer.this.activity.setContentView(biWindow);
		}

		@Override
		public void onDestroyControl() {
			super.onDestroyControl();
		}

		@Override
		public void onNewIntentControl(Intent intent) {
			if (intent != null) {
				int code = intent.getIntExtra("action_code", -1);
				// For these two codes the same intent is redirected to the container activity with
				// a failure title; any other code leaves this activity running.
				if ((code == 4010201) || (code == 4009911)) {
					intent.putExtra("action_code", code);
					intent.putExtra("action_title", "充值失败");
					// setFlags replaces any flags already on the intent.
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.setClassName(QihooBiLayer.this.activity,
							"com.qihoo.gamecenter.sdk.activity.ContainerActivity");

					// The container starts before this activity finishes, so it replaces this one
					// on screen.
					QihooBiLayer.this.activity.startActivity(intent);
					QihooBiLayer.this.activity.finish();
				}
				super.onNewIntentControl(intent);
			}
		}

		@Override
		public void onResumeControl() {
			super.onResumeControl();
		}

		@Override
		public void onWindowFocusChangedControl(boolean hasFocus) {
			super.onWindowFocusChangedControl(hasFocus);
			// layerShown makes init run only once, on the first focus change, whether focus is
			// gained or lost.
			if ((!QihooBiLayer.this.layerShown)) {
				biWindow.init();
				QihooBiLayer.this.layerShown = true;
			}
		}
	}
}
