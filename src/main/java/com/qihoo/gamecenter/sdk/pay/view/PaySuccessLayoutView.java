/*
 * Shows the page after a payment: a title, a detail line with the order number (and optionally the
 * product and amount), and a back button. Call order matters. setChangeUi must run before
 * setContentInfo so the number is shown and reported, and setOnPayListener must also run first for
 * the listener to hear it. onBackClick sends the host a code derived from the last setContentInfo
 * call, then finishes the activity.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.pay.PayParams;
import com.qihoo.gamecenter.sdk.pay.component.APayWidget;
import com.qihoo.gamecenter.sdk.pay.request.PayResultQuery;
import com.qihoo.gamecenter.sdk.pay.util.PayCallback;
import com.qihoo.gamecenter.sdk.pay.util.PayIntentUtil;

/**
 * The result page after a payment: paid or still processing, the order number and, for an order
 * that was queried, its amount. Back reports the result to the game and closes the screen; the
 * listener hears the order id (65293) when the page shows it.
 */
public class PaySuccessLayoutView extends APayWidget {

    private final Activity activity;
    private final LinearLayout column;
    private final TextView title;
    private final TextView detail;
    private PayCallback listener;
    private String orderId = "";
    private boolean pending;

    public PaySuccessLayoutView(Activity activity, Intent intent, PayParams payType) {
        super(activity);
        this.activity = activity;
        column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = DisplayUtils.dipToPx(activity, 20);
        column.setPadding(pad, pad, pad, pad);
        title = new TextView(activity);
        detail = new TextView(activity);
        Button back = new Button(activity);
        back.setText("返回游戏");
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClick(v);
            }
        });
        column.addView(title);
        column.addView(detail);
        column.addView(back);
        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setBackgroundColor(0xFFFFFFFF);
    }

    @Override
    public void initView(int mode) {
        // Mode 65282 widens the side padding to 80dp; any other mode uses 20dp, as the constructor
        // does. Top and bottom keep their 20dp.
        int side = DisplayUtils.dipToPx(getContext(), mode == 65282 ? 80 : 20);
        column.setPadding(side, column.getPaddingTop(), side, column.getPaddingBottom());
    }

    /** Reads the order number (extra commitorderid). */
    public void setChangeUi(Intent intent, PayParams payType) {
        // When the extra is absent, orderId becomes null. TextUtils.isEmpty treats null like an
        // empty string, so the page shows no number and the listener is not called.
        orderId = intent.getStringExtra("commitorderid");
    }

    public void setContentInfo(PayResultQuery.PayResultItem item, boolean showGoods, boolean pending) {
        this.pending = pending;
        title.setText(pending ? "订单已提交，正在处理" : "支付成功");
        // For example, orderId A1 with a queried item and showGoods true gives the number line
        // followed by a second line holding the product name and amount.
        StringBuilder text = new StringBuilder("订单号：").append(TextUtils.isEmpty(orderId) ? "" : orderId);
        if (item != null && showGoods) {
            text.append("\n").append(item.getProductName()).append(" ").append(item.getAmount());
        }
        detail.setText(text);
        // The listener fires on every setContentInfo call with a non-empty order id, so calling it
        // twice reports the same id twice.
        if (listener != null && !TextUtils.isEmpty(orderId)) {
            listener.onCallback(65293, this, orderId);
        }
    }

    public void setOnPayListener(PayCallback listener) {
        this.listener = listener;
    }

    public void onBackClick(View v) {
        // Only hosts that implement ActivityControlHost receive the result, but the activity is
        // finished either way. Pending gives -2 and paid gives 0, so a click before any
        // setContentInfo call reports 0.
        if (activity instanceof ActivityControlHost) {
            ((ActivityControlHost) activity).execCallback(PayIntentUtil.buildResult(pending ? -2 : 0));
        }
        activity.finish();
    }
}
