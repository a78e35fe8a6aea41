/*
 * Wraps the APayment lifecycle calls and a payment object obtained with APayment.co for
 * IID_APAYMENT_UNITY. Every method catches every Throwable and falls back to a fixed default. pay,
 * isPaid, setPaid, getPayingResult and getUserId look up methods with the same names on a new
 * object at each call. Failures give false from isPaid, "0" from getPayingResult and 0 from
 * getUserId.
 */
package com.belsanex.android.ahelper;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.lang.reflect.Method;

public class APaymentUnity {

    public static final long IID_APAYMENT_UNITY = 81985529214100806L;

    public static void onFirstActivityCreate(Activity mainActivity, Bundle savedInstanceState, Activity gameMainActivity) {
        APayment.onFirstActivityCreate(mainActivity, savedInstanceState, gameMainActivity);
    }

    public static void onInit(Context context) {
        try {
            // APayment.onInit only starts the background task, so exceptions thrown later during
            // initialization are not caught here.
            APayment.onInit(context);
        } catch (Throwable ex) {
        }
    }

    public static void onExit(Context context) {
        try {
            // APayment.onExit logs and returns when not initialized, so this catch covers only
            // failures in creating the service or inside its onExit.
            APayment.onExit(context);
        } catch (Throwable ex) {
        }
    }

    public static void pay(Context context, final String orderId, final String billingId, final String productName, final String price, final String notifyUrl) {
        try {
            Object object = getObject(context);
            Method method = object.getClass().getDeclaredMethod("pay", Context.class, String.class, String.class, String.class, String.class, String.class);
            method.invoke(object, context, orderId, billingId, productName, price, notifyUrl);
        } catch (Throwable ex) {
        }
    }

    public static boolean isPaid(Context context, String orderId) {
        boolean paid = false;
        try {
            Object object = getObject(context);
            Method method = object.getClass().getDeclaredMethod("isPaid", Context.class, String.class);
            paid = (Boolean) method.invoke(object, context, orderId);
        } catch (Throwable ex) {
        }
        return paid;
    }

    public static void setPaid(Context context, String orderId, boolean paid) {
        try {
            Object object = getObject(context);
            // The lookup asks for a Boolean parameter, so the target must declare its third
            // parameter as Boolean for it to match. invoke boxes the primitive paid argument.
            Method method = object.getClass().getDeclaredMethod("setPaid", Context.class, String.class, Boolean.class);
            method.invoke(object, context, orderId, paid);
        } catch (Throwable ex) {
        }
    }

    /**
     * 支付结果
     *
     * @param context
     * @param orderId
     * @return 出错时返回 "0"
     */
    public static String getPayingResult(Context context, String orderId) {
        // "0" is returned when the object is missing or the call throws. If the target itself
        // returns null, null is returned.
        String result = new String("0");
        try {
            Object object = getObject(context);
            Method method = object.getClass().getDeclaredMethod("getPayingResult", Context.class, String.class);
            result = (String) method.invoke(object, context, orderId);
        } catch (Throwable ex) {
        }
        return result;
    }


    /**
     * 获取用户登录标识
     */
    public static long getUserId(Context context) {
        long userid = 0;
        try {
            Object object = getObject(context);
            Method method = object.getClass().getDeclaredMethod("getUserId");
            // Unboxing a null result throws, and the catch then leaves userid at 0.
            userid = (Long) method.invoke(object);
        } catch (Throwable ex) {
        }
        return userid;
    }

    public static Object getObject(Context context) {
        return APayment.co(context, IID_APAYMENT_UNITY);
    }
}
