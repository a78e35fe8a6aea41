/*
 * Covers the screen with a dimmed overlay that stays hidden until show. show rebuilds the buttons
 * each time and reads the unread-message state then, so the service dot shows the state at
 * opening. A tap on the backdrop or on any item dismisses the menu, and each dismiss calls the
 * close listener.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessageManager;

/**
 * The cashier's menu over the screen: customer service, pay password, coupons, wallet, cancel.
 * A tap reports the item's code (and 1 when the service item shows unread messages) and closes
 * the menu.
 */
public class PopupMenuView extends FrameLayout {

    public interface OnItemClickListener {
        void onItemClick(String code, int dot);
    }

    public interface OnCloseListener {
        void onClose();
    }

    private static final String[][] ITEMS = {{"service", "客服"}, {"paypwd", "支付密码"},
            {"coupon", "代金券"}, {"wallet", "钱包"}, {"cancel", "取消"}};

    private final LinearLayout list;
    private OnItemClickListener itemListener;
    private OnCloseListener closeListener;

    public PopupMenuView(Activity activity, Intent intent, boolean landscape) {
        super(activity);
        // The high byte 0x80 makes the black backdrop half transparent.
        setBackgroundColor(0x80000000);
        setVisibility(GONE);
        list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(0xFFFFFFFF);
        addView(list, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.RIGHT));
        // Taps on the dimmed area around the list close the menu.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemListener = listener;
    }

    public void setOnCloseListener(OnCloseListener listener) {
        closeListener = listener;
    }

    public void show() {
        // Cleared so that repeated show calls do not stack duplicate buttons.
        list.removeAllViews();
        // Read once per show and captured by the click handlers, so a later change of the unread
        // state is not seen until the next show.
        final int dot = SystemMessageManager.getInstance(getContext()).hasUnreadMessage() ? 1 : 0;
        for (final String[] item : ITEMS) {
            Button b = new Button(getContext());
            b.setText("service".equals(item[0]) && dot > 0 ? item[1] + "•" : item[1]);
            b.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // dismiss runs first, so onClose is heard before onItemClick.
                    dismiss();
                    if (itemListener != null) {
                        // Only the service item passes the dot; every other item passes 0.
                        itemListener.onItemClick(item[0], "service".equals(item[0]) ? dot : 0);
                    }
                }
            });
            list.addView(b);
        }
        setVisibility(VISIBLE);
    }

    public void dismiss() {
        // The visibility is not checked first, so a dismiss on a menu that is already hidden still
        // calls onClose.
        setVisibility(GONE);
        if (closeListener != null) {
            closeListener.onClose();
        }
    }
}
