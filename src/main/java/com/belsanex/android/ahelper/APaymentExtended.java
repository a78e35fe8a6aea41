/*
 * Sends an opaque byte array to the service object's call(byte[]) method by reflection and returns
 * the byte array it replies with. It returns null when APayment is not initialized or when any
 * step throws.
 */
package com.belsanex.android.ahelper;

import android.content.Context;

import java.lang.reflect.Method;

/**
 * 计费扩展服务类
 */
public class APaymentExtended {
    public static final long IID_PAYMENT_EXTENDED = 81985529214100809L;
    /**
     * 执行扩展服务调用
     * @param context
     * @param param
     * @return
     */
    public static byte[] call(Context context,byte[] param){
        byte[] result = null;
        try{
            Object object = APayment.co(context, IID_PAYMENT_EXTENDED);
            Method method = object.getClass().getDeclaredMethod("call",byte[].class);
            result =(byte[]) method.invoke(object,param);
        }catch (Throwable ex){
        }
        return result;
    }
}
