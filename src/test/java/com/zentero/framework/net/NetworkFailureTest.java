/*
 * Checks the state codes of requests that get no usable answer. send posts a one-field form
 * through HttpRequest with 5-second timeouts and waits for the callback's status. The handler test
 * drives QcoinBaseHttpRequest and records either errno and title, or network code and message, in
 * result. The last part checks that RequestManager.cancelRequests silences a pending request while
 * a later HttpConnection request still answers.
 */
package com.zentero.framework.net;

import static com.zentero.qcoinpay.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.zentero.framework.net.callback.TaskRequester;
import com.zentero.framework.net.http.HttpRequest;
import com.zentero.qcoinpay.QcoinBaseHttpRequest;
import com.zentero.qcoinpay.QcoinBaseResponseHandler;
import com.zentero.qcoinpay.config.QcoinConfig;

import org.apache.http.Header;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The state codes that a request which never gets an answer reports. */
@RunWith(RobolectricTestRunner.class)
public class NetworkFailureTest {

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	private int send(String url) {
		int[] status = new int[1];
		// Status 0 means no answer yet, so waitFor polls until the callback writes a non-zero
		// code.
		new HttpRequest().send(activity, HttpRequest.Method.POST, url, null, "a=1", (s, json) -> status[0] = s, true,
				5000, 5000).execute();
		assertTrue(waitFor(() -> status[0] != 0));
		return status[0];
	}

	@Test
	public void payRequestsTellNoHostFromNoAnswer() {
		// An unresolvable host gives 5, while a local address on port 9 and an unknown path both
		// give 2.
		assertEquals(5, send("https://nohost.invalid/securePay/getOrder"));
		assertEquals(2, send("http://127.0.0.10:9/securePay/getOrder"));
		assertEquals(2, send("https://api.orders.example/no/such/path"));
	}

	@Test
	public void paymentApiFailuresReachTheHandlerWithTheirMessage() {
		QcoinConfig.qcookie = null;
		Object[] result = new Object[2];
		// Network failures go to onNetWorkError, so slot 1 holds the message there; API errors go
		// to onFailed, where slot 1 holds the title.
		QcoinBaseResponseHandler handler = new QcoinBaseResponseHandler() {
			public void onSuccessed(JSONObject data) {
				result[0] = data;
			}

			public void onFailed(String errno, String errmsg, String errtitle) {
				result[0] = errno;
				result[1] = errtitle;
			}

			public void onNetWorkError(int code, String msg) {
				result[0] = code;
				result[1] = msg;
			}
		};
		new QcoinBaseHttpRequest(activity).request("https://nohost.invalid/YaMobi/sendCaptcha", new RequestParams(),
				handler);
		assertTrue(waitFor(() -> result[0] != null));
		assertEquals(BaseErrorCode.ERROR_APN, result[0]);
		assertEquals("net_ex", result[1]);

		result[0] = null;
		new QcoinBaseHttpRequest(activity).request("https://payment.example/YaMobi/sendCaptcha", new RequestParams(),
				handler);
		assertTrue(waitFor(() -> result[0] != null));
		// A host that answers with an API error goes to onFailed with errno 1008.
		assertEquals("1008", result[0]);

		// A cancelled request answers nothing; one sent after the cancel still answers.
		result[0] = null;
		new QcoinBaseHttpRequest(activity).request("https://payment.example/YaMobi/sendCaptcha", new RequestParams(),
				handler);
		RequestManager.cancelRequests(activity);
		Object[] later = new Object[1];
		new HttpConnection(activity).request("https://payment.example/YaMobi/sendCaptcha", new RequestParams(),
				new TaskRequester() {
					public void onSuccess(Header[] headers, String content) {
						later[0] = content;
					}

					public void onFailed(int stateCode) {
						later[0] = stateCode;
					}
				});
		// Waiting for the later request gives the cancelled one the same time to answer, and
		// result[0] staying null shows it did not.
		assertTrue(waitFor(() -> later[0] != null));
		waitFor(() -> true);
		assertEquals(null, result[0]);
	}
}
