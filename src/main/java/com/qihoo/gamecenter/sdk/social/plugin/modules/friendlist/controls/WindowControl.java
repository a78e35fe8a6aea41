/*
 * Switches the host activity's window to RGBA_8888 pixel format while the panel is started and
 * puts back the earlier format when it stops.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.controls;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.view.Window;
import android.view.WindowManager;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;

public class WindowControl extends BaseActivityControl {

	private int savedFormat;
	protected Activity activity;
	protected Intent intent;

	public WindowControl(ActivityControlHost host, Intent in) {
		super(host);
		// The host must itself be an Activity, or this cast throws ClassCastException.
		this.activity = (Activity) host;
		this.intent = in;
	}

	private void applyRgbaFormat() {
		Window window = activity.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// Saved on every start so the matching stop can restore it; for example, an OPAQUE window
		// becomes RGBA_8888 on start and OPAQUE again on stop.
		savedFormat = lp.format;
		if (savedFormat != PixelFormat.RGBA_8888) {
			window.setFormat(PixelFormat.RGBA_8888);
		}
	}

	private void restoreFormat() {
		Window window = activity.getWindow();
		if (savedFormat != window.getAttributes().format) {
			window.setFormat(savedFormat);
		}
	}

	@Override
	public void onStartControl() {
		super.onStartControl();
		applyRgbaFormat();
	}

	@Override
	public void onStopControl() {
		super.onStopControl();
		restoreFormat();
	}
}
