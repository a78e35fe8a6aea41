/*
 * Wraps HttpConnection for the payment API. Each request sends the form with a Cookie header built
 * from the shared QcoinConfig cookies, and passes the body to handler.handle or a transport state
 * code to handler.handleFailure, both on the main thread.
 */
package com.zentero.qcoinpay;

import android.content.Context;

import com.zentero.framework.net.HttpConnection;
import com.zentero.framework.net.RequestParams;
import com.zentero.framework.net.callback.TaskRequester;
import com.zentero.qcoinpay.config.QcoinConfig;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

/**
 * The payment API's client: posts the form with the signed-in user's passport cookies
 * (QcoinConfig) and hands the answer to a QcoinBaseResponseHandler.
 */
public class QcoinBaseHttpRequest {

	public static final int CONNECT_TIMEOUT = HttpConnection.CONNECT_TIMEOUT;
	public static final int READ_TIMEOUT = HttpConnection.READ_TIMEOUT;

	private final Context mContext;

	public QcoinBaseHttpRequest(Context context) {
		mContext = context;
	}

	public void request(String url, RequestParams params, final QcoinBaseResponseHandler handler) {
		Map<String, String> headers = new HashMap<String, String>();
		// Only the Q cookie is checked: with qcookie "a" and tcookie "b" the header is "Q=a;T=b".
		if (QcoinConfig.qcookie != null) {
			headers.put("Cookie", "Q=" + QcoinConfig.qcookie + ";T=" + QcoinConfig.tcookie);
		}
		// A new HttpConnection per call registers the request under this context, so cancelling
		// that context's requests silences the handler.
		new HttpConnection(mContext).request(url, headers, params, new TaskRequester() {
			@Override
			public void onSuccess(Header[] headers, String content) {
				handler.handle(content);
			}

			@Override
			public void onFailed(int stateCode) {
				handler.handleFailure(stateCode);
			}
		});
	}
}
