/*
 * Shows the number, an SMS code field, a request button and a next button, and hands requests and
 * codes to the listener. The request button runs a one-second countdown driven by a handler:
 * startCountDown sets 60 seconds, each tick lowers the count and redraws, and the button stays
 * disabled with the remaining seconds in its label until the count reaches zero. A failed request
 * ends the countdown at once; release stops any pending tick.
 */
package com.zentero.qcoinpay.payview.page;

import android.os.Handler;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.common.ResourceStrings;
import com.zentero.qcoinpay.common.ResourceStrings.StringKey;
import com.zentero.qcoinpay.listener.BindMobileSmsListener;
import com.zentero.qcoinpay.payview.PageBase;

/**
 * The SMS code sent to the number: the code is requested when the countdown starts, and again by
 * the button once the 60 s have run out.
 */
public class BindMobileSmsPage extends PageBase {

	private final BindMobileSmsListener mListener;
	private final String mMobile;
	private final EditText mCode;
	private final Button mRequest;
	private final Handler mHandler = new Handler();
	private int mSeconds;
	/**
	 * Each tick reschedules itself through showCountDown while seconds remain, so from 60 the
	 * button comes back after 60 ticks.
	 */
	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			mSeconds--;
			showCountDown();
		}
	};

	public BindMobileSmsPage(QcoinActivity activity, BindMobileSmsListener listener, String mobile,
			String dispPhone) {
		super(activity, StringKey.bind_mobile_sms_title);
		mListener = listener;
		mMobile = mobile;
		// With no display text the raw number is shown instead.
		addText(dispPhone == null ? String.valueOf(mobile) : dispPhone);
		mCode = addEdit(StringKey.sms_code_hint, false);
		mRequest = addButton(StringKey.get_sms_code, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startCountDown();
			}
		});
		addButton(StringKey.next_step, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.clickVerifySMSCode(mCode.getText().toString().trim());
			}
		});
	}

	/** Requests a code and counts 60 s down before another can be asked for. */
	public void startCountDown() {
		// The countdown is drawn before the request goes out, so the button is already disabled.
		mSeconds = 60;
		showCountDown();
		mListener.clickRequestSMSCode(mMobile);
	}

	private void showCountDown() {
		// Dropping any pending tick first means repeated calls never run two timers at once.
		mHandler.removeCallbacks(mTick);
		String label = ResourceStrings.getString(StringKey.get_sms_code);
		if (mSeconds > 0) {
			mRequest.setEnabled(false);
			mRequest.setText(label + " (" + mSeconds + ")");
			mHandler.postDelayed(mTick, 1000);
		} else {
			mRequest.setEnabled(true);
			mRequest.setText(label);
		}
	}

	public void showRequestProgress() {
		mRequest.setEnabled(false);
	}

	public void hideRequestProgress() {
	}

	public void onCodeRequested(int length) {
		mCode.requestFocus();
	}

	public void onRequestFailed() {
		// Zero ends the countdown: the button is enabled and its plain label restored.
		mSeconds = 0;
		showCountDown();
	}

	public void fillSmsCode(String code) {
		mCode.setText(code);
	}

	public void setCodeLength(int length) {
		// A length of zero or less leaves the field's filters as they are.
		if (length > 0) {
			mCode.setFilters(new InputFilter[] {new InputFilter.LengthFilter(length)});
		}
	}

	/** Shows the server's message; type "3" ends the flow when it is confirmed. */
	public void showFailure(String code, String showType, String msg) {
		showDialog(msg, "3".equals(showType) ? new Runnable() {
			@Override
			public void run() {
				mListener.handleExit();
			}
		} : null);
	}

	public View getContentView() {
		return getRootView();
	}

	public boolean isLoadingShowing() {
		return isLoading();
	}

	public void dismissLoading() {
		hideLoading();
	}

	@Override
	public void release() {
		super.release();
		mHandler.removeCallbacks(mTick);
	}
}
