package com.zentero.qcoinpay.request;

import android.content.Context;

import com.zentero.framework.net.http.HttpRequest;

/** Sets the Q-coin pay password with a security question and its answer. */
public class SetPwdRequest {

	/** The pay type that a password set with security question n (1..3) guards, at n-1. */
	public static final String[] payTypes = {"MOBILE_QCOIN", "MOBILE_QCOIN", "MOBILE_QCOIN"};

	private final Context mContext;
	private final HttpRequest.Callback mCallback;

	public SetPwdRequest(Context context, HttpRequest.Callback callback) {
		mContext = context;
		mCallback = callback;
	}

	public HttpRequest.Task request(String qcoinPwd, String newPwd, String questionId, String answer,
			String token, String secKey) {
		return PayRequest.send(mContext, mCallback, "setPayPwd", token, secKey, "paypwd", qcoinPwd,
				"re_paypwd", newPwd, "question_id", questionId, "answer", answer);
	}
}
