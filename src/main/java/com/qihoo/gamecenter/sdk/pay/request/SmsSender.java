package com.qihoo.gamecenter.sdk.pay.request;

import android.os.SystemClock;

/**
 * Keeps the SMS-code countdown of each order, so that a code is asked for again only after the
 * server's interval has passed.
 */
public enum SmsSender {
    INSTANCE;

    private String orderId;
    private long readyAt;

    public void startCountdown(String orderId, int intervalSec, String msg) {
        this.orderId = orderId;
        this.readyAt = SystemClock.elapsedRealtime() + intervalSec * 1000L;
    }

    /** Seconds left before another code may be requested for the order, 0 when it may. */
    public int secondsLeft(String order) {
        if (order == null || !order.equals(orderId)) {
            return 0;
        }
        long left = readyAt - SystemClock.elapsedRealtime();
        return left <= 0 ? 0 : (int) ((left + 999) / 1000);
    }

}
