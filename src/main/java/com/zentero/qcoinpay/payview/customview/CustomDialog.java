/*
 * Wraps an AlertDialog with a builder that sets its message and up to two buttons.
 */
package com.zentero.qcoinpay.payview.customview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/** A message with a confirm and an optional cancel button. */
public class CustomDialog extends AlertDialog {

	protected CustomDialog(Context context) {
		super(context);
	}

	/**
	 * Creates the one dialog up front; each setter changes it at once, so create returns that same
	 * instance every time.
	 */
	public static class Builder {
		private final CustomDialog mDialog;

		public Builder(Context context) {
			mDialog = new CustomDialog(context);
		}

		public Builder setMessage(String message) {
			mDialog.setMessage(message);
			return this;
		}

		public Builder setPositive(String text, DialogInterface.OnClickListener listener) {
			mDialog.setButton(BUTTON_POSITIVE, text, listener);
			return this;
		}

		/**
		 * Without this call the dialog has only the confirm button.
		 */
		public Builder setNegative(String text, DialogInterface.OnClickListener listener) {
			mDialog.setButton(BUTTON_NEGATIVE, text, listener);
			return this;
		}

		public CustomDialog create() {
			return mDialog;
		}
	}
}
