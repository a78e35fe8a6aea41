/*
 * Sends each request as a UTF-8 form POST on its own new thread, then posts the outcome to the
 * main looper, where the requester gets onSuccess with the response headers and body, or onFailed
 * with a state code. Each request registers a one-element cancel flag under its context in a
 * shared weak-keyed map. cancel(context) sets those flags and drops the list. The main-thread
 * callback removes its own flag and stays silent when the flag was set. A cancelled request still
 * runs to the end on its thread; only its answer is dropped.
 */
package com.zentero.framework.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zentero.framework.net.callback.TaskRequester;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

/**
 * Posts a form in the background and answers on the main thread: onSuccess(headers, body) for
 * HTTP 200, else onFailed with a BaseErrorCode state (timeout, unknown host = APN, other I/O).
 * Requests of a context can be cancelled (RequestManager.cancelRequests); they then answer nothing.
 */
public class HttpConnection {

	public static final int CONNECT_TIMEOUT = 20000;
	public static final int READ_TIMEOUT = 20000;
	/**
	 * Keyed weakly by context, so a closed screen's entry can be collected; every access holds the
	 * map's lock because the calling thread, the main thread and cancel all touch it.
	 */
	private static final Map<Context, List<boolean[]>> PENDING = new WeakHashMap<Context, List<boolean[]>>();
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	private final Context mContext;

	public HttpConnection(Context context) {
		mContext = context;
	}

	public void request(String url, RequestParams params, TaskRequester requester) {
		request(url, null, params, requester);
	}

	public void request(final String url, final Map<String, String> headers, final RequestParams params,
			final TaskRequester requester) {
		// An array rather than a boolean, so cancel can flip the flag that this request's callback
		// reads later; arrays compare by identity, so remove finds exactly this one.
		final boolean[] cancelled = new boolean[1];
		synchronized (PENDING) {
			List<boolean[]> list = PENDING.get(mContext);
			if (list == null) {
				list = new ArrayList<boolean[]>();
				PENDING.put(mContext, list);
			}
			list.add(cancelled);
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				int state;
				final Header[][] outHeaders = new Header[1][];
				final String[] body = new String[1];
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(CONNECT_TIMEOUT);
					conn.setReadTimeout(READ_TIMEOUT);
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					if (headers != null) {
						for (Map.Entry<String, String> h : headers.entrySet()) {
							conn.setRequestProperty(h.getKey(), h.getValue());
						}
					}
					OutputStream out = conn.getOutputStream();
					// A null params object sends an empty body.
					out.write((params == null ? "" : params.getQueryString()).getBytes("UTF-8"));
					out.close();
					// Any status other than 200, such as 404 or 500, gives ERROR_IO, and the body
					// is then not read.
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						state = BaseErrorCode.ERROR_IO;
					} else {
						body[0] = new String(readAll(conn.getInputStream()), "UTF-8");
						List<Header> list = new ArrayList<Header>();
						for (Map.Entry<String, List<String>> e : conn.getHeaderFields().entrySet()) {
							// The status line comes back under a null key and is skipped, so only
							// named headers are copied, one Header per value.
							if (e.getKey() != null) {
								for (String v : e.getValue()) {
									list.add(new BasicHeader(e.getKey(), v));
								}
							}
						}
						outHeaders[0] = list.toArray(new Header[list.size()]);
						state = 0;
					}
				} catch (SocketTimeoutException e) {
					// Caught ahead of IOException, of which it is a subclass, so a timeout keeps
					// its own code; the same holds for UnknownHostException below.
					state = BaseErrorCode.ERROR_TIMEOUT;
				} catch (UnknownHostException e) {
					state = BaseErrorCode.ERROR_APN;
				} catch (IOException e) {
					state = BaseErrorCode.ERROR_IO;
				} catch (Exception e) {
					state = BaseErrorCode.ERROR_UNKNOWN;
				}
				final int result = state;
				MAIN.post(new Runnable() {
					@Override
					public void run() {
						synchronized (PENDING) {
							List<boolean[]> list = PENDING.get(mContext);
							if (list != null) {
								// The flag is removed before the cancel check, so the list shrinks
								// for cancelled requests too.
								list.remove(cancelled);
							}
						}
						if (cancelled[0]) {
							return;
						}
						if (result == 0) {
							requester.onSuccess(outHeaders[0], body[0]);
						} else {
							requester.onFailed(result);
						}
					}
				});
			}
		}).start();
	}

	/** Drops the answers of the context's pending requests. */
	public static void cancel(Context context) {
		synchronized (PENDING) {
			List<boolean[]> list = PENDING.remove(context);
			if (list != null) {
				for (boolean[] c : list) {
					c[0] = true;
				}
			}
		}
	}

	/**
	 * Reads the stream 4 KB at a time until it ends, then closes it.
	 */
	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) {
			bytes.write(buf, 0, n);
		}
		in.close();
		return bytes.toByteArray();
	}
}
