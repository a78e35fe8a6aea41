/*
 * Starts a platform-coin payment in two steps. One async request creates the order, then the
 * returned token and seckey are handed to the Q-coin activity, started for result. Failures before
 * that step go to the listener: a failed request as LOCERROR with its message, and a server errno
 * other than 0 as ORDER_FAILURE with errmsg. Once the activity starts, this class does not call
 * the listener again.
 */
package com.qihoo.gamecenter.sdk.pay.web;

import android.app.Activity;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.async.AsyncCallbacks;
import com.qihoo.gamecenter.sdk.pay.PayDelegate;
import com.qihoo.gamecenter.sdk.pay.task.PayAsyncTask;

import org.json.JSONObject;

/**
 * Pays with platform coins: asks the pay server for a Q-coin order (its token and key) and opens
 * the Q-coin pay page on it (QcoinActivity, PayAct) for result, request code 2. The page's result
 * reaches the pay screen's onActivityResult (PayFloater: 100 paid, anything else not).
 */
public class PayWebLauncher {

    /**
     * The host's onActivityResult must match this request code to recognise the Q-coin page's
     * return.
     */
    public static final int REQUEST_QCOIN_PAY = 2;

    private final Activity activity;
    private final Intent intent;
    private final PayDelegate.PayListener listener;

    public PayWebLauncher(Activity activity, Intent intent, PayDelegate.PayListener listener) {
        this.activity = activity;
        this.intent = intent;
        this.listener = listener;
    }

    public void start() {
        new PayAsyncTask<JSONObject>(activity, new AsyncCallbacks.Callback<JSONObject>() {
            @Override
            public void onResult(int code, String msg, JSONObject order) {
                if (code != 0) {
                    listener.onResult(PayDelegate.PayResult.LOCERROR, "", msg);
                } else if (order.optInt("errno", -1) != 0) {
                    listener.onResult(PayDelegate.PayResult.ORDER_FAILURE, "", order.optString("errmsg"));
                } else {
                    Intent pay = new Intent();
                    pay.setClassName(activity, "com.zentero.qcoinpay.QcoinActivity");
                    pay.putExtra("pagetype", "com.zentero.qcoinpay.main.PayAct");
                    pay.putExtra("token", order.optString("token"));
                    pay.putExtra("seckey", order.optString("seckey"));
                    activity.startActivityForResult(pay, REQUEST_QCOIN_PAY);
                }
            }
        }) {
            @Override
            protected String path() {
                return "order/qcoin";
            }

            @Override
            protected String[] params(String[] values) {
                // The amount uses pay_amount when that extra is present and falls back to the
                // amount extra otherwise, so a recharge intent that carries only amount still
                // sends a value.
                return new String[]{"access_token", intent.getStringExtra("access_token"),
                        "qihoo_user_id", intent.getStringExtra("qihoo_user_id"),
                        "amount", intent.getStringExtra("pay_amount") != null
                                ? intent.getStringExtra("pay_amount") : intent.getStringExtra("amount"),
                        "product_name", intent.getStringExtra("product_name"),
                        "app_order_id", intent.getStringExtra("app_order_id"),
                        "coupon_id", intent.getStringExtra("coupon_id")};
            }

            @Override
            protected JSONObject parse(JSONObject json) {
                // The raw response is passed through unchanged; the callback reads errno, token
                // and seckey itself.
                return json;
            }
        }.execute();
    }
}
