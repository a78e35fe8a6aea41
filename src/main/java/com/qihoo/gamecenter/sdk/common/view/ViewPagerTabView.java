/*
 * Tabs are collected with addTab, laid out by buildTabs and switched with setCurrentTab, which is
 * also what a click on a tab label calls. The layout is vertical: first a strip whose labels share
 * its width equally, then a frame that fills the remaining height and stacks all contents, at most
 * one of them visible. The field current holds the shown index and is -1 until the first
 * selection.
 */
package com.qihoo.gamecenter.sdk.common.view;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/** A row of tab labels over the content of the selected tab. */
public class ViewPagerTabView extends LinearLayout {

	/** A tab: its label and its content. */
	public static class Tab {
		public View tabView;
		public View contentView;

		public Tab(View tabView, View contentView) {
			this.tabView = tabView;
			this.contentView = contentView;
		}
	}

	public interface OnTabChangeListener {
		void onTabSelected(int index, Tab tab);

		void onTabUnselected(int index, Tab tab);
	}

	private final List<Tab> tabs = new ArrayList<Tab>();
	private final OnTabChangeListener listener;
	private final LinearLayout strip;
	private final FrameLayout content;
	private int current = -1;

	public ViewPagerTabView(Activity activity, int id, OnTabChangeListener listener) {
		super(activity);
		setId(id);
		setOrientation(VERTICAL);
		this.listener = listener;
		strip = new LinearLayout(activity);
		addView(strip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		content = new FrameLayout(activity);
		// A height of 0 with weight 1 lets the content frame take all the height the strip leaves.
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
	}

	public void addTab(Tab tab) {
		tabs.add(tab);
	}

	/** Puts the added tabs' labels in the row and their contents, hidden, below it. */
	public void buildTabs() {
		// Clearing both containers first lets buildTabs run again after more addTab calls without
		// adding any view twice.
		strip.removeAllViews();
		content.removeAllViews();
		for (int i = 0; i < tabs.size(); i++) {
			final int index = i;
			Tab tab = tabs.get(i);
			strip.addView(tab.tabView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			tab.tabView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setCurrentTab(index);
				}
			});
			content.addView(tab.contentView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT));
			// Every content starts hidden, and no tab is selected until setCurrentTab is called.
			tab.contentView.setVisibility(View.GONE);
		}
	}

	public void setCurrentTab(int index) {
		// Out-of-range indexes and the tab already shown are ignored, so the listener never gets a
		// repeated selection of the same tab.
		if (index < 0 || index >= tabs.size() || index == current) {
			return;
		}
		// On the first selection current is -1, so nothing is unselected. Going from tab 0 to tab
		// 2, tab 0 is hidden and onTabUnselected(0) fires before tab 2 shows and onTabSelected(2)
		// fires.
		if (current >= 0) {
			Tab old = tabs.get(current);
			old.contentView.setVisibility(View.GONE);
			old.tabView.setSelected(false);
			if (listener != null) {
				listener.onTabUnselected(current, old);
			}
		}
		current = index;
		Tab tab = tabs.get(index);
		tab.contentView.setVisibility(View.VISIBLE);
		tab.tabView.setSelected(true);
		if (listener != null) {
			listener.onTabSelected(index, tab);
		}
	}
}
