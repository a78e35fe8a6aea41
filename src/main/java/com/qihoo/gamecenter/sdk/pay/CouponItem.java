package com.qihoo.gamecenter.sdk.pay;

import org.json.JSONObject;

/** A coupon of the user: its id, its value and the smallest order it applies to (fen). */
public class CouponItem {

    private final String couponId;
    private final String couponAmount;
    private final String couponLimit;

    public CouponItem(String couponId, String couponAmount, String couponLimit) {
        this.couponId = couponId;
        this.couponAmount = couponAmount;
        this.couponLimit = couponLimit;
    }

    public static CouponItem fromJson(JSONObject json) {
        return new CouponItem(json.optString("coupon_id"), json.optString("coupon_amount"),
                json.optString("coupon_limit"));
    }

    public String getCouponId() {
        return couponId;
    }

    public String getCouponAmount() {
        return couponAmount;
    }

    public String getCouponLimit() {
        return couponLimit;
    }
}
