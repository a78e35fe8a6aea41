package com.zentero.qcoinpay;

import android.text.TextUtils;

import com.zentero.framework.net.BaseErrorCode;
import com.zentero.qcoinpay.common.ResourceStrings;

import org.json.JSONObject;

/**
 * The answer of a payment-API request (QcoinBaseHttpRequest). The server answers
 * {"errno", "errmsg", "errtitle", "data"}: errno 0 gives data to onSuccessed; another errno gives
 * errno, errmsg (detail) and errtitle (the message for the user) to onFailed; a transport failure
 * gives its state code and message to onNetWorkError.
 */
public abstract class QcoinBaseResponseHandler {

	public abstract void onSuccessed(JSONObject data);

	public abstract void onFailed(String errno, String errmsg, String errtitle);

	public abstract void onNetWorkError(int code, String msg);

	/** Hands the answer's text to the matching callback. */
	public void handle(String content) {
		JSONObject json;
		try {
			json = new JSONObject(content);
		} catch (Exception e) {
			onNetWorkError(4, ResourceStrings.getString(ResourceStrings.StringKey.net_nullpointer));
			return;
		}
		String errno = json.optString("errno");
		if ("0".equals(errno)) {
			JSONObject data = json.optJSONObject("data");
			onSuccessed(data == null ? new JSONObject() : data);
		} else {
			onFailed(TextUtils.isEmpty(errno) ? "-1" : errno, json.optString("errmsg"), json.optString("errtitle"));
		}
	}

	/** Hands a transport failure (HttpConnection's state code) on with its message. */
	public void handleFailure(int code) {
		ResourceStrings.StringKey key = code == BaseErrorCode.ERROR_TIMEOUT ? ResourceStrings.StringKey.net_timeout
				: code == BaseErrorCode.ERROR_APN ? ResourceStrings.StringKey.net_ex : ResourceStrings.StringKey.net_io;
		onNetWorkError(code, ResourceStrings.getString(key));
	}
}
