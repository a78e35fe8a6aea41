/*
 * Hosts the pay-password setup window as a pay screen: createView builds it when the activity is
 * created, and onShown calls initialize once the window first gets focus.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.view.View;

/** Function code 1034: setting the mobile pay password (QihooSetPayPwdWindow). */
public class PayStatusView extends PayLayer {

    private QihooSetPayPwdWindow window;

    @Override
    protected View createView() {
        window = new QihooSetPayPwdWindow(activity, intent);
        return window;
    }

    @Override
    protected void onShown() {
        window.initialize();
    }
}
