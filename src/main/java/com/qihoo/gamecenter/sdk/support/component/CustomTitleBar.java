/*
 * A horizontal title bar on a blue background, with a back button on the left and a single-line
 * white title filling the rest. The back button forwards taps to the listener set through
 * setOnBackPressedListener. The bar itself closes no screen.
 */
package com.qihoo.gamecenter.sdk.support.component;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;

/**
 * A screen's title bar: a back button and the title.
 */
public class CustomTitleBar extends LinearLayout {

    public interface OnBackPressedListener {
        void onBackPressed();
    }

    private final TextView titleView;
    private OnBackPressedListener listener;

    public CustomTitleBar(Context context) {
        super(context);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(0xFF3B6FB6);
        Button back = new Button(context);
        back.setText("返回");
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, tapping back does nothing.
                if (listener != null) {
                    listener.onBackPressed();
                }
            }
        });
        addView(back, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        // The 16dp size goes through DisplayUtils.scaleTextSize and is then applied in dip units.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(context, 16));
        titleView.setSingleLine();
        // Zero width with weight 1 gives the title all the width left after the back button;
        // setSingleLine above keeps a long title on one row.
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setOnBackPressedListener(OnBackPressedListener listener) {
        this.listener = listener;
    }
}
