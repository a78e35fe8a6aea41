/*
 * Shows the coupon usage rules as a web page inside a centered frame, with a close icon on its
 * top-right corner. init builds everything in one pass and must run after the view has a size,
 * because buildContentFrame and createCloseButton read getWidth and getHeight and share frameWidth
 * and frameHeight. The frame holds a title bar, a 12 dp spacer and a container where a
 * ProgressView is shown while the WebViewer loads a fixed page. Tapping the icon finishes the
 * hosting activity.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.res.ResourceLookup;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.common.view.ProgressView;
import com.qihoo.gamecenter.sdk.common.web.view.WebViewer;
import com.qihoo.gamecenter.sdk.pay.util.PayLogger;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;

/**
 * 代金券使用规则界面.
 */
public class QihooCouponRuleWindow extends FrameLayout {

	/**
	 * Hosting activity; it supplies context for the web views and is finished by the close icon.
	 */
	private Activity activity;
	private static int DESIGN_WIDTH = 640;
	private static int DESIGN_HEIGHT = 990;
	private static int DESIGN_ALT_HEIGHT = 520;
	private ImageView closeIcon;
	/**
	 * Frame size in pixels, set by buildContentFrame and read by createCloseButton, so the content
	 * frame must be built first.
	 */
	private int frameWidth;
	private int frameHeight;
	LinearLayout contentLayout;
	private WebViewer webViewer;
	private ProgressView progressView;

	/**
	 * 构造函数.
	 *
	 * @param context
	 * @param intent
	 */
	public QihooCouponRuleWindow(Activity context, Intent intent) {
		super(context);
		this.activity = context;
	}

	/**
	 * Content is added before the close icon so the icon draws above the frame; no backdrop color
	 * or scroll wrapper is added here.
	 */
	private void buildLayout(Activity context) {

		final View contentFrame = buildContentFrame(context);
		addView(contentFrame);

		View closeBtn = createCloseButton(context);
		addView(closeBtn);

	}

	/**
	 * Height greater than width keeps the 640:990 ratio; any other shape uses the inverse. The
	 * height is capped at the view height minus 40 dp, and the width is then rescaled. A 1080x1920
	 * view with a 20 px margin gives a 1040x1608 frame with top margin (1920-1608)/2 = 156.
	 */
	private View buildContentFrame(Activity context) {
		int width = this.getWidth();
		int height = this.getHeight();

		PayLogger.log("QihooCouponRuleWindow", "width = ", width, " height = ", height);

		int margin = DisplayUtils.dipToPx(context, 10);
		// 垂直方向
		if (height > width) {
			frameWidth = width - margin - margin;
			frameHeight = frameWidth * DESIGN_HEIGHT / DESIGN_WIDTH;
			int maxH = height - DisplayUtils.dipToPx(context, 40);
			if (frameHeight > maxH) {
				PayLogger.log("QihooCouponRuleWindow", "mFrameHeight > maxH");
				frameHeight = maxH;
				frameWidth = (int) (frameHeight * ((float) DESIGN_WIDTH / DESIGN_HEIGHT));
			}
		// 水平方向
		} else {
			frameWidth = width - margin - margin;
			frameHeight = frameWidth * DESIGN_WIDTH / DESIGN_HEIGHT;
			int maxH = height - DisplayUtils.dipToPx(context, 40);
			if (frameHeight > maxH) {
				PayLogger.log("QihooCouponRuleWindow", "mFrameHeight > maxH");
				frameHeight = maxH;
				frameWidth = (int) (frameHeight * ((float) DESIGN_HEIGHT / DESIGN_ALT_HEIGHT));
			}
		}

		contentLayout = new LinearLayout(context);
		LayoutParams lp = new LayoutParams(frameWidth, frameHeight);
		lp.topMargin = (height - frameHeight) / 2;
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setLayoutParams(lp);
		//顶层标题
		contentLayout.addView(createTitleBar(context));
		// Plain 12 dp spacer between the title and the web content; it has no background of its
		// own, so the frame's drawable shows through.
		View titleLineView = new LinearLayout(context);
		titleLineView.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				DisplayUtils.dipToPx(context, 12)));
		PayResources.getInstance(context).applyDrawable(contentLayout, -1073741663);

		contentLayout.addView(titleLineView);
		contentLayout.addView(createWebContent(context));

		return contentLayout;
	}

	private View createTitleBar(Activity context) {
		RelativeLayout header = new RelativeLayout(context);
		header.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, DisplayUtils.dipToPx(context, 45)));
		PayResources.getInstance(context).applyDrawable(header, -1073741644);

		TextView titleText = new TextView(context);
		RelativeLayout.LayoutParams titleTextShowLp = new RelativeLayout.LayoutParams(
				-2, -2);
		titleTextShowLp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
		titleText.setLayoutParams(titleTextShowLp);
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				DisplayUtils.scaleTextSize(activity, 16));
		titleText.setTextColor(0xFF333333);
		titleText.setText("代金券使用规则");
		header.addView(titleText);

		return header;
	}

	/**
	 * Holds the ProgressView and the WebViewer in one FrameLayout. The progress view is shown
	 * immediately and again on every page start, and only onPageFinished hides it; load errors
	 * have no handling of their own.
	 */
	private View createWebContent(Activity context) {
		FrameLayout container = new FrameLayout(context);
		LayoutParams lp = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		container.setLayoutParams(lp);

		// * progress bar tips view
		progressView = new ProgressView(activity);
		progressView.setBackgroundColor(Color.argb(0x50, 0x28, 0x28, 0x28));
		progressView.setViewTips(ResourceLookup
				.getString(ResourceLookup.StringIds.loading_tip));
		progressView.show();
		container.addView(progressView);

		/**
		 * * web view **
		 */
		webViewer = new WebViewer(activity);
		webViewer
				.setOnWebViewClient(new WebViewer.WebViewClientListener() {
					@Override
					public void onPageStarted(WebView view, String url,
											  Bitmap favicon) {
						progressView.show();

					}

					@Override
					public void onPageFinished(WebView view, String url) {
						progressView.hide();
						// Focus moves to the web content once a page has loaded, so it receives
						// key input.
						webViewer.requestFocus();

					}

					@Override
					public void onReceivedError(WebView view, int errorCode,
												String description, String failingUrl) {
					}

					@Override
					public boolean shouldOverrideUrlLoading(WebView view,
															String url) {
						// Returns false for every URL instead of handling links here.
						return false;
					}
				});

		container.addView(webViewer, new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// load url.
		webViewer.loadUrl("http://rules.example/newucenter/goldrule");

		return container;
	}

	/**
	 * Puts the 41 dp icon's center on the frame's top edge, with its right edge a quarter of its
	 * size past the frame's right edge; margins below 0 clamp to 0. Needs frameWidth and
	 * frameHeight from buildContentFrame.
	 */
	private View createCloseButton(Activity context) {
		closeIcon = new ImageView(context);
		int size = DisplayUtils.dipToPx(context, 41);

		int width = this.getWidth();
		int height = this.getHeight();
		PayLogger.log("QihooCouponRuleWindow", " width = ", width, " height = ", height);

		int topMargin = (height - frameHeight) / 2 - size / 2;
		topMargin = topMargin < 0 ? 0 : topMargin;
		int rightMargin = (width - frameWidth) / 2 - size / 4;
		rightMargin = rightMargin >= 0 ? rightMargin : 0;
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				size, size);
		lp.gravity = Gravity.TOP | Gravity.RIGHT;
		lp.topMargin = topMargin;
		lp.rightMargin = rightMargin;
		closeIcon.setLayoutParams(lp);
		PayResources.getInstance(context).applyDrawable(closeIcon,
				1073741887, 1073741888, 1073741888);
		closeIcon.setOnClickListener(closeListener);
		return closeIcon;
	}

	/**
	 * Only closeIcon uses this listener; a tap finishes the activity without any confirmation.
	 */
	private View.OnClickListener closeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == closeIcon) {
				activity.finish();
			}
		}
	};

	/**
	 * 初始化窗口.
	 */
	public void init() {
		// Builds the whole window; there is no separate data request, and the page starts loading
		// as soon as the WebViewer is created.
		buildLayout(activity);
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
	}

}
