/*
 * Creates a recharge order on order/create with an anonymous PayAsyncTask and reports it through a
 * PayCallback. start builds the pairs from the intent. parse keeps order_id only when errno is 0,
 * and the callback turns the task code and id into 65313 or 65314.
 */
package com.qihoo.gamecenter.sdk.pay.request;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.async.AsyncCallbacks;
import com.qihoo.gamecenter.sdk.pay.task.PayAsyncTask;
import com.qihoo.gamecenter.sdk.pay.util.PayCallback;

import org.json.JSONObject;

/**
 * Creates a recharge order for the pay intent. The listener gets 65313 with the order id, or
 * 65314 when no order was made.
 */
public class OrderRequestTask {

    private final Activity activity;
    private final Intent intent;
    /**
     * Must be set before the result arrives; if it is null then, the result is dropped.
     */
    private PayCallback listener;

    public OrderRequestTask(Activity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    public void setListener(PayCallback listener) {
        this.listener = listener;
    }

    public void start() {
        new PayAsyncTask<String>(activity, new AsyncCallbacks.Callback<String>() {
            @Override
            public void onResult(int code, String msg, String orderId) {
                if (listener == null) {
                    return;
                }
                // Both are needed: for example, errno 5 makes parse return null, so 65314 goes out
                // with the task's message even when code is 0.
                if (code == 0 && !TextUtils.isEmpty(orderId)) {
                    listener.onCallback(65313, null, orderId);
                } else {
                    listener.onCallback(65314, null, msg);
                }
            }
        }) {
            @Override
            protected String path() {
                return "order/create";
            }

            @Override
            protected String[] params(String[] values) {
                // amount is sent as the intent's string extra, unchanged.
                return new String[]{"access_token", intent.getStringExtra("access_token"),
                        "qihoo_user_id", intent.getStringExtra("qihoo_user_id"),
                        "amount", intent.getStringExtra("amount"),
                        "product_name", intent.getStringExtra("product_name"),
                        "app_order_id", intent.getStringExtra("app_order_id")};
            }

            @Override
            protected String parse(JSONObject json) {
                return json.optInt("errno", -1) == 0 ? json.optString("order_id") : null;
            }
        }.execute();
    }
}
