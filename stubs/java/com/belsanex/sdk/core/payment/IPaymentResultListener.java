package com.belsanex.sdk.core.payment;

/**
 * Stand-in for the billing service's payment callback (outside code, not in any registry).
 */
public interface IPaymentResultListener {
    void onPaymentCompleted(APaymentResult result);
}
