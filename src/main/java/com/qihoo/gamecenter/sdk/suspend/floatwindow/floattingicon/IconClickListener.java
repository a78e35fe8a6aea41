package com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon;

/** A tap on the floating ball. */
public interface IconClickListener {
	void onIconClick();
}
