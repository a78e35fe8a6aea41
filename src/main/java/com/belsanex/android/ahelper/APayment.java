/*
 * Static facade over the service that AIdleServiceLoader returns for a context. onInit starts
 * InitTask in the background, and that task sets the shared isInit flag. onExit, pay, isPaid,
 * setPaid and co refuse to reach the service until the flag is true. The payment calls create a
 * new IAPayment object from IID_Payment on each call. When pay is called before initialization, a
 * non-null listener still receives a failure result on a separate thread.
 */
package com.belsanex.android.ahelper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.belsanex.sdk.core.loader.AIdleServiceLoader;
import com.belsanex.sdk.core.payment.IAPayment;
import com.belsanex.sdk.core.payment.IPaymentResultListener;

import java.util.Map;

public class APayment {
    public static final long IID_Payment = 81985529214100803L;
    public static final String TAG = "APayment";

    public static final String FORCE = "force";

    /**
     * Written by InitTask on its background thread after the service's onInit returns, and read
     * here by every guarded call.
     */
    public static boolean isInit = false;

    /**
     * This method does not check isInit, so it can run before onInit has finished.
     */
    public static void onFirstActivityCreate(Activity mainActivity, Bundle savedInstanceState, Activity gameMainActivity) {
        AIdleServiceLoader.getInstance(mainActivity).getService().onFirstActivityCreate(mainActivity, savedInstanceState, gameMainActivity);
    }

    public static void onInit(Context context) {
        // AsyncTask.execute must be called on the main thread, and this method returns before
        // initialization ends, so a guarded call made right after it may still see isInit false.
        new InitTask().execute(new Context[]{context});
    }

    public static void onExit(Context context) {
        if (isInit == false) {
            Log.e(TAG, "APayment is no run onInit");
            return;
        }
        AIdleServiceLoader.getInstance(context).getService().onExit(context);
    }

    public static void pay(Context context, String orderid, IPaymentResultListener listener, Handler handler, Map map) {
        if (isInit == false) {
            if (listener != null){
                // The failure is reported on a new thread, so the listener is called after pay has
                // already returned.
                final Thread thread = new Thread(new PaymentFailureRunnable(listener));
                thread.start();
            }
            Log.e(TAG, "APayment is no run onInit");
            return;
        }
        IAPayment payment = (IAPayment) AIdleServiceLoader.getInstance(context).getService().createObject(IID_Payment);
        payment.pay(context, orderid, listener, handler, map);
    }

    /**
     * 是否支付成功
     *
     * @param context
     * @param orderid
     * @return
     */
    public static boolean isPaid(Context context, String orderid) {
        // Returns false both before initialization and when the service reports the order unpaid,
        // and the caller cannot tell these cases apart.
        boolean paid = false;
        if (isInit == false) {
            Log.e(TAG, "APayment is no run onInit");
            return paid;
        }
        IAPayment payment = (IAPayment) AIdleServiceLoader.getInstance(context).getService().createObject(IID_Payment);
        paid = payment.isPaid(context, orderid);
        return paid;
    }

    public static void setPaid(Context context, String orderId, boolean paid) {
        if (isInit == false) {
            Log.e(TAG, "APayment is no run onInit");
            return;
        }
        IAPayment payment = (IAPayment) AIdleServiceLoader.getInstance(context).getService().createObject(IID_Payment);
        payment.setPaid(context, orderId, paid);
    }

    /**
     * Generic factory used by the other helper classes. It returns null before initialization, so
     * their reflective calls then throw and end in their catch blocks.
     */
    public static Object co(Context context, long iid) {
        Object object = null;
        if (isInit == false) {
            Log.e(TAG, "APayment is no run onInit");
            return object;
        }
        object = AIdleServiceLoader.getInstance(context).getService().createObject(iid);
        return object;
    }

    /**
     * Writes to the private "data_s" preferences file with commit(), which writes synchronously.
     * Any error is swallowed. InitTask uses this to record timestamps.
     */
    public static void putLongToSharedPreferences(Context context, String key, long value) {
        try {
            SharedPreferences sp = context.getSharedPreferences("data_s", Context.MODE_PRIVATE);
            Editor edit = sp.edit();
            edit.putLong(key, value);
            edit.commit();
        } catch (Throwable e) {
        }
    }
}
