package com.belsanex.sdk.core.loader;

import com.belsanex.sdk.core.payment.APaymentResult;

/**
 * Test-only access to the billing stand-in: forget the loaded service, or mark an order paid (the
 * stand-in itself never does).
 */
public class Billing {
    public static void unload() {
        AIdleServiceLoader.instance = null;
    }

    public static void markPaid(String orderId) {
        AIdleServiceLoader.instance.service.results.put(orderId, APaymentResult.Success);
    }
}
