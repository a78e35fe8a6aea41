package com.qihoo.gamecenter.sdk.pay.util;

import android.view.View;

/**
 * Callback of the pay views: an action code, the view it came from and the action's values. A
 * float's cancel and dismiss reach the same method.
 */
public interface PayCallback {

    void onCallback(int code, View view, Object... args);

    default void onCancel(int code, View view) {
        onCallback(code, view);
    }

    default void onDismiss(int code, View view, boolean flag) {
        onCallback(code, view, flag);
    }
}
