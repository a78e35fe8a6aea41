package com.zentero.qcoinpay.payview.pages;

import android.view.View;
import android.widget.EditText;

import com.qihoo.safepay.keyboard.TokenKeyboardView;
import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.callback.MimaPageCallback;
import com.zentero.qcoinpay.common.ResourceStrings;
import com.zentero.qcoinpay.common.ResourceStrings.StringKey;
import com.zentero.qcoinpay.main.MimaConfirmAct;

/** The current mobile password, typed into the secure keyboard, which turns it into a token. */
public class MimaConfirmView extends MimaSetView {

	public MimaConfirmView(QcoinActivity activity, MimaPageCallback callback, final MimaConfirmAct act) {
		super(activity, StringKey.verify_mobile_pwd_title);
		addButton(StringKey.confirm, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				act.getToken((TokenKeyboardView) mPwd);
			}
		});
	}

	@Override
	protected EditText makeField() {
		TokenKeyboardView keyboard = new TokenKeyboardView(mActivity);
		keyboard.setHint(ResourceStrings.getString(StringKey.mobile_pwd_hint));
		mColumn.addView(keyboard);
		setKeyboardField(keyboard);
		return keyboard;
	}

	/** Shows the server's message (msg); type "3" is followed by the act closing the flow. */
	public void showError(String errmsg, String showType, String msg) {
		showDialog(msg, null);
	}
}
