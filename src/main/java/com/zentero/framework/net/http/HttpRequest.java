/*
 * Builds a Task that, each time it is executed, runs one GET or POST on a new thread and posts a
 * status and the parsed JSON object back to the main looper. The form is made from params joined
 * as k=v&k=v, with values URL-encoded only when encode is true, or else taken from the raw body.
 * GET appends the form to the URL after a '?'; POST writes it as a form body. Because every
 * execute starts a new request, one Task can run more than once.
 */
package com.zentero.framework.net.http;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request whose answer is a JSON object, sent in the background; the callback gets it on the
 * main thread with a status: 1 answered, 2 read/write failure, 3 timeout, 4 no JSON answer, 5 no
 * connection.
 */
public class HttpRequest {

	public enum Method {
		GET, POST
	}

	public interface Callback {
		void onResult(int status, JSONObject json);
	}

	/** A request ready to go. */
	public interface Task {
		void execute();
	}

	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	/**
	 * The form is the params (URL-encoded when encode is true), or the body when params is null.
	 */
	public Task send(Activity activity, final Method method, final String url, final Map<String, String> params,
			final String body, final Callback callback, final boolean encode, final int connectTimeout,
			final int readTimeout) {
		return new Task() {
			@Override
			public void execute() {
				new Thread(new Runnable() {
					@Override
					public void run() {
						int status;
						JSONObject json = null;
						try {
							// A null body and null params give an empty form.
							String form = body == null ? "" : body;
							if (params != null) {
								StringBuilder sb = new StringBuilder();
								for (Map.Entry<String, String> e : params.entrySet()) {
									String v = e.getValue() == null ? "" : e.getValue();
									// Keys are never encoded, only values, and a null value
									// becomes empty: {a=x y} gives "a=x+y" when encoding, "a=x y"
									// when not.
									sb.append(sb.length() > 0 ? "&" : "").append(e.getKey()).append('=')
											.append(encode ? URLEncoder.encode(v, "UTF-8") : v);
								}
								form = sb.toString();
							}
							// A GET with an empty form keeps the URL without a '?'.
							String target = method == Method.GET && form.length() > 0 ? url + "?" + form : url;
							HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
							conn.setConnectTimeout(connectTimeout);
							conn.setReadTimeout(readTimeout);
							conn.setRequestMethod(method.name());
							if (method == Method.POST) {
								conn.setDoOutput(true);
								conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
								OutputStream out = conn.getOutputStream();
								out.write(form.getBytes("UTF-8"));
								out.close();
							}
							// A non-200 status gives status 2 with a null object.
							if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
								status = 2;
							} else {
								InputStream in = conn.getInputStream();
								ByteArrayOutputStream bytes = new ByteArrayOutputStream();
								byte[] buf = new byte[4096];
								for (int n; (n = in.read(buf)) > 0;) {
									bytes.write(buf, 0, n);
								}
								in.close();
								// Text that is not a JSON object throws JSONException, which maps
								// to status 4 below.
								json = new JSONObject(bytes.toString("UTF-8"));
								status = 1;
							}
						} catch (SocketTimeoutException e) {
							// The timeout and unknown-host cases come before the general Exception
							// so they keep 3 and 5; any other failure, a malformed URL included,
							// becomes 2.
							status = 3;
						} catch (UnknownHostException e) {
							status = 5;
						} catch (JSONException e) {
							status = 4;
						} catch (Exception e) {
							status = 2;
						}
						final int s = status;
						final JSONObject j = json;
						MAIN.post(new Runnable() {
							@Override
							public void run() {
								// json is non-null only when status is 1.
								callback.onResult(s, j);
							}
						});
					}
				}).start();
			}
		};
	}
}
