/*
 * Holds one WebView filling the frame. setJSCallback registers a new GoldStoreJavascriptInterface
 * bound to the callback, and the same callback hears when a page finishes loading. release
 * unregisters the interface and destroys the WebView, after which the wrapper must not be used.
 */
package com.qihoo.gamecenter.sdk.support.goldstore.homepage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

/**
 * The store page: a WebView with JavaScript on and GoldStoreJavascriptInterface registered under
 * the name "GoldStore". The callback hears onReady when a page has finished loading.
 */
public class WebViewWrapper extends FrameLayout {
	public static final String JS_NAME = "GoldStore";

	private WebView webView;
	private GoldStoreJavascriptInterface.JSCallback callback;

	@SuppressLint("SetJavaScriptEnabled")
	public WebViewWrapper(Context context) {
		super(context);
		webView = new WebView(context);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// onPageFinished fires for each page that finishes, reloads included, so onReady
				// can run several times.
				if (callback != null) {
					callback.onReady();
				}
			}
		});
		addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setJSCallback(GoldStoreJavascriptInterface.JSCallback callback) {
		this.callback = callback;
		GoldStoreJavascriptInterface jsInterface = new GoldStoreJavascriptInterface(getContext());
		jsInterface.setJSCallback(callback);
		// An interface added after a page has loaded becomes visible to that page's JavaScript
		// only after the next load or reload.
		webView.addJavascriptInterface(jsInterface, JS_NAME);
	}

	public void load(String url) {
		webView.loadUrl(url);
	}

	public void refresh() {
		webView.reload();
	}

	public void release() {
		webView.removeJavascriptInterface(JS_NAME);
		// The WebView is taken out of the layout before it is destroyed.
		removeView(webView);
		webView.destroy();
	}
}
