package com.qihoo.gamecenter.sdk.pay;

import android.content.Intent;

/**
 * The order that waits while the user recharges platform coins: the floater stores it
 * (TemporaryOrder.commit) before it opens the recharge, and the cashier and the recharge window
 * read and clear it (Holder).
 */
public class PayOrderBuilder {

    private final Intent order;

    private PayOrderBuilder(Intent intent) {
        this.order = new Intent(intent);
    }

    public static final class Holder {
        private static PayOrderBuilder pending;

        public static PayOrderBuilder get() {
            return pending;
        }

        public static void clear() {
            pending = null;
        }
    }

    /** Stores the order of the given intent as the pending one. */
    public static class TemporaryOrder {
        private final Intent intent;

        public TemporaryOrder(Intent intent) {
            this.intent = intent;
        }

        public void commit() {
            Holder.pending = new PayOrderBuilder(intent);
        }
    }

    private String get(String key) {
        return order.getStringExtra(key);
    }

    public boolean getScreenOrientation() {
        return order.getBooleanExtra("screen_orientation", true);
    }

    public String getAccessToken() { return get("access_token"); }
    public String getQihooUserId() { return get("qihoo_user_id"); }
    public String getPayAmount() { return get("amount"); }
    public String getCouponAmount() { return get("coupon_amount"); }
    public String getCouponId() { return get("coupon_id"); }
    public String getRate() { return get("rate"); }
    public String getProductName() { return get("product_name"); }
    public String getProductId() { return get("product_id"); }
    public String getNotifyUri() { return get("notify_uri"); }
    public String getAppName() { return get("app_name"); }
    public String getAppUserName() { return get("app_user_name"); }
    public String getAppUserId() { return get("app_user_id"); }
    public String getAppExt1() { return get("app_ext_1"); }
    public String getAppExt2() { return get("app_ext_2"); }
    public String getAppOrderId() { return get("app_order_id"); }
}
