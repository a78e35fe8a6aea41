/*
 * Builds each panel's screen in code: a full-size root frame holds a vertical column with a 48dp
 * title bar on top and a body frame filling the rest, and optional overlay views are stacked over
 * the whole column. Subclasses supply the body content and may add extra body or overlay views.
 * The title bar's back button and the back key both close the panel by finishing the activity.
 * onCreateControl must keep its order: window features, then resources, then layout, then view
 * binding; onResumeControl then copies the activity title into the title bar.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.controls;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.FriendListViewFactory;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;

public abstract class TitleBarControl extends StepControl {
	// 是否显示标题栏
	private boolean titleBarVisible = true;
	protected PayResources socialHelper = null;
	// 标题栏上的返回按钮和title
	protected ImageView backButton;
	protected TextView titleView;
	// 标题栏
	private FrameLayout titleBar = null;
	private FrameLayout bodyFrame = null;
	private LinearLayout bodyLayout = null;
	// 整个面板的根节点
	private FrameLayout rootLayout = null;
	private ViewGroup contentContainer;

	public TitleBarControl(ActivityControlHost host, Intent in) {
		super(host, in);
	}

	private View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			closePanel();
		}
	};

	/**
	 * Looks views up in the content set by setupContent, so it must run after setContentView; if
	 * the back button is not found, setting its listener throws a NullPointerException.
	 */
	private void bindTitleBarViews() {
		backButton = (ImageView) activity
				.findViewById(idSimpleBackButtonId);
		backButton.setOnClickListener(backClickListener);
		titleView = (TextView) activity.findViewById(idSimpleTitleText);
		contentContainer = (ViewGroup) activity
				.findViewById(idSimpleBody);
	}

	/**
	 * The order of adding sets the stacking: inside bodyFrame the content view sits under any
	 * later body views, and views added to rootLayout after bodyLayout draw above the whole
	 * column.
	 */
	private void setupContent(Context context) {
		// 创建根VIEW
		buildLayout(context);

		// 1. 加入标题栏
		View titleBarView = createTitleBarView(context);
		titleBar.addView(titleBarView);

		// 2. 用户自定义内容
		View body = createContentView(context);
		bodyFrame.addView(body);

		// 3. 加入body内其他内容
		View[] bodyViews = createBodyViews(context);
		// A null array and null entries are skipped.
		if (bodyViews != null && bodyViews.length > 0) {
			for (View view : bodyViews) {
				if (view != null) {
					bodyFrame.addView(view);
				}
			}
		}
		// 4. 展示到界面上
		activity.setContentView(rootLayout);
	}

	private View createTitleBarView(Context context) {
		return FriendListViewFactory.createTitleBar(context);
	}

	/**
	 * 创建根布局、标题栏和body
	 */
	private void buildLayout(Context context) {
		rootLayout = new FrameLayout(context);
		rootLayout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));


		this.bodyLayout = new LinearLayout(context);
		bodyLayout.setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		bodyLayout.setOrientation(LinearLayout.VERTICAL);

		titleBar = new FrameLayout(context);
		titleBar.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dipToPx(
						context, 48.0F)));
		// Needs socialHelper, which onCreateControl sets before calling setupContent.
		socialHelper.applyDrawable(titleBar, -1073741808);
		bodyLayout.addView(titleBar);

		bodyFrame = new FrameLayout(context);
		// Height WRAP_CONTENT with weight 1 makes the body take all the height left under the
		// title bar.
		bodyFrame.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F));
		bodyLayout.addView(bodyFrame);

		rootLayout.addView(this.bodyLayout);

		// 加入body之上的内容
		View[] bodyOverViews = createOverlayViews(context);
		if (bodyOverViews != null && bodyOverViews.length > 0) {
			for (View view : bodyOverViews) {
				if (view != null) {
					rootLayout.addView(view);
				}
			}
		}

	}

	/**
	 * 用户自定义内容
	 */
	protected abstract View createContentView(Context context);

	protected View[] createBodyViews(Context context) {
		return null;
	}

	/**
	 * 覆盖在最上层的view
	 */
	protected View[] createOverlayViews(Context context) {
		return null;
	}

	protected void closePanel() {
		activity.finish();
	}

	/**
	 * 把view加入内容容器并显示
	 */
	protected final void addExtraView(View view) {
		// Does nothing until bindTitleBarViews has found the container, so with the title bar
		// hidden, extra views are dropped.
		if (view != null && contentContainer != null) {
			contentContainer.setVisibility(View.VISIBLE);
			contentContainer.addView(view);
			contentContainer.requestLayout();
		}
	}

	/**
	 * Requires titleView, which is only bound when the title bar is visible; the view's text is
	 * replaced only when it differs from the new title.
	 */
	public void setTitle(CharSequence title) {
		activity.setTitle(title);
		// 设置标题
		if (titleView.getText() == null || !titleView.getText().equals(title)) {
			this.titleView.setText(title);
		}
	}

	protected void getRootLocation(int[] location) {
		rootLayout.getLocationOnScreen(location);
	}

	protected Rect getRootBounds() {
		return new Rect(0, 0, rootLayout.getWidth(), rootLayout.getHeight());
	}

	/**
	 * Window features are requested before super and before setContentView because Android rejects
	 * feature requests once content is set.
	 */
	@Override
	public void onCreateControl(Bundle savedInstanceState) {
		// 无标题，启用进度条特性
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		activity.getWindow().requestFeature(Window.FEATURE_PROGRESS);
		super.onCreateControl(savedInstanceState);
		// 获取资源辅助实例
		socialHelper = PayResources
				.getInstance(activity);
		// 2.布局
		setupContent(activity);
		// 3.控件初始化
		if (titleBarVisible) {
			this.titleBar.setVisibility(View.VISIBLE);
			bindTitleBarViews();
		} else {
			// With the title bar hidden, backButton, titleView and contentContainer stay null.
			this.titleBar.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onKeyDownControl(int keyCode, KeyEvent event) {
		boolean handledKeyDown = false;
		// Back is always consumed here and never reaches the parent; other keys go to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			closePanel();
			handledKeyDown = true;
		}
		if (!handledKeyDown) {
			handledKeyDown = super.onKeyDownControl(keyCode, event);
		}
		return handledKeyDown;
	}

	@Override
	public void onResumeControl() {
		super.onResumeControl();
		if (titleBarVisible) {
			setTitle(activity.getTitle());
		}
	}

	@Override
	public void onWindowFocusChangedControl(boolean hasWindowFocus) {
		super.onWindowFocusChangedControl(hasWindowFocus);
	}


	private static final int idSimpleBody = 10000004;
	private static final int idSimpleBackButtonId = 10000002;
	private static final int idSimpleTitleText = 10000003;
}
