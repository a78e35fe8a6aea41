/*
 * Builds a horizontal title bar with three children: a back button, a title that takes all
 * leftover width, and a menu button whose label marks unread system messages. The owning screen
 * passes in click listeners, and the bar forwards each click to them unchanged. refresh runs once
 * at construction, and nothing here listens for new messages, so callers must call refresh again
 * to update the unread mark.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessageManager;

/** The cashier's title bar: back, title and the menu button (marked when messages are unread). */
public class PayHeaderView extends LinearLayout {

    public interface OnHeaderClickListener {
        void onClick(View v);
    }

    private final Button back;
    private final TextView title;
    private final Button menu;

    public PayHeaderView(Activity activity, Intent intent) {
        super(activity);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight(DisplayUtils.dipToPx(activity, 45));
        back = new Button(activity);
        back.setText("返回");
        title = new TextView(activity);
        title.setGravity(Gravity.CENTER);
        menu = new Button(activity);
        addView(back);
        // Width 0 with weight 1 lets the title fill whatever space the two buttons leave, which
        // keeps the buttons at the edges.
        addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(menu);
        refresh();
    }

    public void setTitleTxt(String text) {
        title.setText(text);
    }

    /**
     * Each call replaces the previous listener, and the listener is called without a null check,
     * so it must not be null.
     */
    public void setBackBtn(final OnHeaderClickListener listener) {
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
            }
        });
    }

    public void setMenuBtn(final OnHeaderClickListener listener) {
        menu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
            }
        });
    }

    public void refresh() {
        // The unread state is read synchronously on each call, and the dot appended to the label
        // is its only sign in the bar.
        boolean unread = SystemMessageManager.getInstance(getContext()).hasUnreadMessage();
        menu.setText(unread ? "菜单•" : "菜单");
    }
}
