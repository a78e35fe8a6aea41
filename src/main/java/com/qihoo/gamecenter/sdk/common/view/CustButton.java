package com.qihoo.gamecenter.sdk.common.view;

import android.content.Context;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;

/**
 * The SDK's button. With its click guard prepared and attached, a click that follows the last one
 * within half a second is dropped, so that a double tap submits once.
 */
public class CustButton extends Button {

	private static final long GUARD_MS = 500;

	private boolean guardPrepared;
	private boolean guardAttached;
	private long lastClick = -GUARD_MS;

	public CustButton(Context context) {
		super(context);
	}

	public void applyFont() {
		setTypeface(Typeface.DEFAULT_BOLD);
	}

	public void applyStyle() {
		setAllCaps(false);
	}

	public void prepareClickListener() {
		guardPrepared = true;
	}

	public void attachClickListener() {
		guardAttached = guardPrepared;
	}

	@Override
	public void setOnClickListener(final View.OnClickListener listener) {
		if (!guardAttached || listener == null) {
			super.setOnClickListener(listener);
			return;
		}
		super.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				long now = SystemClock.uptimeMillis();
				if (now - lastClick >= GUARD_MS) {
					lastClick = now;
					listener.onClick(v);
				}
			}
		});
	}
}
