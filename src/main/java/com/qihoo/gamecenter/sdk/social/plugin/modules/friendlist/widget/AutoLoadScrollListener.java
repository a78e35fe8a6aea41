/*
 * A scroll listener for a list backed by the given adapter. It calls onLoadMore once scrolling
 * stops with the last row visible; subclasses do the loading.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.widget;

import android.widget.AbsListView;
import android.widget.BaseAdapter;

/** Asks for more rows when the list has been scrolled to its last row. */
public abstract class AutoLoadScrollListener implements AbsListView.OnScrollListener {
	private final BaseAdapter adapter;

	public AutoLoadScrollListener(BaseAdapter adapter) {
		this.adapter = adapter;
	}

	protected abstract void onLoadMore();

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The view's count includes header and footer rows, so the adapter's own count prevents a
		// load on an empty list. Checking only at idle fires once per stop, not on every scroll
		// frame.
		if (scrollState == SCROLL_STATE_IDLE && adapter.getCount() > 0
				&& view.getLastVisiblePosition() >= view.getCount() - 1) {
			onLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
