/*
 * Builds fields for the bound number, the SMS code and the new pay password typed twice, with
 * buttons to request a code and to pay. The request button hands the reset state and the trimmed
 * number to the listener; the caller then drives the button through onSmsRequestStart,
 * onSmsRequestFailed and resetState. Pay sends the trimmed code with both untrimmed passwords, and
 * close detaches the page and returns to the main page.
 */
package com.zentero.qcoinpay.payview.page;

import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.common.ResourceStrings.StringKey;
import com.zentero.qcoinpay.listener.PayViewListener;
import com.zentero.qcoinpay.payview.PageBase;

/**
 * Resets the Q-coin pay password with an SMS code sent to the bound number (editable when
 * phoneEditable is "Y"), then pays with the new one.
 */
public class PassWordResetPayPage extends PageBase {

	private final PayViewListener mListener;
	private final EditText mPhone;
	private final EditText mCode;
	private final EditText mPwd;
	private final EditText mAgain;
	private final Button mRequest;

	public PassWordResetPayPage(QcoinActivity activity, String phone, String userQuestion, String questionTips,
			String phoneEditable, final PayViewListener listener) {
		super(activity, StringKey.forget_pay_pwd);
		mListener = listener;
		mPhone = addEdit(StringKey.enter_mobile_hint, false);
		mPhone.setText(phone);
		// Only the exact value "Y" leaves the number editable; null or anything else locks it.
		mPhone.setEnabled("Y".equals(phoneEditable));
		mCode = addEdit(StringKey.sms_code_hint, false);
		mRequest = addButton(StringKey.get_sms_code, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.clickRequestSMSCode("MOBILE_QCOIN_RESET", mPhone.getText().toString().trim());
			}
		});
		mPwd = addEdit(StringKey.new_pay_pwd_hint, true);
		mAgain = addEdit(StringKey.mobile_pwd_again_hint, true);
		addButton(StringKey.pay_now, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.clickResetPwd(mCode.getText().toString().trim(), mPwd.getText().toString(),
						mAgain.getText().toString());
			}
		});
	}

	public View getView() {
		return getRootView();
	}

	public void close() {
		ViewGroup parent = (ViewGroup) mRoot.getParent();
		if (parent != null) {
			parent.removeView(mRoot);
		}
		mListener.goBack(PassWordResetPayPage.class.getName(), 200);
	}

	public void onSmsRequestStart() {
		mRequest.setEnabled(false);
	}

	public void onSmsRequestSuccess() {
		// The request button stays disabled after success; only failure or resetState enables it
		// again.
		mCode.requestFocus();
	}

	public void onSmsRequestFailed() {
		mRequest.setEnabled(true);
	}

	public void setSmsCodeLength(int length) {
		// Zero or less keeps the current filters, so any earlier length limit stays.
		if (length > 0) {
			mCode.setFilters(new InputFilter[] {new InputFilter.LengthFilter(length)});
		}
	}

	public void setSmsCode(String code) {
		mCode.setText(code);
	}

	/** After a failed reset: a new code may be asked for. */
	public void resetState() {
		mRequest.setEnabled(true);
	}

	/**
	 * Untrimmed, the same text that pay sends.
	 */
	public String getPayPwd() {
		return mPwd.getText().toString();
	}
}
