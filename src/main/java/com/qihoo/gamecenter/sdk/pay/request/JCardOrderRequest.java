/*
 * Sends a prepaid-card order to order/card. It builds five name/value pairs from the pay intent's
 * access token and order id and the first three values, and wraps the reply in Result.
 */
package com.qihoo.gamecenter.sdk.pay.request;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.async.AsyncCallbacks;
import com.qihoo.gamecenter.sdk.pay.task.PayAsyncTask;

import org.json.JSONObject;

/**
 * Places an order paid with a prepaid card (JCARD, or MOBILE_CARD for a phone card). Values:
 * [0] card number, [1] card password, [2] amount (fen).
 */
public class JCardOrderRequest extends PayAsyncTask<JCardOrderRequest.Result> {

    private final Intent intent;

    public JCardOrderRequest(Context context, AsyncCallbacks.Callback<Result> callback, Intent intent) {
        super(context, callback);
        this.intent = intent;
    }

    @Override
    protected String path() {
        return "order/card";
    }

    @Override
    protected String[] params(String[] values) {
        // Unlike the bank order, no user id, product name or recharge flag is sent.
        return new String[]{"access_token", intent.getStringExtra("access_token"),
                "app_order_id", intent.getStringExtra("app_order_id"),
                "card_no", at(values, 0), "card_pwd", at(values, 1), "amount", at(values, 2)};
    }

    @Override
    protected Result parse(JSONObject json) {
        return new Result(json);
    }

    public static class Result extends OrderResult {

        Result(JSONObject json) {
            super(json);
        }

        /**
         * Absent errno reads as -1, the same default isSuccess uses, so a reply without errno
         * counts as a failure both ways.
         */
        public int getErrorCode() { return json.optInt("errno", -1); }
    }
}
