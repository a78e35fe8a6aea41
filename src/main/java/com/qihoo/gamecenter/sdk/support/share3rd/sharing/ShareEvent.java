package com.qihoo.gamecenter.sdk.support.share3rd.sharing;

/**
 * The outcome of one share: shared, failed or cancelled, with a message to show (may be null).
 */
public class ShareEvent {
    public static final int SUCCESS = 1;
    public static final int FAILED = -1;
    public static final int CANCELLED = 0;

    public final String message;
    private final int state;

    public ShareEvent(int state, String message) {
        this.state = state;
        this.message = message;
    }

    public boolean isSuccess() {
        return state == SUCCESS;
    }

    public boolean isCancelled() {
        return state == CANCELLED;
    }
}
