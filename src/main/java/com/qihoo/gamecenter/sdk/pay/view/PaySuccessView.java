/*
 * Shows a centered success text that fills the view. The constructor adds nothing, so the page
 * stays empty until initView runs. initView clears the existing children first, so calling it
 * again replaces the text rather than stacking it.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.pay.component.APayWidget;

/** The plain "paid" page of the cashier. */
public class PaySuccessView extends APayWidget {

    public PaySuccessView(Activity activity, Intent intent) {
        super(activity);
    }

    @Override
    public void initView(int mode) {
        removeAllViews();
        TextView text = new TextView(getContext());
        text.setGravity(Gravity.CENTER);
        text.setText("支付成功");
        addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
