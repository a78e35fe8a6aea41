/*
 * A numeric password field, plus a clear and a redraw helper.
 */
package com.zentero.qcoinpay.safeboard;

import android.content.Context;
import android.text.InputType;
import android.widget.EditText;

/** The pay-password field: a masked, numeric EditText. */
public class MobileKeyBoardEditView extends EditText {

	public MobileKeyBoardEditView(Context context) {
		super(context);
		// The number class combined with the password variation gives digits only, masked on
		// screen.
		setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
	}

	public void clear() {
		setText("");
	}

	public void refreshView() {
		invalidate();
	}
}
