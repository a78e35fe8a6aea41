package com.qihoo.gamecenter.sdk.login.plugin.util;

import android.app.Activity;

import com.qihoo.gamecenter.sdk.common.env.SdkEnv;

/**
 * The logged-in user: the Qihoo user id (qid), the app's open id, the access token of the
 * platform's APIs and the login cookies (QT, "Q=...; T=..."). The login flow sets them.
 */
public final class AccessTokenStore {

	private static String qid = "";
	private static String openId = "";
	private static String accessToken = "";
	private static String qt = "";

	private AccessTokenStore() {
	}

	/** Records a login (the login flow calls it with the sign-in server's answer). */
	public static synchronized void setLogin(String userQid, String userOpenId, String token, String cookies) {
		qid = nonNull(userQid);
		openId = nonNull(userOpenId);
		accessToken = nonNull(token);
		qt = nonNull(cookies);
	}

	/** A new access token for the same user (re-login). */
	public static synchronized void setAccessToken(String token) {
		accessToken = nonNull(token);
	}

	/** Forgets the login. */
	public static synchronized void clear() {
		setLogin("", "", "", "");
	}

	public static synchronized String getAccessToken() {
		return accessToken;
	}

	public static synchronized String getQid() {
		return qid;
	}

	public static synchronized String getUserId() {
		return qid;
	}

	public static synchronized String getOpenId() {
		return openId;
	}

	public static synchronized String getQt() {
		return qt;
	}

	/** The token and QT checks before a function are always made. */
	public static boolean isCheckSkipped() {
		return false;
	}

	/** The name of the game that uses the SDK. */
	public static String getAppName() {
		Activity game = SdkEnv.getCurrent();
		return game == null ? "" : String.valueOf(game.getApplicationInfo().loadLabel(game.getPackageManager()));
	}

	private static String nonNull(String s) {
		return s == null ? "" : s;
	}
}
