package com.qihoo.gamecenter.sdk.common.web.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** The SDK's WebView: JavaScript and DOM storage on; base clients that pages' windows extend. */
public class WebViewEx extends WebView {

	@SuppressLint("SetJavaScriptEnabled")
	public WebViewEx(Context context) {
		super(context);
		getSettings().setJavaScriptEnabled(true);
		getSettings().setDomStorageEnabled(true);
	}

	/** Loads every link in the same view. */
	public static class BaseViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return false;
		}
	}

	public static class BaseChromeClient extends WebChromeClient {
	}
}
