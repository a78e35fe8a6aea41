package com.belsanex.sdk.core.payment;

import android.content.Context;
import android.os.Handler;

import java.util.Map;

/**
 * Stand-in for the billing service's payment object (outside code, not in any registry), the
 * object that the service creates for APayment.IID_Payment.
 */
public interface IAPayment {
    void pay(Context context, String orderid, IPaymentResultListener listener, Handler handler, Map map);

    boolean isPaid(Context context, String orderid);

    void setPaid(Context context, String orderId, boolean paid);
}
