/*
 * createObject subtracts IID_BASE from the IID and returns a new inner object for offsets 0, 3, 4,
 * 6, 13, 14 and 15, and null for any other offset. These inner objects are not static, so they
 * share their service's results map, last error fields and code listener. A listener set through
 * CodeListener before a payment is told of that payment's failure. Payment, Unity and Third all go
 * through fail. fail records Failure under a non-null order id and sets the error. It then calls
 * the code listener and posts the result to the Handler, or runs it on the caller's thread when
 * the Handler is null.
 */
package com.belsanex.sdk.core.loader;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.belsanex.android.ahelper.APaymentCodeListener;
import com.belsanex.sdk.core.payment.APaymentResult;
import com.belsanex.sdk.core.payment.IAPayment;
import com.belsanex.sdk.core.payment.IPaymentResultListener;

import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the billing service that AIdleServiceLoader loads (outside code, not in any
 * registry). It has no billing channel, so it answers unpaid: every payment ends in
 * APaymentResult.Failure delivered to the listener, isPaid is false, setPaid(true) is refused,
 * and the last error tells why. login() gives a user id that it keeps in its own preferences.
 * createObject(iid) gives one object per IID, whose own class declares the methods that the
 * helper looks up by reflection.
 */
public class AIdleService {
    private static final String TAG = "AIdleService";
    private static final long IID_BASE = 0x0123456789876543L;
    public static final int ERROR_NO_CHANNEL = 1;

    private final Context context;
    /** Outcome of each order this service has seen. */
    final Map<String, APaymentResult> results = new ConcurrentHashMap<String, APaymentResult>();
    private volatile String lastError;
    private volatile int lastErrorCode;
    private volatile APaymentCodeListener codeListener;

    AIdleService(Context context) {
        this.context = context;
    }

    public void onInit(Context context) {
        Log.i(TAG, "onInit");
    }

    public void onExit(Context context) {
        Log.i(TAG, "onExit");
    }

    public void onFirstActivityCreate(Activity mainActivity, Bundle savedInstanceState, Activity gameMainActivity) {
        Log.i(TAG, "onFirstActivityCreate " + gameMainActivity);
    }

    public Object createObject(long iid) {
        long n = iid - IID_BASE;
        switch (n < 0 || n > 15 ? -1 : (int) n) {
            case 0: return new Payment();
            case 3: return new Unity();
            case 4: return new LastError();
            case 6: return new Extended();
            case 13: return new Third();
            case 14: return new Login();
            case 15: return new CodeListener();
            default: return null;
        }
    }

    private void error(String message) {
        lastError = message;
        lastErrorCode = ERROR_NO_CHANNEL;
    }

    private void fail(String orderId, String billingId, int price, String extra,
                      final IPaymentResultListener listener, Handler handler) {
        if (orderId != null) {
            results.put(orderId, APaymentResult.Failure);
        }
        error((orderId != null ? "order " + orderId : "billing point " + billingId) + " not paid: no billing channel");
        APaymentCodeListener codes = codeListener;
        if (codes != null) {
            codes.onCallBack(ERROR_NO_CHANNEL, billingId, orderId, price, extra);
        }
        if (listener == null) {
            return;
        }
        Runnable deliver = new Runnable() {
            @Override
            public void run() {
                listener.onPaymentCompleted(APaymentResult.Failure);
            }
        };
        if (handler != null) {
            handler.post(deliver);
        } else {
            deliver.run();
        }
    }

    private boolean isPaid(String orderId) {
        return orderId != null && results.get(orderId) == APaymentResult.Success;
    }

    private void setPaid(String orderId, boolean paid) {
        if (paid) {
            error("setPaid refused for order " + orderId + ": no billing channel");
        } else if (orderId != null) {
            results.put(orderId, APaymentResult.Failure);
        }
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("aidle_service", Context.MODE_PRIVATE);
    }

    public class Payment implements IAPayment {
        @Override
        public void pay(Context context, String orderid, IPaymentResultListener listener, Handler handler, Map map) {
            fail(orderid, null, 0, null, listener, handler);
        }

        @Override
        public boolean isPaid(Context context, String orderid) {
            return AIdleService.this.isPaid(orderid);
        }

        @Override
        public void setPaid(Context context, String orderId, boolean paid) {
            AIdleService.this.setPaid(orderId, paid);
        }
    }

    public class Unity {
        public void pay(Context context, String orderId, String billingId, String productName, String price, String notifyUrl) {
            int cents;
            try {
                cents = Integer.parseInt(price);
            } catch (NumberFormatException e) {
                cents = 0;
            }
            fail(orderId, billingId, cents, null, null, null);
        }

        public Boolean isPaid(Context context, String orderId) {
            return AIdleService.this.isPaid(orderId);
        }

        public void setPaid(Context context, String orderId, Boolean paid) {
            AIdleService.this.setPaid(orderId, paid);
        }

        /** The order's outcome name, or null for an order this service has not seen. */
        public String getPayingResult(Context context, String orderId) {
            APaymentResult result = orderId == null ? null : results.get(orderId);
            return result == null ? null : result.name();
        }

        public Long getUserId() {
            return prefs().getLong("user_id", 0);
        }
    }

    public class LastError {
        public String getLastError() {
            return lastError;
        }

        public Integer getLastErrorCode() {
            return lastErrorCode;
        }
    }

    public class Extended {
        public byte[] call(byte[] param) {
            error("extended call of " + (param == null ? 0 : param.length) + " bytes: no extension");
            return null;
        }
    }

    public class Third {
        public Boolean pay(Context context, String id, String extra, int type, IPaymentResultListener listener, Handler handler) {
            fail(null, id, 0, extra, listener, handler);
            return true;
        }
    }

    public class Login {
        public synchronized Long login() {
            long id = prefs().getLong("user_id", 0);
            while (id == 0) {
                id = new SecureRandom().nextLong() & Long.MAX_VALUE;
                prefs().edit().putLong("user_id", id).commit();
            }
            return id;
        }
    }

    public class CodeListener {
        public void setListener(Object listener) {
            codeListener = (APaymentCodeListener) listener;
        }
    }
}
