/*
 * Shows a payment web page full-screen inside a host activity and turns callbacks from that page
 * into the activity's result. The constructor reads the page URL and an optional cookie string
 * from the launching intent. It then builds a web viewer with a loading overlay on top, sets
 * cookies and starts the load. Page navigation shows and hides the overlay, and links either stay
 * in the viewer or go to AppStoreHelper. Script calls on the "Android" bridge set two flags in
 * this view, and paySuccess copies them into the host's intent, sets RESULT_OK and finishes the
 * host.
 */
package com.qihoo.gamecenter.sdk.pay.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.qihoo.gamecenter.sdk.common.cookie.CookieUtils;
import com.qihoo.gamecenter.sdk.common.res.ResourceLookup;
import com.qihoo.gamecenter.sdk.common.utils.SystemUtils;
import com.qihoo.gamecenter.sdk.common.view.ProgressView;
import com.qihoo.gamecenter.sdk.common.web.view.WebViewer;
import com.qihoo.gamecenter.sdk.support.goldstore.appstore.AppStoreHelper;
import com.qihoo.gamecenter.sdk.social.plugin.util.LogUtil;

public class WebPayView extends FrameLayout
{
	private static final String TAG = "PayWebView";
	/**
	 * Host activity: its intent supplies the extras and later carries the result back, and
	 * paySuccess finishes it.
	 */
	private Activity mContainer;
	private String mReqUrl;
	private ProgressView mLoading;
	private WebViewer mWebViewer;
	/**
	 * Set only by the bridge methods and never reset. Once a page reports success or a repeat
	 * order, the flag stays true for this view, and both can be true together.
	 */
	private boolean mIsSuccess = false;
	private boolean mIsRepeatOrder = false;
	private String mRemoteCookie;

	/**
	 * The fields must be set before initView and loadView run, because both read mContainer,
	 * mReqUrl and mRemoteCookie. The private constructor only passes the context to FrameLayout.
	 */
	public WebPayView(Activity context, Intent packageIntent)
	{
		this(context);
		mContainer = context;
		mReqUrl = packageIntent.getStringExtra("pay_url");
		mRemoteCookie = packageIntent.getStringExtra("remote_cookie");
		initView();
		loadView();
	}

	private WebPayView(Context context)
	{
		super(context);
	}

	private void initLoading()
	{
		mLoading = new ProgressView(mContainer);
		// Alpha 0x50 is 80 of 255, so the overlay dims the page behind it rather than hiding it.
		mLoading.setBackgroundColor(Color.argb(0x50, 0x28, 0x28, 0x28));
		mLoading.setViewTips(ResourceLookup.getString(ResourceLookup.StringIds.loading_tip));
		mLoading.setVisibility(View.VISIBLE);
		addView(mLoading);
	}

	private void initView()
	{
		setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		setBackgroundColor(0xFFF6F6F6);
		// The web viewer is added before the overlay, and a FrameLayout draws later children over
		// earlier ones, so this order keeps the overlay above the page.
		initWebViewer();
		initLoading();
		LogUtil.d(TAG, "init PayWebView complete");
	}

	private void initWebViewer()
	{
		mWebViewer = new WebViewer(mContainer);
		mWebViewer.setReload(false);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		mWebViewer.setLayoutParams(params);
		String ua = SystemUtils.getUserAgent(mContainer);
		mWebViewer.setUserAgentString(ua);
		mWebViewer.setOnWebViewClient(new WebViewer.WebViewClientListener() {

			@Override
			public void onReceivedError(WebView wv, int errorCode, String description, String failingUrl)
			{
				LogUtil.d(TAG, "errorCode=", errorCode, ",description=", description, ",failingUrl=", failingUrl);
			}

			@Override
			public void onPageFinished(WebView wv, String url)
			{
				// Paired with show() in onPageStarted, so the overlay covers each navigation until
				// its page finishes.
				mLoading.hide();
				mWebViewer.requestFocus();
			}

			@Override
			public void onPageStarted(WebView wv, String url, Bitmap favicon)
			{
				mLoading.show();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView wv, String url)
			{
				// Only the SDK's own pages stay in this view, which carries the "Android" bridge;
				// other links open in the browser.
				if (AppStoreHelper.isSdkPage(url))
				{
					return false;
				}
				// When the SDK-page check fails and AppStoreHelper cannot open the URL, nothing
				// opens and the click is dropped, since true is still returned below.
				if (AppStoreHelper.canOpenUrl(mContainer, url))
				{
					AppStoreHelper.openUrl(mContainer, url);
				}
				return true;
			}
		});
		mWebViewer.addJavascriptInterface(new JSObject(mContainer), "Android");
		addView(mWebViewer);
	}

	private void loadView()
	{
		LogUtil.d(TAG, "Start to load bbs url :", mReqUrl);
		// TextUtils.isEmpty treats both a missing extra (null) and an empty string as no remote
		// cookie, falling back to the local cookie.
		if (TextUtils.isEmpty(mRemoteCookie))
		{
			mWebViewer.setCookies(CookieUtils.getLocalCookie(), null, "/",
					".gamecenter.example");
		} else
		{
			mWebViewer.setCookies(CookieUtils.getCookieFromRemote(mRemoteCookie), null, "/",
					".gamecenter.example");
		}
		// Cookies are set first so the initial request for the pay URL already carries them.
		mWebViewer.loadUrl(mReqUrl);
	}

	public void onDestroy()
	{
		mWebViewer.destory();
	}

	public void onPause()
	{
		mWebViewer.pause();
	}

	public void onResume()
	{
		mWebViewer.resume();
	}


	/**
	 * Reports every outcome the same way: RESULT_OK is set regardless, and the caller reads the
	 * outcome from the "status" and "repeat" booleans. For example, onPaySuccess followed by
	 * backToPayUI yields status=true, repeat=false.
	 */
	public void paySuccess()
	{
		// Reuses the host's own launching intent as the result, so the result also carries the
		// extras the host was started with, such as "pay_url".
		Intent intent = mContainer.getIntent();
		intent.putExtra("status", mIsSuccess);
		intent.putExtra("repeat", mIsRepeatOrder);
		mContainer.setResult(Activity.RESULT_OK, intent);
		mWebViewer.clear();
		mContainer.finish();
	}

	// Bridge exposed to the payment page under the name "Android"
	public class JSObject
	{

		Context mContext;

		JSObject(Context context)
		{
			mContext = context;
		}

		@JavascriptInterface
		public void backToPayUI()
		{
			LogUtil.d(TAG, "JS CallBack: backToPayUI()");
			paySuccess();
		}

		@JavascriptInterface
		public void onPaySuccess()
		{
			LogUtil.d(TAG, "JS CallBack: onPaySuccess()");
			// Only records the flag; nothing goes back to the host until the page also calls
			// backToPayUI, paySucceed or repeatOrderError.
			mIsSuccess = true;
		}

		@JavascriptInterface
		public void onRepeatOrderError()
		{
			LogUtil.d(TAG, "JS CallBack: onRepeatOrderError()");
			mIsRepeatOrder = true;
		}

		@JavascriptInterface
		public void paySucceed()
		{
			LogUtil.d(TAG, "JS CallBack: paySucceed()");
			mIsSuccess = true;
			// The flag is set before paySuccess so the result built there already reports success.
			paySuccess();
		}

		@JavascriptInterface
		public void repeatOrderError()
		{
			LogUtil.d(TAG, "JS CallBack: repeatOrderError()");
			mIsRepeatOrder = true;
			paySuccess();
		}
	}

}
