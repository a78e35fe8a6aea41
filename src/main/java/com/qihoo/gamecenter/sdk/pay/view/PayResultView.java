package com.qihoo.gamecenter.sdk.pay.view;

import android.view.View;

/** Function code 1032: the coupon choice (the coupon list in its choosing mode, result 108) (QihooCouponWindow). */
public class PayResultView extends PayLayer {

    private QihooCouponWindow window;

    @Override
    protected View createView() {
        window = new QihooCouponWindow(activity, intent);
        return window;
    }

    @Override
    protected void onShown() {
        window.init();
    }
}
