package com.qihoo.gamecenter.sdk.login.plugin.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.version.SdkVersion;
import com.qihoo.gamecenter.sdk.login.plugin.http.HttpClient;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signed, encrypted requests to the platform, and a few helpers of the login plugin.
 * <p>
 * The scheme (the stand-in server's CommonRoutes does the same):
 * <ul>
 * <li>each request has its own key of 8 letters and digits (getDesKey) and a nonce;</li>
 * <li>the URL carries the plain parameters as they are, the request key as "desk", the
 * parameters to hide as "parad" = Base64(DES/ECB/PKCS5Padding(key, "name=value&..." URL-encoded))
 * and "sig" = MD5 hex of the plain and signed parameters sorted by name, as "name=value" joined
 * by "&", followed by the key;</li>
 * <li>the reply body is Base64(DES/ECB/PKCS5Padding(key, UTF-8 JSON text)) (decrypt).</li>
 * </ul>
 */
public final class NetworkChecker {

	private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
	private static final SecureRandom RANDOM = new SecureRandom();

	/** A request parameter. */
	public static class SignedParam {
		public final String name;
		public final String value;

		public SignedParam(String name, String value) {
			this.name = name;
			this.value = value == null ? "" : value;
		}
	}

	private NetworkChecker() {
	}

	/** A random nonce of 16 hex digits. */
	public static String createNonce() {
		return String.format("%016x", RANDOM.nextLong());
	}

	/** A new request key: 8 random letters and digits. */
	public static String getDesKey() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 8; i++) {
			sb.append(ALPHABET.charAt(RANDOM.nextInt(ALPHABET.length())));
		}
		return sb.toString();
	}

	public static String getSdkVersion() {
		return SdkVersion.getVersionName();
	}

	/**
	 * The request URL: base plus the plain parameters, the key, the encrypted parameters and the
	 * signature over the plain and signed ones.
	 */
	public static String buildUrl(String base, List<SignedParam> plain, List<SignedParam> signed,
			List<SignedParam> encrypted, String key) {
		StringBuilder url = new StringBuilder(base);
		if (!base.endsWith("?") && !base.endsWith("&")) {
			url.append(base.contains("?") ? '&' : '?');
		}
		for (SignedParam p : plain) {
			url.append(encode(p.name)).append('=').append(encode(p.value)).append('&');
		}
		url.append("desk=").append(encode(key));
		url.append("&parad=").append(encode(encrypt(form(encrypted), key)));
		List<SignedParam> all = new ArrayList<SignedParam>(plain);
		all.addAll(signed);
		url.append("&sig=").append(sign(all, key));
		return url.toString();
	}

	/** The reply text of an encrypted reply, or null when it is not one of this key. */
	public static String decrypt(String body, String key) {
		if (body == null) {
			return null;
		}
		try {
			return new String(des(Cipher.DECRYPT_MODE, key, Base64.getDecoder().decode(body.trim())),
					StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	/** Base64 of the DES encryption of the text under the key. */
	public static String encrypt(String text, String key) {
		try {
			return Base64.getEncoder().encodeToString(des(Cipher.ENCRYPT_MODE, key, text.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** MD5 (hex) of the parameters sorted by name as "name=value&..." followed by the key. */
	public static String sign(List<SignedParam> params, String key) {
		List<SignedParam> sorted = new ArrayList<SignedParam>(params);
		Collections.sort(sorted, new Comparator<SignedParam>() {
			@Override
			public int compare(SignedParam a, SignedParam b) {
				return a.name.compareTo(b.name);
			}
		});
		StringBuilder sb = new StringBuilder();
		for (SignedParam p : sorted) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(p.name).append('=').append(p.value);
		}
		sb.append(key);
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : md5) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** True for an 11-digit mainland mobile number (1 followed by 3-9). */
	public static boolean isMobileNumber(String number) {
		return number != null && number.matches("1[3-9]\\d{9}");
	}

	/** Makes [start, end) of the text a link and underlines [lineStart, lineEnd), in the view. */
	public static void setClickableSpan(TextView view, SpannableString text, ClickableSpan span, int start,
			int end, int lineStart, int lineEnd) {
		int len = text.length();
		text.setSpan(span, Math.min(start, len), Math.min(end, len), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		text.setSpan(new UnderlineSpan(), Math.min(lineStart, len), Math.min(lineEnd, len),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		view.setText(text);
		view.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/** Opens an SDK screen (ContainerActivity) for the intent's function code. */
	public static void startSdkActivity(Activity activity, Intent intent, IDispatcherCallback callback) {
		intent.setClassName(activity, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
		intent.putExtra("callback_id", CallbackRegistry.register(callback));
		activity.startActivity(intent);
	}

	/**
	 * Asks the sign-in server for a new access token with the login cookies (QT); true when the
	 * store has one. It blocks, so callers run it off the main thread.
	 */
	public static boolean reLogin(Context context) {
		String qt = AccessTokenStore.getQt();
		if (TextUtils.isEmpty(qt)) {
			return false;
		}
		byte[] reply = HttpClient.fetch("https://passport.sdk.example/relogin", qt, null, null);
		try {
			JSONObject json = new JSONObject(new String(reply, StandardCharsets.UTF_8));
			String token = json.optString("access_token");
			if (json.optInt("errno", -1) == 0 && !TextUtils.isEmpty(token)) {
				AccessTokenStore.setAccessToken(token);
				return true;
			}
		} catch (Exception e) {
			// no reply or no JSON: the login stays as it was
		}
		return false;
	}

	private static String form(List<SignedParam> params) {
		StringBuilder sb = new StringBuilder();
		for (SignedParam p : params) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(encode(p.name)).append('=').append(encode(p.value));
		}
		return sb.toString();
	}

	private static byte[] des(int mode, String key, byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), 0, 8, "DES"));
		return cipher.doFinal(data);
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
