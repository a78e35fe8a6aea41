/*
 * Login helper. onFirstActivityCreate only forwards to APayment, and login calls login() by
 * reflection on the object that APayment.co creates for IID_APAYMENT_LOGIN.
 */
package com.belsanex.android.ahelper;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.lang.reflect.Method;

public class APaymentLogin {
    public static final long IID_APAYMENT_LOGIN = 81985529214100817L;

    /**
     * 调用 APayment.onFirstActivityCreate(activity, savedInstanceState, gameMainActivity)
     * @param mainActivity
     * @param savedInstanceState
     * @param gameMainActivity
     */
    public static void onFirstActivityCreate(Activity mainActivity, Bundle savedInstanceState, Activity gameMainActivity) {
        APayment.onFirstActivityCreate(mainActivity, savedInstanceState, gameMainActivity);
    }

    /**
     * 用户登录
     *
     * @param context
     * @return
     */
    public static long login(Context context) {
        long userid = 0;
        try {
            Object object = APayment.co(context, IID_APAYMENT_LOGIN);
            Method method = object.getClass().getDeclaredMethod("login");
            // The result stays 0 when APayment is not initialized, when no login method is
            // declared, when the call throws, or when it returns null and unboxing fails.
            userid = (Long) method.invoke(object);
        } catch (Throwable ex) {
        }
        return userid;
    }

}
