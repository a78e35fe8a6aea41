/*
 * Base for title-bar panels with two retryable loading views. After the parent builds the layout,
 * it finds both views and initialises them. A retry on either view calls the subclass's bindViews,
 * so subclasses put their loading logic there and it runs again on every retry.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.controls;

import android.content.Intent;
import android.os.Bundle;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;

public abstract class DualLoadingControl extends TitleBarControl {

	protected OnlineLoadingView firstLoadingView = null;
	protected OnlineLoadingView secondLoadingView = null;
	
	public DualLoadingControl(ActivityControlHost host, Intent in) {
		super(host, in);
	}
	
	/**
	 * 绑定各个view
	 */
	protected abstract void bindViews();
	
	@Override
	public void onCreateControl(Bundle savedInstanceState) {
		super.onCreateControl(savedInstanceState);
		
		firstLoadingView = (OnlineLoadingView)activity.findViewById(
				idOnlineLoadingView1);
		secondLoadingView = (OnlineLoadingView)activity.findViewById(
				idOnlineLoadingView2);
		// Both views must be found; if either lookup returns null, neither view is initialised and
		// neither gets a retry listener.
		if (firstLoadingView != null && secondLoadingView != null) {
			firstLoadingView.init();
			secondLoadingView.init();
			firstLoadingView.setOnClickListener(new OnlineLoadingView.OnRetryClickedListener() {
				@Override
				public void onRetryClicked() {
					reloadFirst();
				}
			});
			secondLoadingView.setOnClickListener(new OnlineLoadingView.OnRetryClickedListener() {
				@Override
				public void onRetryClicked() {
					bindViews();
				}
			});
		}
	}
	
	@Override
	public void onResumeControl() {
		super.onResumeControl();
	}
	
	/**
	 * Has the same effect as the second view's retry, since both paths end in bindViews.
	 */
	private void reloadFirst() {
		bindViews();
	}

	private static final int idOnlineLoadingView1 = 10000021;
	private static final int idOnlineLoadingView2 = 20000021;
}
