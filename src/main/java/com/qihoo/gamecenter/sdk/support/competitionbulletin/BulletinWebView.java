/*
 * A WebViewEx that passes each scroll offset change, after the base handling, to one optional
 * listener; BulletinDetailWindow uses it to slide its bottom bar.
 */
package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.web.view.WebViewEx;

public class BulletinWebView extends WebViewEx  {
	
	public interface ScrollListener {
		void onScrolled(int l, int t, int oldl, int oldt);
	}

	private ScrollListener scrollListener;
	
	public BulletinWebView(Context context) {
		super(context);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollListener != null) {
			scrollListener.onScrolled(l, t, oldl, oldt);
		}
	}
	
	public void setScrollListener(ScrollListener l) {
		scrollListener = l;
	}
}
