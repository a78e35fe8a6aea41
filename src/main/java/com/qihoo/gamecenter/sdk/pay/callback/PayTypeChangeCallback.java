package com.qihoo.gamecenter.sdk.pay.callback;

import com.qihoo.gamecenter.sdk.pay.PayParams;

/** The user picked another pay type. */
public interface PayTypeChangeCallback {
    void onItemChanged(PayParams payParams);
}
