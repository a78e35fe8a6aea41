/*
 * A fixed-height list row with a spinner, a message and a retry button, switched among three
 * states by showLoading, showError and showEmpty. It starts in the loading state. Only the error
 * state shows the retry button, whose tap calls the callback if one is set.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.invitefriend;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** The recommended list's only row while it has no friends to show: loading, failed (with retry) or empty. */
public class InviteRcmdFriendsDataLoadingStateView extends LinearLayout {

	public interface LoadingStateCallback {
		void onRetry();
	}

	private final ProgressBar progress;
	private final TextView message;
	private final Button retry;
	private LoadingStateCallback callback;

	public InviteRcmdFriendsDataLoadingStateView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		// AbsListView parameters because the view is added as a list row; the height is a fixed
		// 400 pixels, not dip.
		setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 400));
		progress = new ProgressBar(context);
		addView(progress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		message = new TextView(context);
		message.setTextColor(0xFF666666);
		message.setGravity(Gravity.CENTER);
		addView(message);
		retry = new Button(context);
		retry.setText("重试");
		retry.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (callback != null) {
					callback.onRetry();
				}
			}
		});
		addView(retry, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		showLoading(null);
	}

	public void setCallback(LoadingStateCallback callback) {
		this.callback = callback;
	}

	/**
	 * Null or empty tips fall back to the default loading text.
	 */
	public void showLoading(String tips) {
		show(true, TextUtils.isEmpty(tips) ? "正在加载…" : tips, false);
	}

	public void showError() {
		show(false, "加载失败，请检查网络后重试", true);
	}

	public void showEmpty() {
		show(false, "暂时没有可以邀请的好友", false);
	}

	/**
	 * Example: showError hides the spinner, shows the failure text and shows retry; showEmpty
	 * hides both the spinner and retry.
	 */
	private void show(boolean loading, String text, boolean canRetry) {
		progress.setVisibility(loading ? VISIBLE : GONE);
		message.setText(text);
		retry.setVisibility(canRetry ? VISIBLE : GONE);
	}
}
