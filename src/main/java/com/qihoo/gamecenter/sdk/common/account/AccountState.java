package com.qihoo.gamecenter.sdk.common.account;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.AppInfo;
import com.qihoo.gamecenter.sdk.login.plugin.util.AccessTokenStore;

/**
 * The SDK's session: whether the game has called login, the logged-in user (kept by
 * AccessTokenStore) and the game's app key and channel.
 */
public final class AccountState {

	private static boolean loginCalled = false;
	private static Context appContext;

	private AccountState() {
	}

	/** Remembers the game's application context (at Matrix.init) for the app key and channel. */
	public static void init(Context context) {
		appContext = context.getApplicationContext();
	}

	public static boolean isLoginCalled() {
		return loginCalled;
	}

	/** Set when the game calls the login function; DispatcherPay's gate reads it. */
	public static void setLoginCalled(boolean called) {
		loginCalled = called;
	}

	public static boolean isLoggedIn() {
		return !TextUtils.isEmpty(AccessTokenStore.getAccessToken());
	}

	public static String getUserId() {
		return AccessTokenStore.getUserId();
	}

	public static String getQihooUserId() {
		return AccessTokenStore.getQid();
	}

	public static String getAccessToken() {
		return AccessTokenStore.getAccessToken();
	}

	/** The login cookies ("Q=...; T=...") for web pages of the platform. */
	public static String getCookie() {
		return AccessTokenStore.getQt();
	}

	public static String getAppKey() {
		return appContext == null ? "" : AppInfo.getAppKey(appContext);
	}

	public static String getChannelId() {
		return appContext == null ? "" : AppInfo.getChannel(appContext);
	}

	/** Forgets the login (SDK destroy). */
	public static void reset() {
		loginCalled = false;
		AccessTokenStore.clear();
	}
}
