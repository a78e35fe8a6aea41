/*
 * Hosts the wallet window as a pay screen: createView builds it when the activity is created, and
 * onShown opens it once the window first gets focus.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.view.View;

/** Function code 1030: the wallet (QihooWalletWindow). */
public class PayChannelView extends PayLayer {

    private QihooWalletWindow window;

    @Override
    protected View createView() {
        window = new QihooWalletWindow(activity, intent);
        return window;
    }

    @Override
    protected void onShown() {
        window.open();
    }
}
