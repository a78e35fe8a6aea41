package com.qihoo.gamecenter.sdk.common.web;

import android.content.Context;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.qihoo.gamecenter.sdk.common.account.AccountState;

/** Loading and releasing the SDK's web views. */
public final class WebViewHelper {

	private WebViewHelper() {
	}

	/** Loads the page with the SDK's login cookies. */
	public static void loadUrl(WebView webView, String url) {
		String cookie = AccountState.getCookie();
		if (cookie != null && !cookie.isEmpty()) {
			CookieManager manager = CookieManager.getInstance();
			for (String part : cookie.split(";")) {
				manager.setCookie(url, part.trim());
			}
		}
		webView.loadUrl(url);
	}

	/** Takes the view from its parent and destroys it. */
	public static void destroyWebView(WebView webView) {
		if (webView == null) {
			return;
		}
		if (webView.getParent() instanceof ViewGroup) {
			((ViewGroup) webView.getParent()).removeView(webView);
		}
		webView.destroy();
	}

	/** Writes the cookies that the pages set to storage. */
	public static void release(Context context) {
		CookieManager.getInstance().flush();
	}
}
