package com.qihoo.gamecenter.sdk.pay.request;

import org.json.JSONObject;

/** The pay server's answer about one order. */
public final class PayResultQuery {

    private PayResultQuery() {
    }

    /** What the result pages show of a queried order. */
    public static class PayResultItem {
        private final JSONObject json;

        public PayResultItem(JSONObject json) {
            this.json = json;
        }

        public String getOrderId() { return json.optString("order_id"); }
        public String getAmount() { return json.optString("amount"); }
        public String getProductName() { return json.optString("product_name"); }
    }
}
