package com.zentero.qcoinpay.payview.page;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.json.models.SetMPProcessModel;
import com.zentero.qcoinpay.listener.WapPayListener;
import com.zentero.qcoinpay.payview.PageBase;

/**
 * A web page under a title. The page's script object is an instance of the named
 * WapAct.JavaScriptCallback subclass, made with (Activity) or, with the flow, (Activity, Object
 * listener), and added under its name.
 */
public class WapPage extends PageBase {

	private final TextView mTitle;
	private final WebView mWeb;

	public WapPage(QcoinActivity activity, WapPayListener listener) {
		super(activity, null);
		mTitle = addText("");
		mTitle.setTextSize(20);
		mWeb = new WebView(activity);
		mWeb.getSettings().setJavaScriptEnabled(true);
		mWeb.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				hideLoading();
			}
		});
		mColumn.addView(mWeb, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(480)));
	}

	public void setTitle(String title) {
		mTitle.setText(title);
	}

	public boolean isLoadingShown() {
		return isLoading();
	}

	public boolean goBackInWeb() {
		if (mWeb.canGoBack()) {
			mWeb.goBack();
			return true;
		}
		return false;
	}

	public void loadUrl(String url, String jsClass, String jsName) {
		addScriptObject(jsClass, jsName, null);
		mWeb.loadUrl(url);
	}

	/** Loads the page with the flow's reset flag and caller in the query; the script object gets the listener. */
	public void loadUrlWithParams(String url, String jsClass, String jsName, SetMPProcessModel model,
			WapPayListener listener) {
		addScriptObject(jsClass, jsName, listener);
		mWeb.loadUrl(url + (url.contains("?") ? "&" : "?") + "reset_flag=" + (model.isReset() ? "Y" : "N")
				+ "&caller=" + model.getCallerKey());
	}

	private void addScriptObject(String jsClass, String jsName, Object param) {
		if (jsClass == null || jsName == null) {
			return;
		}
		try {
			Class<?> c = Class.forName(jsClass);
			Object obj = param == null ? c.getConstructor(Activity.class).newInstance(mActivity)
					: c.getConstructor(Activity.class, Object.class).newInstance(mActivity, param);
			mWeb.addJavascriptInterface(obj, jsName);
		} catch (Exception e) {
			android.util.Log.e("WapPage", "no script object " + jsClass, e);
		}
	}
}
