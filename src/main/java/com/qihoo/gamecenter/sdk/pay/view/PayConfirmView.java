/*
 * Hosts the coupon list window as a pay screen: createView builds it when the activity is created,
 * and onShown calls init once the window first gets focus. PayResultView reuses it unchanged.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.view.View;

/** Function code 1031: the user's coupons (QihooCouponWindow). */
public class PayConfirmView extends PayLayer {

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
