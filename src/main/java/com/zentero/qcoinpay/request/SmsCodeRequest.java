/*
 * Asks for an SMS code through PayRequest.send on the sendSmsCode path, so the number and the SMS
 * type are encrypted and signed like a payment.
 */
package com.zentero.qcoinpay.request;

import android.content.Context;

import com.zentero.framework.net.http.HttpRequest;

/** Sends an SMS code to the user's bound mobile number. */
public class SmsCodeRequest {

	public enum SmsType {
		reset_qcoin_paypwd
	}

	private final Context mContext;
	private final HttpRequest.Callback mCallback;

	public SmsCodeRequest(Context context, HttpRequest.Callback callback) {
		mContext = context;
		mCallback = callback;
	}

	public HttpRequest.Task request(String phone, SmsType type, String token, String secKey) {
		// type.name() puts the enum constant's name on the wire, so renaming the constant changes
		// what is sent.
		return PayRequest.send(mContext, mCallback, "sendSmsCode", token, secKey, "mobile", phone, "sms_type",
				type.name());
	}
}
