package com.belsanex.sdk.core.payment;

/**
 * Stand-in for the billing service's payment outcome (outside code, not in any registry). The
 * stand-in service itself only ever reports Failure; Success exists for the outcome a real
 * billing channel gives.
 */
public enum APaymentResult {
    Success,
    Failure
}
