/*
 * Sends a bank quick-pay order to order/bank through PayAsyncTask. params joins the pay intent's
 * account and order fields with chosen slots of the values array. parse wraps the reply in Result,
 * which adds the quick-pay steps the server asks for to OrderResult's success, order id and
 * message.
 */
package com.qihoo.gamecenter.sdk.pay.request;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.async.AsyncCallbacks;
import com.qihoo.gamecenter.sdk.pay.task.PayAsyncTask;

import org.json.JSONObject;

/**
 * Places an order paid with a bound bank card (quick pay). Values: [0] bind id, [1] card number,
 * [4] mobile, [5] amount (fen), [9] card type, [10] bank code, [13] coupon id, [14] coupon amount;
 * the game's order fields come from the pay intent.
 */
public class BankCardOrderRequest extends PayAsyncTask<BankCardOrderRequest.Result> {

    /**
     * Sent as "recharge" with "1" for true and "0" for false.
     */
    private final boolean isRecharge;
    private final Intent intent;

    public BankCardOrderRequest(Context context, boolean isRecharge, AsyncCallbacks.Callback<Result> callback, Intent intent) {
        super(context, callback);
        this.isRecharge = isRecharge;
        this.intent = intent;
    }

    @Override
    protected String path() {
        return "order/bank";
    }

    @Override
    protected String[] params(String[] values) {
        // Only slots 0, 1, 4, 5, 9, 10, 13 and 14 of values are read; the slots in between are
        // skipped.
        return new String[]{
                "access_token", intent.getStringExtra("access_token"),
                "qihoo_user_id", intent.getStringExtra("qihoo_user_id"),
                "app_order_id", intent.getStringExtra("app_order_id"),
                "product_name", intent.getStringExtra("product_name"),
                "recharge", isRecharge ? "1" : "0",
                "bind_id", at(values, 0), "card_no", at(values, 1), "mobile", at(values, 4), "amount", at(values, 5),
                "card_type", at(values, 9), "bank_code", at(values, 10), "coupon_id", at(values, 13), "coupon_amount", at(values, 14)};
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
         * These flags read need_pay_pwd, need_sms_code, need_confirm and sms_sent; an absent key
         * reads as false.
         */
        public boolean hasPayPwd() { return json.optBoolean("need_pay_pwd"); }
        public boolean hasSmsCode() { return json.optBoolean("need_sms_code"); }
        public boolean isConfirmNeeded() { return json.optBoolean("need_confirm"); }
        public boolean hasSendSms() { return json.optBoolean("sms_sent"); }
        public String getChannelType() { return json.optString("channel_type"); }
        /**
         * Without the keys the interval defaults to 60 and the code length to 6.
         */
        public int getInterval() { return json.optInt("interval", 60); }
        public int getSmsCodeLength() { return json.optInt("sms_code_len", 6); }
    }
}
