package com.qihoo.gamecenter.sdk.login.plugin.request;

import android.app.Activity;

import com.qihoo.gamecenter.sdk.login.plugin.http.HttpClient;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Asks the sign-in server to send an SMS code to a phone number (registration). The request runs
 * in the background; the answer reaches the callback on the main thread.
 */
public class SmsRequest {

	/** When to send: AlwaysSend sends a new code even if one was sent before. */
	public enum SendMode {
		AlwaysSend
	}

	static final String URL = "https://passport.sdk.example/sms/send";

	private final Activity activity;
	private final String clientId;

	public SmsRequest(Activity activity, String clientId) {
		this.activity = activity;
		this.clientId = clientId;
	}

	public void send(final String phone, final SendMode mode, final SmsResponseCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String form = "phone=" + encode(phone) + "&client_id=" + encode(clientId) + "&mode=" + mode.name();
				byte[] reply = HttpClient.fetch(URL, null, "application/x-www-form-urlencoded",
						form.getBytes(StandardCharsets.UTF_8));
				final String content = reply == null ? "" : new String(reply, StandardCharsets.UTF_8);
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						callback.onResponse(content);
					}
				});
			}
		}).start();
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s == null ? "" : s, "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
