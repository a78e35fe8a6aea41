/*
 * Shows one phone-type field under the bind title; next hands the number to the listener, which
 * does the checking.
 */
package com.zentero.qcoinpay.payview.page;

import android.view.View;
import android.widget.EditText;

import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.common.ResourceStrings.StringKey;
import com.zentero.qcoinpay.listener.BindMobileListener;
import com.zentero.qcoinpay.payview.PageBase;

/** The mobile number to bind, checked by the act. */
public class BindMobilePage extends PageBase {

	public BindMobilePage(QcoinActivity activity, final BindMobileListener listener) {
		super(activity, StringKey.bind_mobile_title);
		final EditText mobile = addEdit(StringKey.enter_mobile_hint, false);
		addButton(StringKey.next_step, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Surrounding spaces are trimmed; an empty field is passed on as an empty string.
				listener.checkAccountExist(mobile.getText().toString().trim());
			}
		});
	}

	/**
	 * The whole page, loading cover included.
	 */
	public View getContentView() {
		return getRootView();
	}

	public boolean isLoadingShowing() {
		return isLoading();
	}

	public void dismissLoading() {
		hideLoading();
	}
}
