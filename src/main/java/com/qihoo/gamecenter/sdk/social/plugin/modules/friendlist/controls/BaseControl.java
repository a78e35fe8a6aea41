package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.controls;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.View;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.ActivityHost;

/**
 * Base of the friend-list screens: a title bar with a view on its right, header views over the
 * content, and one way out. The back button and the back key both go through onClose /
 * onBackPressedControl, so a screen can answer its caller before it closes.
 */
public abstract class BaseControl extends SingleLoadingControl {

	public BaseControl(ActivityHost host, Intent in) {
		super((ActivityControlHost) host, in);
	}

	public void setTitleRightView(View view) {
		addExtraView(view);
	}

	protected void getRootLocationOnScreen(int[] location) {
		getRootLocation(location);
	}

	protected Rect getContentRoot() {
		return getRootBounds();
	}

	protected View[] createHeaderViews(Context context) {
		return null;
	}

	@Override
	protected View[] createBodyViews(Context context) {
		return createHeaderViews(context);
	}

	@Override
	protected void closePanel() {
		onClose();
	}

	protected void onClose() {
		super.closePanel();
	}

	@Override
	public boolean onKeyDownControl(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressedControl();
			return true;
		}
		return super.onKeyDownControl(keyCode, event);
	}
}
