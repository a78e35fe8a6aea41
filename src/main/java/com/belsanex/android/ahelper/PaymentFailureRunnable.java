/*
 * Delivers APaymentResult.Failure to a listener when run. APayment.pay starts it on a new thread
 * when pay is called before initialization.
 */
package com.belsanex.android.ahelper;

import com.belsanex.sdk.core.payment.APaymentResult;
import com.belsanex.sdk.core.payment.IPaymentResultListener;

final class PaymentFailureRunnable implements Runnable {

    private final IPaymentResultListener listener;

    PaymentFailureRunnable(final IPaymentResultListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        listener.onPaymentCompleted(APaymentResult.Failure);
    }
}
