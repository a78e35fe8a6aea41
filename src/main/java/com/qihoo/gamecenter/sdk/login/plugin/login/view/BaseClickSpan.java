package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.text.style.ClickableSpan;

/** A clickable link in a login panel's text; the heights give its touch area's padding. */
public abstract class BaseClickSpan extends ClickableSpan {

	protected final int sHeight;
	protected final int cHeight;

	public BaseClickSpan(int sHeight, int cHeight) {
		this.sHeight = sHeight;
		this.cHeight = cHeight;
	}
}
