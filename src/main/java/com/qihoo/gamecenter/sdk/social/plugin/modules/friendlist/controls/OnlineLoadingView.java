/*
 * A full-size frame with a centred spinner that a screen shows while data loads. init or initView
 * builds it once and hides it, and startLoading and stopLoading only toggle its visibility. A tap
 * on the frame calls both retry listeners, the OnRetryClickedListener first and then the
 * OnRetryListener; either may be unset.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.controls;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/** A spinner over the list while it loads; a tap on it retries. Hidden when stopped. */
public class OnlineLoadingView extends FrameLayout {

	public interface OnRetryClickedListener {
		void onRetryClicked();
	}

	public interface OnRetryListener {
		void onRetry();
	}

	private OnRetryClickedListener retryClicked;
	private OnRetryListener retry;

	public OnlineLoadingView(Context context) {
		super(context);
	}

	public void init() {
		initView();
	}

	public void initView() {
		// Guarded by the child count, so repeated init calls add no second spinner or click
		// handler but still hide the view.
		if (getChildCount() == 0) {
			addView(new ProgressBar(getContext()), new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, Gravity.CENTER));
			// super is required because this class overloads setOnClickListener for its own
			// listener types.
			super.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (retryClicked != null) {
						retryClicked.onRetryClicked();
					}
					if (retry != null) {
						retry.onRetry();
					}
				}
			});
		}
		setVisibility(View.GONE);
	}

	public void startLoading() {
		setVisibility(View.VISIBLE);
	}

	public void stopLoading() {
		setVisibility(View.GONE);
	}

	public void setOnClickListener(OnRetryClickedListener listener) {
		retryClicked = listener;
	}

	public void setOnClickListener(OnRetryListener listener) {
		retry = listener;
	}
}
