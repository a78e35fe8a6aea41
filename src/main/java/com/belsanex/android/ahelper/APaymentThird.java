/*
 * Starts third-party payments through the object that APayment.co creates, calling its
 * six-argument pay method by reflection. Both overloads call the same target method. They differ
 * only in the extra string and int they pass: "" with 2, or the caller's extra with 1. The Boolean
 * result is returned, and it is false on any failure, including before initialization. getObject
 * goes straight to AIdleServiceLoader and skips the isInit check.
 */
package com.belsanex.android.ahelper;

import android.content.Context;
import android.os.Handler;

import com.belsanex.sdk.core.loader.AIdleServiceLoader;
import com.belsanex.sdk.core.payment.IPaymentResultListener;

import java.lang.reflect.Method;

/**
 * 第三方服务类
 *
 */
public class APaymentThird {

    public static final long IID_PAYMENT_THIRD = 81985529214100816L;

    public static Object getObject(Context context) {
        return AIdleServiceLoader.getInstance(context).getService().createObject(IID_PAYMENT_THIRD);
    }

    /**
     * 第三方的支付
     *
     * @param context       上下文
     * @param id            计费点
     * @param listener      result回调
     */
    public static boolean pay(Context context, String id, IPaymentResultListener listener, Handler handler) {
        boolean initSuccess = false;
        try {
            Object object = APayment.co(context, IID_PAYMENT_THIRD);
            // getDeclaredMethod matches only a method declared on the object's own class with
            // exactly these parameter types. If the lookup fails, NoSuchMethodException is caught
            // and the result stays false.
            Method method = object.getClass().getDeclaredMethod("pay", Context.class, String.class, String.class, int.class, IPaymentResultListener.class, Handler.class);
            initSuccess = (Boolean) method.invoke(object, context, id, "", 2, listener, handler);
        } catch (Throwable ex) {
        }
        return initSuccess;
    }

    /**
     * 第三方的支付
     *
     * @param context       上下文
     * @param id            计费点
     * @param powerPayExtra 需要传递的内容
     * @param listener      result回调
     */
    public static boolean pay(Context context, String id, String powerPayExtra, IPaymentResultListener listener, Handler handler) {
        boolean initSuccess = false;
        try {
            Object object = APayment.co(context, IID_PAYMENT_THIRD);
            Method method = object.getClass().getDeclaredMethod("pay", Context.class, String.class, String.class, int.class, IPaymentResultListener.class, Handler.class);
            initSuccess = (Boolean) method.invoke(object, context, id,  powerPayExtra, 1, listener, handler);
        } catch (Throwable ex) {
        }
        return initSuccess;
    }

}
