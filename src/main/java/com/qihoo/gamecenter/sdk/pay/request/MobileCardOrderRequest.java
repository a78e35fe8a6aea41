/*
 * Sends the second step of a quick-pay bank order to order/confirm: the intent's access token plus
 * the order id, SMS code and pay password from values 0 to 2, with the reply wrapped in Result.
 */
package com.qihoo.gamecenter.sdk.pay.request;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.async.AsyncCallbacks;
import com.qihoo.gamecenter.sdk.pay.task.PayAsyncTask;

import org.json.JSONObject;

/**
 * Confirms a quick-pay bank order. Values: [0] order id (the verify token), [1] SMS code,
 * [2] mobile pay password.
 */
public class MobileCardOrderRequest extends PayAsyncTask<MobileCardOrderRequest.Result> {

    private final Intent intent;

    public MobileCardOrderRequest(Context context, Intent intent, AsyncCallbacks.Callback<Result> callback) {
        super(context, callback);
        this.intent = intent;
    }

    @Override
    protected String path() {
        return "order/confirm";
    }

    @Override
    protected String[] params(String[] values) {
        // Only the access token comes from the intent; all order-specific data comes from values.
        return new String[]{"access_token", intent.getStringExtra("access_token"),
                "order_id", at(values, 0), "sms_code", at(values, 1), "pay_pwd", at(values, 2)};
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
         * False when the key is absent, so only an explicit true marks the code or password as
         * wrong.
         */
        public boolean isVerifyIncorrect() { return json.optBoolean("verify_incorrect"); }
    }
}
