package com.qihoo.gamecenter.sdk.pay.request;

import org.json.JSONObject;

/** The order server's reply to an order request: errno 0 is success, with its order id and message. */
public class OrderResult {
    protected final JSONObject json;

    OrderResult(JSONObject json) {
        this.json = json;
    }

    public boolean isSuccess() { return json.optInt("errno", -1) == 0; }
    public String getOrderId() { return json.optString("order_id"); }
    public String getMessage() { return json.optString("errmsg"); }
}
