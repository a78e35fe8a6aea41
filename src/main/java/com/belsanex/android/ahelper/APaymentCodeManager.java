/*
 * Hands an APaymentCodeListener to the object that APayment.co creates, calling its
 * setListener(Object) method by reflection. Before initialization co returns null, so the call
 * fails and a stack trace is printed instead of the listener being registered.
 */
package com.belsanex.android.ahelper;

import android.content.Context;

import java.lang.reflect.Method;

/**
 *
 * 动态计费 服务类
 */
public class APaymentCodeManager {

    public static final long IID_APAYMENT_CODE_LISTENER = 81985529214100818L;

    /**
     * 设置支付结果代码接收器回调
     * @param context
     * @param listener
     */
    public static void setCodeListener(Context context, APaymentCodeListener listener) {
        try {
            Object object = APayment.co(context, IID_APAYMENT_CODE_LISTENER);
            Method method = object.getClass().getDeclaredMethod("setListener", Object.class);
            method.invoke(object, listener);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }
}
