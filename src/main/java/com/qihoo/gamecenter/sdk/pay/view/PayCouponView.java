/*
 * Hosts the coupon rules window as a pay screen: createView builds it when the activity is
 * created, and onShown calls init once the window first gets focus.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.view.View;

/** Function code 1033: the coupon rules (QihooCouponRuleWindow). */
public class PayCouponView extends PayLayer {

    private QihooCouponRuleWindow window;

    @Override
    protected View createView() {
        window = new QihooCouponRuleWindow(activity, intent);
        return window;
    }

    @Override
    protected void onShown() {
        window.init();
    }
}
