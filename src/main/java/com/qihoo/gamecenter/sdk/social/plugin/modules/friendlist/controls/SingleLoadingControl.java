/*
 * Single-view form of the two-view base: after the parent sets up the title bar and content, it
 * finds one loading view, initialises it and routes its retry click to the subclass's bindViews.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.controls;

import android.content.Intent;
import android.os.Bundle;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;

public abstract class SingleLoadingControl extends TitleBarControl {

	protected OnlineLoadingView loadingView = null;

	
	public SingleLoadingControl(ActivityControlHost host, Intent in) {
		super(host, in);
	}
	
	/**
	 * 绑定各个view
	 */
	protected abstract void bindViews();
	
	@Override
	public void onCreateControl(Bundle savedInstanceState) {
		super.onCreateControl(savedInstanceState);
		
		loadingView = (OnlineLoadingView)activity.findViewById(
				idOnlineLoadingView);
		// If the view is not in the layout, it is left uninitialised and no retry listener is set.
		if (loadingView != null) {
			loadingView.init();
			loadingView.setOnClickListener(new OnlineLoadingView.OnRetryClickedListener() {
				@Override
				public void onRetryClicked() {
					reload();
				}
			});
		}
	}
	
	@Override
	public void onResumeControl() {
		super.onResumeControl();
	}
	
	private void reload() {
		bindViews();
	}
	
	private static final int idOnlineLoadingView = 10000021;
}
