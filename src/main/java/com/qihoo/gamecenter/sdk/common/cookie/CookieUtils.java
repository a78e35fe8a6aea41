package com.qihoo.gamecenter.sdk.common.cookie;

import android.net.Uri;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.account.AccountState;

/** The login cookies that the SDK's web pages are given. */
public final class CookieUtils {

	private CookieUtils() {
	}

	/** The cookies of the SDK's own login ("Q=...; T=..."). */
	public static String getLocalCookie() {
		return AccountState.getCookie();
	}

	/** The cookies that the caller handed over (URL-encoded in the extra "remote_cookie"). */
	public static String getCookieFromRemote(String remote) {
		return TextUtils.isEmpty(remote) ? "" : Uri.decode(remote);
	}
}
