package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.text.style.ClickableSpan;

/** A clickable span of a link text; the heights are the text's and the clickable line's (px). */
public abstract class BaseClickSpan extends ClickableSpan {

    protected final int sHeight;
    protected final int cHeight;

    public BaseClickSpan(int sHeight, int cHeight) {
        this.sHeight = sHeight;
        this.cHeight = cHeight;
    }
}
