package com.zentero.qcoinpay.request;

import android.app.Activity;
import android.content.Context;

import com.zentero.framework.net.http.HttpRequest;
import com.zentero.qcoinpay.QcoinBaseHttpRequest;
import com.zentero.qcoinpay.utils.ProgressUtil;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Pays the order with Q-coins. Like every pay request it posts token and ts in the clear, the
 * other fields only inside secure_url_paras, and a sign over all of them (ProgressUtil).
 */
public class PayRequest {

	static final String BASE = "https://api.orders.example/securePay/";

	private final Context mContext;
	private final HttpRequest.Callback mCallback;

	public PayRequest(Context context, HttpRequest.Callback callback) {
		mContext = context;
		mCallback = callback;
	}

	/** Pays confirmed by the user's mobile number. */
	public HttpRequest.Task request(String mobile, String token, String secKey) {
		return send(mContext, mCallback, "qcoinPay", token, secKey, "mobile", mobile);
	}

	/** Pays confirmed by the Q-coin pay password. */
	public HttpRequest.Task requestWithPassword(String payPwd, String token, String secKey) {
		return send(mContext, mCallback, "qcoinPay", token, secKey, "paypwd", payPwd);
	}

	static HttpRequest.Task send(Context context, HttpRequest.Callback callback, String path, String token,
			String secKey, String... fields) {
		String ts = String.valueOf(System.currentTimeMillis());
		Map<String, String> secure = new LinkedHashMap<String, String>();
		secure.put("token", token);
		secure.put("ts", ts);
		for (int i = 0; i < fields.length; i += 2) {
			secure.put(fields[i], fields[i + 1] == null ? "" : fields[i + 1]);
		}
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("token", token);
		params.put("ts", ts);
		try {
			params.put("secure_url_paras", ProgressUtil.encryptParams(context, secure, secKey));
		} catch (Exception e) {
			params.put("secure_url_paras", "");
		}
		params.put("sign", ProgressUtil.sign(params, secKey));
		return new HttpRequest().send((Activity) context, HttpRequest.Method.POST, BASE + path, params, null,
				callback, true, QcoinBaseHttpRequest.CONNECT_TIMEOUT, QcoinBaseHttpRequest.READ_TIMEOUT);
	}
}
