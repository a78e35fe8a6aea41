/*
 * Builds a full-size busy overlay entirely in the constructor: a half-dark frame holding a centred
 * vertical box with a spinner above a white tip label. It starts GONE. show() makes it visible,
 * after setting the tip when given text, and hide() makes it GONE again.
 */
package com.qihoo.gamecenter.sdk.common.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;

/** A busy overlay: a spinner with a tip text over a dim background, hidden until show(). */
public class ProgressView extends FrameLayout {

	private final TextView tips;

	public ProgressView(Context context) {
		super(context);
		// 0x80000000 is black at alpha 128, about half opaque, so the screen behind stays dimly
		// visible.
		setBackgroundColor(0x80000000);
		// Because the overlay is clickable, it takes the touches meant for the views beneath it
		// while it is shown.
		setClickable(true);
		LinearLayout box = new LinearLayout(context);
		box.setOrientation(LinearLayout.VERTICAL);
		box.setGravity(Gravity.CENTER);
		box.addView(new ProgressBar(context));
		tips = new TextView(context);
		tips.setTextColor(Color.WHITE);
		tips.setPadding(0, DisplayUtils.dipToPx(context, 8), 0, 0);
		box.addView(tips);
		addView(box, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		setVisibility(View.GONE);
	}

	public void setViewTips(String text) {
		tips.setText(text);
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void show(String text) {
		setViewTips(text);
		show();
	}

	public void hide() {
		setVisibility(View.GONE);
	}
}
