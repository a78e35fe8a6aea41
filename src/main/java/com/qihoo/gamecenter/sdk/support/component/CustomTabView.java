/*
 * Builds a vertical tab control: a 48dp bar of equal-width tab buttons on top, and below it a
 * frame that stacks every tab's content with only the selected one visible. setTabs creates the
 * buttons, stacks the contents and selects a default tab; tapping a button goes through the same
 * select path. select pauses and hides the old content, recolors every button and swaps its icon,
 * then shows and resumes the new content. So across a switch the old content gets onPause before
 * the new one gets onResume.
 */
package com.qihoo.gamecenter.sdk.support.component;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;

/**
 * Tabs: a row of tab buttons (title over its icon; icons[0] normal, icons[1] selected) above the
 * selected tab's content. The content left is paused, the content shown is resumed.
 */
public class CustomTabView extends LinearLayout {

    /** A tab's content view. */
    public abstract static class TabContent extends FrameLayout {
        /**
         * The base for tab contents. onPause and onResume do nothing unless overridden, and select
         * calls them on tab switches.
         */
        public TabContent(Context context) {
            super(context);
        }

        public void onPause() {
        }

        public void onResume() {
        }
    }

    /**
     * An inner, non-static class, so it is created through a CustomTabView instance. icons must
     * hold at least two drawable ids, the normal one at 0 and the selected one at 1. button is
     * filled in by setTabs.
     */
    public class Tab {
        public String title;
        public int[] icons;
        public TabContent content;
        private TextView button;
    }

    private final LinearLayout tabBar;
    private final FrameLayout contentFrame;
    private Tab[] tabs = new Tab[0];
    /**
     * The selected tab; null until setTabs first selects one.
     */
    private Tab current;

    public CustomTabView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        tabBar = new LinearLayout(context);
        tabBar.setBackgroundColor(0xFFE6E6E6);
        addView(tabBar, new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.dipToPx(context, 48)));
        contentFrame = new FrameLayout(context);
        // A height of 0 with weight 1 gives the content frame all the height left under the tab
        // bar.
        addView(contentFrame, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
    }

    public void setTabs(Tab[] tabs, int defaultIndex) {
        this.tabs = tabs;
        tabBar.removeAllViews();
        contentFrame.removeAllViews();
        for (final Tab tab : tabs) {
            tab.button = new TextView(getContext());
            tab.button.setText(tab.title);
            tab.button.setGravity(Gravity.CENTER);
            tab.button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(tab);
                }
            });
            tabBar.addView(tab.button, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
            // Every content is added hidden; select then makes the chosen one visible.
            tab.content.setVisibility(GONE);
            contentFrame.addView(tab.content, new FrameLayout.LayoutParams(-1, -1));
        }
        // tabs must not be empty. An out-of-range default falls back to the first tab: with three
        // tabs, a defaultIndex of 5 or -1 selects tabs[0].
        select(tabs[defaultIndex >= 0 && defaultIndex < tabs.length ? defaultIndex : 0]);
    }

    public Tab getCurrentTab() {
        return current;
    }

    private void select(Tab tab) {
        // Selecting the tab already shown does nothing, so its content does not get a second
        // onResume.
        if (current == tab) {
            return;
        }
        if (current != null) {
            current.content.onPause();
            current.content.setVisibility(GONE);
        }
        current = tab;
        PayResources resources = PayResources.getInstance(getContext());
        // Every button is restyled, not only the two that changed, so the whole bar matches the
        // selection right after setTabs.
        for (Tab t : tabs) {
            boolean selected = t == tab;
            t.button.setTextColor(selected ? 0xFF2B4F86 : Color.DKGRAY);
            t.button.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
                    resources.getDrawable(t.icons[selected ? 1 : 0]));
        }
        tab.content.setVisibility(VISIBLE);
        tab.content.onResume();
    }
}
