package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/** The background of the login panels' input fields: white with a grey frame. */
public final class EditBackgrounds {

    private EditBackgrounds() {
    }

    public static Drawable get(Activity activity) {
        GradientDrawable frame = new GradientDrawable();
        frame.setColor(0xFFFFFFFF);
        frame.setStroke(Math.max(1, Math.round(activity.getResources().getDisplayMetrics().density)), 0xFFBDBDBD);
        return frame;
    }
}
