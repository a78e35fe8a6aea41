/*
 * Draws a checkbox as an icon followed by a text label inside a horizontal LinearLayout. A click
 * flips the checked state, but only while the enabled flag is set; the icon is then redrawn and
 * the optional check listener is told. The icon is chosen from four resources, one for each
 * combination of checked and enabled. The text setters pass through to the label and do nothing if
 * the children were never built.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;

/**
 * 自定义支付头部checkBox控件，包括文字和checkbox
 */
public class PayHeaderCheckBox extends LinearLayout {
    private ImageView checkIcon;
    private TextView label;
    /**
     * New boxes start checked and enabled.
     */
    private boolean checked = true;
    private boolean enabled = true;
    private PayResources resManager;
    private View.OnClickListener checkListener;
    /**
     * Resource ids of the four icon states, passed to PayResources.applyDrawable by updateIcon.
     */
    private int uncheckedIcon = 1073741885;
    private int uncheckedDisabledIcon = 1073741884;
    private int checkedIcon = 1073741883;
    private int checkedDisabledIcon = 1073741882;

    public PayHeaderCheckBox(Context context) {
        super(context);
        init();
    }

    public boolean isChecked() {
        return this.checked;
    }

    /**
     * Children are only built when a context and PayResources are available. Otherwise checkIcon
     * and label stay null and every setter below does nothing.
     */
    protected void init() {
        this.setOrientation(HORIZONTAL);

        Context context = this.getContext();
        if (context != null) {
            this.resManager = PayResources.getInstance(context);

            if (resManager != null) {
                int size = DisplayUtils.dipToPx(context, 18.0F);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                params.gravity = Gravity.CENTER_VERTICAL;
                params.rightMargin = DisplayUtils.dipToPx(context, 5.0F);
                this.checkIcon = new ImageView(context);
                this.checkIcon.setLayoutParams(params);
                this.checkIcon.setScaleType(ImageView.ScaleType.FIT_XY);
                this.addView(this.checkIcon);
                params = new LinearLayout.LayoutParams(-2, -2);
                params.gravity = Gravity.CENTER_VERTICAL;
                this.label = new TextView(context);
                this.label.setLayoutParams(params);
                this.addView(this.label);
                this.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        if (PayHeaderCheckBox.this.enabled) {
                            // The state is flipped and redrawn before the external listener runs,
                            // so the listener already sees the new value through isChecked.
                            PayHeaderCheckBox.this.checked = !PayHeaderCheckBox.this.checked;
                            PayHeaderCheckBox.this.updateIcon();
                            if (PayHeaderCheckBox.this.checkListener != null) {
                                PayHeaderCheckBox.this.checkListener.onClick(v);
                            }

                        }
                    }
                });
                // Draws the first icon right after the children exist.
                this.updateIcon();
            }
        }
    }

    protected void updateIcon() {
        if (this.checkIcon != null && this.label != null) {
            // Picks the icon by checked first, then enabled; for example, checked and disabled
            // selects checkedDisabledIcon.
            int id = this.checked ? (this.enabled ? this.checkedIcon : this.checkedDisabledIcon) :
                    (this.enabled ? this.uncheckedIcon : this.uncheckedDisabledIcon);

            this.resManager.applyDrawable(this.checkIcon, id);
            this.label.setEnabled(this.enabled);
        }
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        this.updateIcon();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Only the local flag changes and the icon and label are redrawn; the superclass method is
        // not called, so clicks still arrive and the click handler ignores them through this flag.
        this.enabled = enabled;
        this.updateIcon();
    }

    public void setOnCheckListener(OnClickListener listener) {
        this.checkListener = listener;
    }

    public void setText(CharSequence text) {
        if (this.label != null) {
            this.label.setText(text);
        }
    }

    public void setTextColor(int color) {
        if (this.label != null) {
            this.label.setTextColor(color);
        }
    }

    public void setTextColor(ColorStateList color) {
        if (this.label != null) {
            this.label.setTextColor(color);
        }
    }

    public void setTextSize(float size) {
        if (this.label != null) {
            this.label.setTextSize(size);
        }
    }

    public void setTextSize(int unit, float size) {
        if (this.label != null) {
            this.label.setTextSize(unit, size);
        }
    }
}
