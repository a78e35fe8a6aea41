/*
 * Places an Alipay order with one async request and, on success, opens the returned pay_url with a
 * view intent. The listener hears exactly one of four outcomes. LOCERROR means the request failed,
 * and ORDER_FAILURE means errno was missing or non-zero. ONGOING carries the order id once the
 * page opens, and FAILURE means no installed app handles the address. The class keeps no state, so
 * each start call is independent.
 */
package com.qihoo.gamecenter.sdk.pay.zfb;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.qihoo.gamecenter.sdk.common.async.AsyncCallbacks;
import com.qihoo.gamecenter.sdk.pay.PayDelegate;
import com.qihoo.gamecenter.sdk.pay.task.PayAsyncTask;

import org.json.JSONObject;

/**
 * Alipay hand-off: places an Alipay order on the pay server and opens its pay address in the
 * Alipay app or the browser (an outside app). The payment's outcome is not known here, so the
 * listener hears ONGOING with the order id, which the result query can follow up.
 */
public class ZfbPayLauncher {

    public void start(final Activity activity, final Intent intent, final PayDelegate.PayListener listener) {
        new PayAsyncTask<JSONObject>(activity, new AsyncCallbacks.Callback<JSONObject>() {
            @Override
            public void onResult(int code, String msg, JSONObject order) {
                if (code != 0) {
                    listener.onResult(PayDelegate.PayResult.LOCERROR, "", msg);
                } else if (order.optInt("errno", -1) != 0) {
                    listener.onResult(PayDelegate.PayResult.ORDER_FAILURE, "", order.optString("errmsg"));
                } else {
                    try {
                        // startActivity throws ActivityNotFoundException when nothing can handle
                        // the address. In that case ONGOING is never sent and the catch reports
                        // FAILURE with the order id.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(order.optString("pay_url"))));
                        listener.onResult(PayDelegate.PayResult.ONGOING, order.optString("order_id"), order.optString("errmsg"));
                    } catch (ActivityNotFoundException e) {
                        listener.onResult(PayDelegate.PayResult.FAILURE, order.optString("order_id"), "no app can pay");
                    }
                }
            }
        }) {
            @Override
            protected String path() {
                return "order/zfb";
            }

            @Override
            protected String[] params(String[] values) {
                // The recharge parameter sends "1" when isRecharge is true, as the recharge form
                // sets it, and "0" otherwise. Unlike the Q-coin order, no user id is sent.
                return new String[]{"access_token", intent.getStringExtra("access_token"),
                        "amount", intent.getStringExtra("pay_amount") != null
                                ? intent.getStringExtra("pay_amount") : intent.getStringExtra("amount"),
                        "product_name", intent.getStringExtra("product_name"),
                        "app_order_id", intent.getStringExtra("app_order_id"),
                        "recharge", intent.getBooleanExtra("isRecharge", false) ? "1" : "0"};
            }

            @Override
            protected JSONObject parse(JSONObject json) {
                return json;
            }
        }.execute();
    }
}
