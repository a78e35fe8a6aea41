/*
 * Fetches the user's coupons with one async request each time load is called. It shows them as
 * buttons, or shows a single message when the request fails or returns nothing. A row's behaviour
 * depends on the constructor arguments. With a non-null listener, every click goes to the
 * listener. Without one, a click in choose mode returns the coupon and finishes the activity, and
 * in any other mode it does nothing.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.account.AccountState;
import com.qihoo.gamecenter.sdk.common.async.AsyncCallbacks;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.pay.CouponItem;
import com.qihoo.gamecenter.sdk.pay.task.PayAsyncTask;
import com.qihoo.gamecenter.sdk.pay.util.PayCallback;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The user's coupons from the pay server, one row each. Opened for choosing a coupon (function
 * code 1032) a row that applies to the pay amount is chosen: the screen answers result 108 with
 * coupon_id, coupon_amount and coupon_limit. A listener, when given, hears the choice as 65295.
 */
public class QiHooCouponRecordView extends LinearLayout {

    private final Activity activity;
    private final Intent intent;
    private final PayCallback listener;

    public QiHooCouponRecordView(Activity activity, Intent intent, PayCallback listener) {
        super(activity);
        this.activity = activity;
        this.intent = intent;
        this.listener = listener;
        setOrientation(VERTICAL);
    }

    public void load() {
        new PayAsyncTask<ArrayList<CouponItem>>(activity, new AsyncCallbacks.Callback<ArrayList<CouponItem>>() {
            @Override
            public void onResult(int code, String msg, ArrayList<CouponItem> coupons) {
                // Clearing the views first lets load run again without duplicating rows.
                removeAllViews();
                if (code != 0 || coupons == null || coupons.isEmpty()) {
                    TextView empty = new TextView(activity);
                    // A failed request shows the network text even if a list came back. A
                    // successful request with a null or empty list shows the no-coupons text.
                    empty.setText(code != 0 ? "网络环境不通" : "暂无代金券");
                    addView(empty);
                    return;
                }
                for (CouponItem coupon : coupons) {
                    addView(row(coupon));
                }
            }
        }) {
            @Override
            protected String path() {
                return "coupons";
            }

            @Override
            protected String[] params(String[] values) {
                // The pay screen that opened the list hands on its user's token.
                String token = intent.getStringExtra("access_token");
                // The intent's token takes priority; the account's stored token is used only when
                // that extra is missing.
                return new String[]{"qihoo_user_id", AccountState.getQihooUserId(),
                        "access_token", token != null ? token : AccountState.getAccessToken()};
            }

            @Override
            protected ArrayList<CouponItem> parse(JSONObject json) {
                return CouponItem.listFromJson(json);
            }
        }.execute();
    }

    private View row(final CouponItem coupon) {
        Button row = new Button(activity);
        // Amounts are in hundredths of a yuan and use integer division, so the result is
        // truncated. For example, amount 550 and limit 10000 display as 5 and 100.
        row.setText(DisplayUtils.parseLong(coupon.getCouponAmount()) / 100 + "元代金券（满"
                + DisplayUtils.parseLong(coupon.getCouponLimit()) / 100 + "元可用）");
        final boolean selecting = intent.getIntExtra("function_code", 0) == 1032;
        // A coupon applies when pay_amount is at least its limit. For example, pay_amount 5000
        // against limit 10000 gives false.
        final boolean usable = DisplayUtils.parseLong(intent.getStringExtra("pay_amount"))
                >= DisplayUtils.parseLong(coupon.getCouponLimit());
        // A row is disabled only in choose mode, with no listener, when the coupon does not apply.
        // With a listener, every row stays clickable.
        row.setEnabled(listener != null || !selecting || usable);
        row.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCallback(65295, v, coupon);
                } else if (selecting) {
                    Intent data = new Intent();
                    data.putExtra("coupon_id", coupon.getCouponId());
                    data.putExtra("coupon_amount", coupon.getCouponAmount());
                    data.putExtra("coupon_limit", coupon.getCouponLimit());
                    activity.setResult(108, data);
                    activity.finish();
                }
            }
        });
        return row;
    }
}
