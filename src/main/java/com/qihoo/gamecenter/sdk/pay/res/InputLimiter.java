package com.qihoo.gamecenter.sdk.pay.res;

import android.text.InputFilter;
import android.widget.EditText;

/** Caps the length of a pay input field. */
public final class InputLimiter {

    private InputLimiter() {
    }

    public static void apply(EditText edit, int maxLength) {
        edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }
}
