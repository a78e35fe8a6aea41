package com.qihoo.gamecenter.sdk.pay;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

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

    /** The coupons of a pay-server reply ({"coupons": [...]}); empty for none or no reply. */
    public static ArrayList<CouponItem> listFromJson(JSONObject json) {
        ArrayList<CouponItem> list = new ArrayList<CouponItem>();
        JSONArray array = json == null ? null : json.optJSONArray("coupons");
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(fromJson(array.optJSONObject(i)));
        }
        return list;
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
