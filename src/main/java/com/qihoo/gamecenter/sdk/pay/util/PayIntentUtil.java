package com.qihoo.gamecenter.sdk.pay.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

/** Intents and results of the pay screens. */
public final class PayIntentUtil {

    private static final String CONTAINER = "com.qihoo.gamecenter.sdk.activity.ContainerActivity";

    private PayIntentUtil() {
    }

    /** The pay intent with the recharge flag set, for the next pay step. */
    public static Intent build(Context context, Intent intent, boolean isRecharge) {
        Intent payIntent = new Intent(intent);
        payIntent.putExtra("isRecharge", isRecharge);
        return payIntent;
    }

    public static boolean isFromSdkCall(Intent intent) {
        return intent != null && intent.getBooleanExtra("is_in_sdk_call", false);
    }

    /**
     * The pay result that goes back to the game: 0 paid, -2 still processing, -1 closed without a
     * result, 4010201 token invalid, 4009911 QT invalid, other codes failed.
     */
    public static String buildResult(int code) {
        String msg;
        switch (code) {
            case 0: msg = "success"; break;
            case -1: msg = "cancel"; break;
            case -2: msg = "ongoing"; break;
            case 4010201: msg = "access token invalid"; break;
            case 4009911: msg = "qt invalid"; break;
            default: msg = "failed"; break;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("error_code", code);
            json.put("error_msg", msg);
        } catch (JSONException e) {
            // put with a String key never fails
        }
        return json.toString();
    }

    private static Intent sdkScreen(Activity activity, Intent intent, int code) {
        Intent next = new Intent();
        next.setClassName(activity, CONTAINER);
        next.putExtra("function_code", code);
        next.putExtra("is_in_sdk_call", true);
        next.putExtra("screen_orientation", intent.getBooleanExtra("screen_orientation", true));
        next.putExtra("access_token", intent.getStringExtra("access_token"));
        next.putExtra("qihoo_user_id", intent.getStringExtra("qihoo_user_id"));
        return next;
    }

    /** Opens customer service (2049) on its tab: "2" when there are unread messages. */
    public static void openCustomerService(Activity activity, Intent intent, String tab) {
        Intent next = sdkScreen(activity, intent, 2049);
        next.putExtra("custom_service_default_tab", Integer.parseInt(tab));
        activity.startActivityForResult(next, 107);
    }

    /** Opens a cashier menu item: "coupon" the coupons (1031), "wallet" the wallet (1030). */
    public static void openMenuItem(Activity activity, Intent intent, String code) {
        int functionCode = "coupon".equalsIgnoreCase(code) ? 1031 : "wallet".equalsIgnoreCase(code) ? 1030 : 0;
        if (functionCode != 0) {
            activity.startActivity(sdkScreen(activity, intent, functionCode));
        }
    }

    /** Opens the coupon selection (1032); it answers with result code 108. */
    public static void startCouponActivity(Activity activity, Intent intent) {
        Intent next = sdkScreen(activity, intent, 1032);
        next.putExtra("coupon_id", intent.getStringExtra("coupon_id"));
        next.putExtra("pay_amount", intent.getStringExtra("pay_amount"));
        activity.startActivityForResult(next, 108);
    }
}
