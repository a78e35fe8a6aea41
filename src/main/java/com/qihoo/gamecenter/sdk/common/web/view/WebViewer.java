/*
 * Wraps one WebView that fills this frame, with JavaScript and DOM storage on, and forwards its
 * events. setOnWebViewClient and setOnWebChromeClient each install a client whose callbacks pass
 * straight to the given listener, so the listener's return values decide how loading and script
 * dialogs are handled. Cookies go into the shared CookieManager before pages load. resume and
 * pause follow the host's lifecycle, and resume can also reload. destory detaches and destroys the
 * view, after which none of the other methods can be used.
 */
package com.qihoo.gamecenter.sdk.common.web.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

/** A web page view of the SDK: a WebView with JavaScript on, whose events go to two listeners. */
public class WebViewer extends FrameLayout {

	public interface WebViewClientListener {
		void onPageStarted(WebView view, String url, Bitmap favicon);

		void onPageFinished(WebView view, String url);

		void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

		boolean shouldOverrideUrlLoading(WebView view, String url);
	}

	public interface WebChromeClientListener {
		boolean onJsAlert(WebView view, String url, String message, JsResult result);

		boolean onJsConfirm(WebView view, String url, String message, JsResult result);

		boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result);

		/** A page's file input asks for a file; the answer goes to the callback. */
		void openFileChooser(ValueCallback callback, String acceptType, String capture);

		void onProgressChanged(WebView view, int newProgress);
	}

	private final WebView webView;
	private boolean reload;

	@SuppressLint("SetJavaScriptEnabled")
	public WebViewer(Context context) {
		super(context);
		webView = new WebView(context);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * The listener is called without a null check, so it must not be null. Calling this again
	 * replaces the previous client.
	 */
	public void setOnWebViewClient(final WebViewClientListener listener) {
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				listener.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				listener.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				listener.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// True from the listener stops the WebView from loading the URL itself; false lets
				// it load in this view.
				return listener.shouldOverrideUrlLoading(view, url);
			}
		});
	}

	public void setOnWebChromeClient(final WebChromeClientListener listener) {
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				return listener.onJsAlert(view, url, message, result);
			}

			@Override
			public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
				return listener.onJsConfirm(view, url, message, result);
			}

			@Override
			public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
					JsPromptResult result) {
				return listener.onJsPrompt(view, url, message, defaultValue, result);
			}

			@Override
			public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
				// Only the first accepted MIME type is passed on, or an empty string when the page
				// names none; capture is always passed as empty.
				String[] types = params.getAcceptTypes();
				listener.openFileChooser(callback, types.length > 0 ? types[0] : "", "");
				// Returning true takes charge of the callback. The listener must answer it, even
				// with null, or the page cannot open another chooser.
				return true;
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				listener.onProgressChanged(view, newProgress);
			}
		});
	}

	/** Whether resume() loads the page again. */
	public void setReload(boolean reload) {
		this.reload = reload;
	}

	public void setUserAgentString(String userAgent) {
		webView.getSettings().setUserAgentString(userAgent);
	}

	@SuppressLint("JavascriptInterface")
	public void addJavascriptInterface(Object object, String name) {
		webView.addJavascriptInterface(object, name);
	}

	/** Sets each "name=value" of the cookie text for the domain and path. */
	public void setCookies(String cookie, String expires, String path, String domain) {
		if (TextUtils.isEmpty(cookie)) {
			return;
		}
		CookieManager manager = CookieManager.getInstance();
		manager.setAcceptCookie(true);
		String host = domain.startsWith(".") ? domain.substring(1) : domain;
		for (String part : cookie.split(";")) {
			if (part.trim().isEmpty()) {
				continue;
			}
			// Each part becomes its own cookie string. For example, "uid=5" with path "/" and
			// domain ".a.b" gives "uid=5; domain=.a.b; path=/", and "; expires=..." is added when
			// an expiry is given.
			String value = part.trim() + "; domain=" + domain + "; path=" + path;
			if (!TextUtils.isEmpty(expires)) {
				value += "; expires=" + expires;
			}
			manager.setCookie("http://" + host, value);
		}
		// flush writes the cookies to storage right away rather than at some later point.
		manager.flush();
	}

	public void loadUrl(String url) {
		webView.loadUrl(url);
	}

	public String getUrl() {
		return webView.getUrl();
	}

	/** Goes back a page; false when there is none. */
	public boolean goBack() {
		if (webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return false;
	}

	/** Stops loading and forgets the pages visited. */
	public void clear() {
		webView.stopLoading();
		// Once the history is cleared, a following goBack finds no earlier page and returns false.
		webView.clearHistory();
	}

	public void resume() {
		webView.onResume();
		// reload stays false until setReload(true), so by default resume only resumes the WebView.
		if (reload) {
			webView.reload();
		}
	}

	public void pause() {
		webView.onPause();
	}

	public void destory() {
		// The view is removed from the layout before destroy, as WebView requires.
		removeView(webView);
		webView.destroy();
	}
}
