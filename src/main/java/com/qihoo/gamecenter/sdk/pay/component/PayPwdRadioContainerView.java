/*
 * Hooks each PayPwdCustomRadioButton that is added as a child. When one becomes checked, the hook
 * unchecks every other such child and then passes the change to the container's listener. The
 * buttons' own listeners do this work, so programmatic setChecked calls get the same handling as
 * taps. setCheckedByTag and clearChecked go through setChecked for the same reason.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A row in which at most one PayPwdCustomRadioButton is checked; the buttons are found among the
 * row's children by their tag.
 */
public class PayPwdRadioContainerView extends LinearLayout {

    private PayPwdCustomRadioButton.CheckedChangeListener listener;

    public PayPwdRadioContainerView(Context context) {
        super(context);
    }

    public void setOnchangedListener(PayPwdCustomRadioButton.CheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // The other ViewGroup addView overloads route through this one, so every added button gets
        // the hook. The hook replaces any listener the button had before it was added.
        super.addView(child, index, params);
        if (child instanceof PayPwdCustomRadioButton) {
            ((PayPwdCustomRadioButton) child).setOnCheckedChangeListener(new PayPwdCustomRadioButton.CheckedChangeListener() {
                @Override
                public void onCheckedChanged(PayPwdCustomRadioButton radioBtn, boolean isChecked) {
                    // Unchecking the others fires their own hooks first. Switching from A to B
                    // therefore reports (A, false) before (B, true).
                    if (isChecked) {
                        for (int i = 0; i < getChildCount(); i++) {
                            View other = getChildAt(i);
                            if (other != radioBtn && other instanceof PayPwdCustomRadioButton) {
                                ((PayPwdCustomRadioButton) other).setChecked(false);
                            }
                        }
                    }
                    // Unchecks are forwarded too, including the ones the loop above causes.
                    if (listener != null) {
                        listener.onCheckedChanged(radioBtn, isChecked);
                    }
                }
            });
        }
    }

    public PayPwdCustomRadioButton getCheckedButton() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof PayPwdCustomRadioButton && ((PayPwdCustomRadioButton) child).isChecked()) {
                return (PayPwdCustomRadioButton) child;
            }
        }
        return null;
    }

    public boolean hasChecked() {
        return getCheckedButton() != null;
    }

    public void setCheckedByTag(String tag) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The tag must be non-null; a child without a tag never matches. If several children
            // share the tag, each is checked in turn and the hook leaves only the last one
            // checked.
            if (child instanceof PayPwdCustomRadioButton && tag.equals(child.getTag())) {
                ((PayPwdCustomRadioButton) child).setChecked(true);
            }
        }
    }

    public void clearChecked() {
        PayPwdCustomRadioButton checked;
        // Each pass unchecks one button, and each uncheck reaches the listener; the loop ends when
        // no checked button is left.
        while ((checked = getCheckedButton()) != null) {
            checked.setChecked(false);
        }
    }
}
