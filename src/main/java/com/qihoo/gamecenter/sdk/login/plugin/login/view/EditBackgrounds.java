package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;

/** The background of an input row in the login panels: white with a grey frame. */
public final class EditBackgrounds {

	private EditBackgrounds() {
	}

	public static Drawable get(Activity activity) {
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.WHITE);
		background.setStroke(DisplayUtils.dipToPx(activity, 1), Color.GRAY);
		return background;
	}
}
