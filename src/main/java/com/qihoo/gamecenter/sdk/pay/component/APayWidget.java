package com.qihoo.gamecenter.sdk.pay.component;

import android.content.Context;
import android.widget.RelativeLayout;

import com.qihoo.gamecenter.sdk.pay.res.PayResources;

/** Base of the pay pages that lay themselves out for a mode (65281 portrait, 65282 landscape). */
public abstract class APayWidget extends RelativeLayout {

    protected PayResources resources;

    public APayWidget(Context context) {
        super(context);
        resources = PayResources.getInstance(context);
    }

    public abstract void initView(int mode);

    public void setOrientationMode(int mode) {
        initView(mode);
    }
}
