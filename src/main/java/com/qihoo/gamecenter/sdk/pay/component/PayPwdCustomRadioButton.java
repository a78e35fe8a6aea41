/*
 * A RadioButton drawn without its circle that, when made cancelable, can be unchecked by a second
 * tap, and that reports each real change of its state to its own listener.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.content.Context;
import android.widget.RadioButton;

/** A radio button that may also be unchecked by a tap (setCancelCheckedAble) and tells a listener. */
public class PayPwdCustomRadioButton extends RadioButton {

    public interface CheckedChangeListener {
        void onCheckedChanged(PayPwdCustomRadioButton radioBtn, boolean isChecked);
    }

    private boolean cancelable;
    private CheckedChangeListener listener;

    public PayPwdCustomRadioButton(Context context) {
        super(context);
        setButtonDrawable(null);
    }

    public void setCancelCheckedAble(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void setOnCheckedChangeListener(CheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void toggle() {
        // The toggle of a plain RadioButton only checks it; with cancelable set, a tap on a
        // checked button clears it.
        if (cancelable) {
            setChecked(!isChecked());
        } else {
            super.toggle();
        }
    }

    @Override
    public void setChecked(boolean checked) {
        // Compared before super.setChecked, so setting the state it already has sends no callback.
        boolean changed = checked != isChecked();
        super.setChecked(checked);
        if (changed && listener != null) {
            listener.onCheckedChanged(this, checked);
        }
    }
}
