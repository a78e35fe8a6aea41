/*
 * A list footer with two states. Loading shows a spinner and the loading tip; failed hides the
 * spinner and shows a tap-to-refresh prompt. It starts in loading, and the owner switches states
 * with showLoading and showLoadFailed. A tap reaches the callback only in the failed state, so
 * taps while a page loads are ignored.
 */
package com.qihoo.gamecenter.sdk.support.component;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.res.ResourceLookup;

/**
 * A list footer: a spinner while the next page loads, or a retry link after a failed load, whose
 * tap asks the callback for the page again.
 */
public class ListLoadingFooterView extends LinearLayout {

	public interface Callback {
		void onLoadMore();
	}

	private final ProgressBar progressBar;
	private final TextView textView;
	private Callback callback;
	private boolean failed = false;

	public ListLoadingFooterView(Context context, int width, int height) {
		super(context);
		// AbsListView.LayoutParams let the view be added straight to a ListView as a footer.
		setLayoutParams(new AbsListView.LayoutParams(width, height));
		setGravity(Gravity.CENTER);
		progressBar = new ProgressBar(context);
		// The spinner is a square half the footer height, for example 40 px for an 80 px footer.
		addView(progressBar, new LayoutParams(height / 2, height / 2));
		textView = new TextView(context);
		textView.setTextColor(0xFF333333);
		addView(textView);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no callback set, even a tap in the failed state does nothing.
				if (failed && callback != null) {
					callback.onLoadMore();
				}
			}
		});
		showLoading();
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	public void showLoading() {
		failed = false;
		progressBar.setVisibility(VISIBLE);
		textView.setText(ResourceLookup.getString(ResourceLookup.StringIds.loading_tip));
	}

	public void showLoadFailed() {
		// Taps call the callback only while this flag is set; showLoading clears it again.
		failed = true;
		progressBar.setVisibility(GONE);
		textView.setText("点击此处刷新");
	}
}
