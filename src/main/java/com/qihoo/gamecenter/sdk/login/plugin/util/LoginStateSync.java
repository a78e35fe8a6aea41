package com.qihoo.gamecenter.sdk.login.plugin.util;

import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.WebView;

/** Gives a web page the SDK's login: the login cookies (QT) are set for the page's URL. */
public final class LoginStateSync {

	public interface Callback {
		void onSynced(boolean isLogined);
	}

	private LoginStateSync() {
	}

	/** Sets the cookies for the URL, then tells the callback (on the view's thread) whether there was a login. */
	public static void sync(WebView view, String url, final Callback callback) {
		String qt = AccessTokenStore.getQt();
		final boolean logined = !TextUtils.isEmpty(qt);
		if (logined) {
			CookieManager manager = CookieManager.getInstance();
			manager.setAcceptCookie(true);
			for (String part : qt.split(";")) {
				manager.setCookie(url, part.trim());
			}
			manager.flush();
		}
		view.post(new Runnable() {
			@Override
			public void run() {
				callback.onSynced(logined);
			}
		});
	}
}
