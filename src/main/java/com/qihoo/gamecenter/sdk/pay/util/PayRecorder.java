package com.qihoo.gamecenter.sdk.pay.util;

import android.content.Context;
import android.content.SharedPreferences;

/** Remembers the pay module's last choices and the user of the last order (a preferences file). */
public final class PayRecorder {

    private static final String PREFS = "qihoo_pay_record";

    private PayRecorder() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void saveLastPayType(Context context, String payType) {
        prefs(context).edit().putString("last_pay_type", payType).apply();
    }

    public static void saveUserId(Context context, String userId) {
        prefs(context).edit().putString("user_id", userId).apply();
    }

    public static void saveAccessToken(Context context, String token) {
        prefs(context).edit().putString("access_token", token).apply();
    }

    /** Records the amount (fen) of the last payment. */
    public static void record(Context context, String amount) {
        prefs(context).edit().putString("last_pay_amount", amount).apply();
    }
}
