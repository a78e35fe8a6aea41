package com.zentero.qcoinpay.request;

import android.content.Context;

import com.zentero.framework.net.http.HttpRequest;

/** Resets the Q-coin pay password with the SMS code sent to the bound number. */
public class ResetPwdRequest {

	private final Context mContext;
	private final HttpRequest.Callback mCallback;

	public ResetPwdRequest(Context context, HttpRequest.Callback callback) {
		mContext = context;
		mCallback = callback;
	}

	/** Checks the SMS code of the number only. */
	public HttpRequest.Task request(String smsCode, String phone, String token, String secKey) {
		return PayRequest.send(mContext, mCallback, "resetPayPwd", token, secKey, "smscode", smsCode, "mobile",
				phone);
	}

	/** Sets the new password (typed twice) when the SMS code is right. */
	public HttpRequest.Task request(String smsCode, String psw, String pswRepeat, String token, String secKey) {
		return PayRequest.send(mContext, mCallback, "resetPayPwd", token, secKey, "smscode", smsCode, "paypwd",
				psw, "re_paypwd", pswRepeat);
	}
}
