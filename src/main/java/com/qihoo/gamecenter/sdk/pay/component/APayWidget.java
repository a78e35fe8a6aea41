package com.qihoo.gamecenter.sdk.pay.component;

import android.content.Context;
import android.widget.RelativeLayout;

import com.qihoo.gamecenter.sdk.pay.res.PayResources;

/** Base of the pay pages that lay themselves out for a mode (65281 portrait, 65282 landscape). */
public class APayWidget extends RelativeLayout {

    protected PayResources resources;
    protected PayResources payResources;

    public APayWidget(Context context) {
        super(context);
        resources = PayResources.getInstance(context);
        payResources = resources;
    }

    /** Lays the widget out for the mode; a widget without modes keeps its layout. */
    public void initView(int mode) {
    }

    public void setOrientationMode(int mode) {
        initView(mode);
    }
}
