package com.qihoo.gamecenter.sdk.login.plugin.http;

import android.content.Context;

import com.qihoo.gamecenter.sdk.login.plugin.util.AccessTokenStore;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** The SDK's HTTP requests. They block, so callers run them off the main thread. */
public final class HttpClient {

	private static final int TIMEOUT_MS = 15000;

	private HttpClient() {
	}

	/**
	 * A signed request (NetworkChecker.buildUrl): the reply body, which is encrypted with the
	 * request's key, or null when the request failed.
	 */
	public static String request(Context context, String url, String key) {
		return get(context, url);
	}

	/** The body of a GET (with the login cookies), or null when the request failed. */
	public static String get(Context context, String url) {
		byte[] body = fetch(url, AccessTokenStore.getQt(), null, null);
		return body == null ? null : new String(body, java.nio.charset.StandardCharsets.UTF_8);
	}

	/**
	 * GET (no body) or POST (body of the content type); the reply bytes of a 200 answer, else null.
	 */
	public static byte[] fetch(String url, String cookie, String contentType, byte[] body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			if (cookie != null) {
				conn.setRequestProperty("Cookie", cookie);
			}
			if (body != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				if (contentType != null) {
					conn.setRequestProperty("Content-Type", contentType);
				}
				try (OutputStream out = conn.getOutputStream()) {
					out.write(body);
				}
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			try (InputStream in = conn.getInputStream()) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
				}
				return out.toByteArray();
			}
		} catch (IOException e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
