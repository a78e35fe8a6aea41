package com.qihoo.gamecenter.sdk.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

/**
 * The screen logic that a launcher installs in its host (ActivityControlHost.setActivityControl).
 * The host calls these hooks from its own Activity lifecycle. Subclasses override what they need
 * and call super.
 */
public class BaseActivityControl {

	private final ActivityHost activityHost;

	public BaseActivityControl(ActivityHost host) {
		this.activityHost = host;
	}

	public void onCreateControl(Bundle savedInstanceState) {
	}

	public void onStartControl() {
	}

	public void onResumeControl() {
	}

	public void onPauseControl() {
	}

	public void onStopControl() {
	}

	public void onDestroyControl() {
	}

	/** The default back closes the host activity. */
	public void onBackPressedControl() {
		((Activity) activityHost).finish();
	}

	public void onNewIntentControl(Intent intent) {
	}

	public void onActivityResultControl(int requestCode, int resultCode, Intent data) {
	}

	public void onWindowFocusChangedControl(boolean hasFocus) {
	}

	/** Returns true when the control consumed the key; by default the host handles it. */
	public boolean onKeyDownControl(int keyCode, KeyEvent event) {
		return false;
	}
}
