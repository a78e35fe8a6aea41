/*
 * Builds a dimmed popup holding a frame with a 640:990 aspect ratio, a web view with error and
 * progress overlays, an optional bottom bar and a close button. The constructor only stores its
 * arguments. show() runs setupLayout, which sizes everything from this view's measured width and
 * height, creates the web view and loads the URL once login state has been synced. Web view
 * callbacks switch the progress and error views. Scrolls made while a finger is dragging slide the
 * bottom bar in and out.
 */
package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.common.util.NinePatchUtils;
import com.qihoo.gamecenter.sdk.common.view.ProgressView;
import com.qihoo.gamecenter.sdk.common.web.WebViewHelper;
import com.qihoo.gamecenter.sdk.common.web.view.WebViewEx;
import com.qihoo.gamecenter.sdk.common.res.ResourceLookup;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginStateSync;
import com.qihoo.gamecenter.sdk.login.plugin.util.NetworkChecker;
import com.qihoo.gamecenter.sdk.login.plugin.util.TextSizes;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;
import com.qihoo.gamecenter.sdk.support.goldstore.appstore.AppStoreHelper;
import com.qihoo.gamecenter.sdk.support.utils.SDKJsHandler;
import com.qihoo.gamecenter.sdk.support.utils.SDKUserCenterJsHandler;
import com.qihoo.gamecenter.sdk.support.utils.SupportLog;

public class BulletinDetailWindow extends RelativeLayout {

	private String framePicPath;
	private String normalPicPath;
	private String pressPicPath;

	private Drawable frameDrawable;
	private Drawable buttonDrawable;

	private BulletinDetailBottomBar bottomBar;
	private BulletinWebView webView;
	private ProgressView progressView;
	private ImageView closeButton;
	private int frameWidth;
	private int frameHeight;

	private Intent intent = null;
	private LinearLayout errorLayout;
	private TextView refreshText;
	/**
	 * Set by the web view's touch listener and read by scrollListener, so only finger-driven
	 * scrolling moves the bottom bar.
	 */
	private boolean touching = false;// 表示正在触摸屏幕
	/** WebView 要加载的URL **/
	private String url = null;
	/** WebView 的滚动监听器 **/
	private BulletinWebView.ScrollListener scrollListener = new BulletinWebView.ScrollListener() {

		@Override
		public void onScrolled(int x, int y, int oldX, int oldY) {
			if (touching) {
				// The scroll offset at the bottom of the page, e.g. content height 2000 at scale
				// 1.5 in an 800 px view gives 2200.
				float maxHeight = webView.getContentHeight()
						* webView.getScale() - webView.getHeight();
				// A move of more than 1 px counts, so jitter is ignored; reaching the bottom also
				// hides the bar, and reaching the top shows it.
				if ((y > oldY + 1 && y > 0) || y >= maxHeight) { // 向下拉，隐藏底部工具条
					hideBottomBar();
				} else if (y < oldY - 1 && y > 0 || y <= 0) { // 向上推，显示底部工具条
					showBottomBar();
				}
			}
		}
	};
	/**
	 * When true, createBottomBar builds no bar, so bottomBar stays null and hideBottomBar and
	 * showBottomBar do nothing.
	 */
	private boolean hideBottomBar = false;// 表示是否隐藏底部工具条

	public BulletinDetailWindow(Context context, String framePicPath,
			String normalPicPath, String pressPicPath, String url,
			boolean hideBottomBar) {
		super(context);
		this.framePicPath = framePicPath;
		this.normalPicPath = normalPicPath;
		this.pressPicPath = pressPicPath;
		this.url = url;
		this.hideBottomBar = hideBottomBar;
	}

	/**
	 * Returns null for an empty path, a file that fails to decode, or a thrown error; a path
	 * ending in ".9.png" in any case goes through the nine-patch loader so its stretch areas are
	 * kept.
	 */
	private Drawable createDrawableFromFile(final String filePath) {
		Drawable result = null;

		if (!TextUtils.isEmpty(filePath)) {
			try {
				if (filePath.toLowerCase().endsWith(".9.png")) {
					result = NinePatchUtils.createFromFile(
							getContext(), filePath);
				} else {
					result = BitmapDrawable.createFromPath(filePath);
				}
			} catch (Throwable e) {
				e.printStackTrace();
				SupportLog.error("BulletinDetailWindow",
						"createDrawableFromFile: ", filePath, " error!",
						e.getLocalizedMessage());
			}
		}
		return result;
	}

	// 初始化Layout
	@SuppressWarnings("deprecation")
	private void setupLayout(Context context) {
		// If either custom drawable is missing, both the frame and the button are replaced by the
		// built-in ones.
		loadDrawables();
		if (frameDrawable == null || buttonDrawable == null) {
			loadDefaultDrawables();
		}

		// These are 0 until this view has been laid out, which is why show() has to wait for
		// layout.
		int w = getWidth();
		int h = getHeight();
		SupportLog.info("BulletinDetailWindow", "new w = ", w, " h = ", h);

		setBackgroundDrawable(new ColorDrawable(0x40000000));

		RelativeLayout windowContainer = new RelativeLayout(context);

		int marginPix = DisplayUtils.dipToPx(context, 10.0f);
		frameWidth = w - 2 * marginPix;
		// For example, w=1920, h=1080 at density 3 gives frameWidth 1860 and frameHeight 2877;
		// that is above maxHeight 960, so it becomes 960 by (int)(960*0.64646465)=620, keeping the
		// 640:990 ratio.
		frameHeight = frameWidth * 990 / 640; // 基于背景图的宽高比例得到高度
		int maxHeight = h - DisplayUtils.dipToPx(context, 40.0f);
		if (frameHeight > maxHeight) {
			frameHeight = maxHeight;
			frameWidth = (int) (frameHeight * 0.64646465f); // 按背景图的比例重新计算长度
		}
		SupportLog.info("BulletinDetailWindow", "frame width = ",
				frameWidth, " frame height = ", frameHeight);

		// 外框布局
		LayoutParams params = new LayoutParams(frameWidth, frameHeight);
		// Centers the frame vertically; the close button uses the same offset to sit on the
		// frame's top edge.
		params.topMargin = (h - frameHeight) / 2;
		params.addRule(CENTER_HORIZONTAL, TRUE);
		windowContainer.setLayoutParams(params);

		// The background view is added second, so its copy of frameDrawable is drawn above the web
		// content.
		windowContainer.addView(createFrameView(context));
		windowContainer.addView(createBackgroundView(context));

		addView(windowContainer);
		addView(createCloseButton(context));
	}

	/**
	 * The result nests as framed FrameLayout → RelativeLayout → content FrameLayout, with the
	 * bottom bar pinned to the bottom of the RelativeLayout.
	 */
	private View createFrameView(Context context) {
		FrameLayout frame = new FrameLayout(context);
		frame.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		frame.setBackgroundDrawable(frameDrawable);

		RelativeLayout frameLayout = new RelativeLayout(context);
		frameLayout.setLayoutParams(new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		FrameLayout contentFrame = new FrameLayout(context);
		contentFrame.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setupWebView(context);
		contentFrame.addView(webView);
		// Added in stacking order: the error page covers the web view, and the progress view,
		// added last, covers both.
		contentFrame.addView(createErrorView(context));

		createProgressView(context);
		contentFrame.addView(progressView);
		frameLayout.addView(contentFrame);

		createBottomBar(context);
		if (bottomBar != null) {
			frameLayout.addView(bottomBar);
		}
		frame.addView(frameLayout);
		return frame;
	}

	private void createProgressView(Context context) {
		progressView = new ProgressView(context);
		progressView.setBackgroundColor(Color.argb(0x50, 0x28, 0x28, 0x28));
		progressView.setViewTips(ResourceLookup.getString(ResourceLookup.StringIds.loading_tip));
		// The progress view is visible from the start; the page callbacks hide it.
		progressView.show();
	}

	/** 创建WebView加载失败的提示页面 **/
	private View createErrorView(Context context) {
		errorLayout = new LinearLayout(context);
		FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		errorLayout.setLayoutParams(fl);
		errorLayout.setOrientation(LinearLayout.VERTICAL);
		errorLayout.setGravity(Gravity.CENTER);
		errorLayout.setBackgroundColor(Color.parseColor("#e0e0e0"));

		TextView error = new TextView(context);
		LinearLayout.LayoutParams ft = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		error.setLayoutParams(ft);
		error.setTextColor(Color.BLACK);
		error.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				TextSizes.MESSAGE);
		error.setText("网络异常，等会儿再试吧");
		errorLayout.addView(error);

		refreshText = new TextView(context);
		ft = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		ft.topMargin = DisplayUtils.dipToPx(context, 10f);
		refreshText.setLayoutParams(ft);
		refreshText.setTextColor(Color.BLACK);
		refreshText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				TextSizes.LINK);
		refreshText.setText(Html.fromHtml("<u>点击此处刷新</u>"));
		// Refresh reloads the stored url, not the failing one, and shows the web view at once; a
		// new error swaps the error page back in.
		refreshText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				reloadUrl();
				showWebView();
			}
		});
		errorLayout.addView(refreshText);

		// The error page stays hidden until onReceivedError shows it.
		errorLayout.setVisibility(View.GONE);
		return errorLayout;

	}

	private void loadDrawables() {
		// All three paths are needed; if any is empty, nothing is loaded and setupLayout falls
		// back to the defaults.
		if (!TextUtils.isEmpty(framePicPath)
				&& !TextUtils.isEmpty(normalPicPath)
				&& !TextUtils.isEmpty(pressPicPath)) {
			frameDrawable = createDrawableFromFile(framePicPath);

			Drawable clsNormal = createDrawableFromFile(normalPicPath);
			Drawable clsPress = createDrawableFromFile(pressPicPath);

			if (null != clsNormal && null != clsPress) {
				// StateListDrawable uses the first entry whose states all match, so an enabled
				// button shows the press image while pressed or focused and the normal image
				// otherwise.
				StateListDrawable drawable = new StateListDrawable();
				drawable.addState(new int[] { android.R.attr.state_pressed,
						android.R.attr.state_enabled }, clsPress);
				drawable.addState(new int[] { android.R.attr.state_enabled,
						android.R.attr.state_focused }, clsPress);
				drawable.addState(new int[] { android.R.attr.state_enabled },
						clsNormal);
				drawable.addState(new int[] { android.R.attr.state_focused },
						clsPress);
				buttonDrawable = drawable;
			}
		}
	}

	private void loadDefaultDrawables() {
		// Unlike loadDrawables, this builds the button list whether or not the two images load.
		PayResources backgroundHelper = PayResources
				.getInstance(getContext());
		frameDrawable = backgroundHelper
				.getDrawable(12583041);

		Drawable clsNormal = backgroundHelper
				.getDrawable(4194466);
		Drawable clsPress = backgroundHelper.getDrawable(4194467);

		StateListDrawable drawable = new StateListDrawable();
		drawable.addState(new int[] { android.R.attr.state_pressed,
				android.R.attr.state_enabled }, clsPress);
		drawable.addState(new int[] { android.R.attr.state_enabled,
				android.R.attr.state_focused }, clsPress);
		drawable.addState(new int[] { android.R.attr.state_enabled }, clsNormal);
		drawable.addState(new int[] { android.R.attr.state_focused }, clsPress);
		buttonDrawable = drawable;
	}

	private void createBottomBar(Context context) {
		if (!hideBottomBar) {
			bottomBar = new BulletinDetailBottomBar(context, intent);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			bottomBar.setLayoutParams(params);
		}
	}

	private boolean animating = false;
	private boolean bottomBarHidden = false;// 默认底部工具条显示

	// 隐藏底部工具条
	private void hideBottomBar() {
		// animating blocks a new slide until the current one ends; bottomBarHidden keeps repeated
		// scroll events from restarting the same slide.
		if (bottomBar != null && !animating && !bottomBarHidden) {
			animating = true;
			Animation animation = createHideAnimation();
			animation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					animating = false;
				}
			});
			bottomBar.startAnimation(animation);
			// Visibility and state change right away, not at the end of the animation, so the next
			// scroll event already sees the new state.
			bottomBar.setVisibility(View.GONE);
			bottomBarHidden = true;
		}
	}

	/** 创建好WebView，便于加载 **/
	private void setupWebView(Context context) {
		webView = new BulletinWebView(context);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		webView.setLayoutParams(lp);

		WebSettings settings = webView.getSettings();
		// JavaScript is on because the two handlers below are exposed to pages as QhSDKWebView and
		// ucenterWebview.
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);// 激活localStorage
		settings.setDatabaseEnabled(true);// 激活WebView的数据库存储
		settings.setAppCacheEnabled(true);// 激活AppCache
		settings.setAppCacheMaxSize(8 * 1024 * 1024);// 缓存最大为8M
		// getDir with mode 0 (MODE_PRIVATE) keeps the cache and database folders in the app's
		// private storage.
		settings.setAppCachePath(context.getDir("sdkWebCaches", 0)
				.getPath()); // 设置AppCache的路径
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);// 设置缓存模式,这里是默认设置
		settings.setDomStorageEnabled(true);
		settings.setDatabaseEnabled(true);
		settings.setDatabasePath(context.getDir(
				"sdkWebDatabases", 0).getPath()); // 设置WebSQL的存储路径
		settings.setSavePassword(false);// 禁用密码存储
		settings.setSaveFormData(false);// 禁用保存表单
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH); // 设置渲染优先级为高

		webView.addJavascriptInterface(new SDKJsHandler(webView),
				"QhSDKWebView");// 接口映射
		webView.addJavascriptInterface(
				new SDKUserCenterJsHandler(webView), "ucenterWebview");// 用户中心，接口映射

		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);// 设置滚动条样式

		// 监听WebView的滚动
		webView.setScrollListener(scrollListener);
		webView.setHorizontalScrollBarEnabled(false);// 水平滚动条不可用
		webView.setHorizontalFadingEdgeEnabled(false);// 水平边界渐变不可用
		// Returns false so the web view still handles the touch and scrolls; only ACTION_MOVE sets
		// touching, so a fling that goes on after the finger lifts does not move the bar.
		webView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (MotionEvent.ACTION_MOVE == event.getAction()) { // 手指位于屏幕，而且保持移动。
					touching = true;
				} else { // 除了手指移动之外的操作都视为未在滑动。
					touching = false;
				}
				return false;
			}
		});
		webView.setWebViewClient(new ViewClient());
		webView.setWebChromeClient(new ChromeClient());
		// The page loads only in the sync callback, after the login state has been synced for this
		// url.
		LoginStateSync.sync(webView, url,
				new LoginStateSync.Callback() {

					@Override
					public void onSynced(boolean isLogined) {
						SupportLog.info("BulletinDetailWindow",
								"login state synced: ", isLogined);
						WebViewHelper.loadUrl(webView, url);
					}
				});
	}

	private View createBackgroundView(Context context) {
		RelativeLayout frame = new RelativeLayout(context);

		frame.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));

		frame.setBackgroundDrawable(frameDrawable);

		return frame;
	}

	// 显示底部工具条
	private void showBottomBar() {
		if (bottomBar != null && !animating && bottomBarHidden) {
			animating = true;
			Animation animation = createShowAnimation();
			animation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					animating = false;
				}
			});
			bottomBar.startAnimation(animation);
			bottomBar.setVisibility(View.VISIBLE);
			bottomBarHidden = false;
		}
	}

	private OnClickListener closeClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The window's context is cast to Activity and finished, which closes the whole
			// bulletin screen.
			if (v == closeButton) {
				((Activity) mContext).finish();
			}
		}
	};

	private View createCloseButton(Context context) {
		closeButton = new ImageView(context);

		int closeBtnWidth = DisplayUtils.dipToPx(context, 41.0f);
		int childWidth = this.getWidth();
		// Centers the button on the frame's top edge and clamps at 0; e.g. height 1080, frame 960
		// and a 123 px button give 60−61=−1, so the margin is 0.
		int topH = (getHeight() - frameHeight) / 2 - closeBtnWidth / 2;
		int topMargin = topH < 0 ? 0 : topH;

		// Puts a quarter of the button outside the frame's right edge; e.g. (1920−620)/2−30=620.
		int rightW = (childWidth - frameWidth) / 2 - closeBtnWidth / 4;
		int marginRight = rightW >= 0 ? rightW : 0;

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				closeBtnWidth, closeBtnWidth);
		params.addRule(ALIGN_PARENT_RIGHT, TRUE);
		params.addRule(ALIGN_PARENT_TOP, TRUE);
		params.topMargin = topMargin;
		params.rightMargin = marginRight;
		closeButton.setLayoutParams(params);
		closeButton.setBackgroundDrawable(buttonDrawable);
		closeButton.setOnClickListener(closeClickListener);
		return closeButton;
	}

	private Animation createHideAnimation() {
		// Slides the bar down by its own height over 200 ms; the show animation runs the same path
		// in reverse.
		TranslateAnimation anim = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1.0f);
		anim.setDuration(200);
		anim.setInterpolator(new DecelerateInterpolator());
		return anim;
	}

	private Animation createShowAnimation() {
		TranslateAnimation anim = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0);
		anim.setDuration(200);
		anim.setInterpolator(new DecelerateInterpolator());
		return anim;
	}

	/**
	 * 重新加载URL
	 */
	private void reloadUrl() {
		// Does nothing when the url is empty.
		if (!TextUtils.isEmpty(url)) {
			webView.loadUrl(url);
		}
	}

	/**
	 * 显示提示错误的页面
	 */
	private void showErrorView() {
		webView.setVisibility(View.GONE);
		errorLayout.setVisibility(View.VISIBLE);
	}

	private void showWebView() {
		errorLayout.setVisibility(View.GONE);
		webView.setVisibility(View.VISIBLE);
	}

	public void destroy() {
		if (bottomBar != null) {
			bottomBar.destroy();
			bottomBar = null;
		}

		WebViewHelper.destroyWebView(webView);
		WebViewHelper.release(getContext());
	}

	public boolean goBack() {
		// webView is null until show() runs, so Back falls through to the activity.
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return false;
	}

	public void show() {
		setupLayout(getContext());
	}

	private class ViewClient extends WebViewEx.BaseViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			progressView.hide();
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			progressView.show();
			// Each new page brings the bottom bar back.
			showBottomBar();
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Stops loading, then replaces the web view with the error page until the user taps
			// refresh.
			view.stopLoading();
			progressView.hide();
			showErrorView();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Always returns true, so the web view never navigates by itself: SDK pages load here,
			// other URLs open externally if canOpenUrl allows, and anything else is dropped.
			if (AppStoreHelper.isSdkPage(url)) { // 仅SDK自己的页面留在带JS接口的WebView中
				view.loadUrl(url);
			} else if (AppStoreHelper.canOpenUrl(getContext(), url)) { // 其他链接交给浏览器
				AppStoreHelper.openUrl(getContext(), url);
			}
			return true;
		}
	}

	private class ChromeClient extends WebViewEx.BaseChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Hides the progress view once the page is 30% loaded and focuses the web view; the
			// check on isShown makes later progress calls skip this.
			if (progressView.isShown() && newProgress >= 30) { // 进度大于30%则认为可以显示页面了
				progressView.hide();
				webView.requestFocus();
			}
			super.onProgressChanged(view, newProgress);
		}
	}
}
