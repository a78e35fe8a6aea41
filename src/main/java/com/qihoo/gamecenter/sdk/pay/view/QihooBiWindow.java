/*
 * Builds a full-screen payment window: a dimmed backdrop with a centered frame sized to a fixed
 * design ratio, a title bar, a loading placeholder, and a close button over the frame's top-right
 * corner. init must run after the view has a size, because every measurement reads getWidth and
 * getHeight. buildLayout computes mFrameWidth and mFrameHeight, which createLoadingView and
 * createCloseButton reuse. requestOrderInfo shows the placeholder and fetches order data in the
 * background; on the result it adds a QihooBiChargeHeader inside contentLayout. Both close
 * controls open showExitDialog, whose confirm path releases the header, clears any pending order,
 * reports through the registered callback and finishes the activity.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.Intent;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.account.AccountState;
import com.qihoo.gamecenter.sdk.common.res.ResourceLookup;
import com.qihoo.gamecenter.sdk.common.async.AsyncCallbacks;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.pay.PayOrderBuilder;
import com.qihoo.gamecenter.sdk.pay.component.PayDialog;
import com.qihoo.gamecenter.sdk.pay.task.ActivityInfoTask;
import com.qihoo.gamecenter.sdk.pay.util.PayIntentUtil;
import com.qihoo.gamecenter.sdk.pay.util.PayLogger;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;

/**
 * 充值界面.
 */
public class QihooBiWindow extends FrameLayout {

	/**
	 * Hosting activity; it supplies the context for every view and is finished when the user
	 * leaves.
	 */
	private Activity activity;
	/**
	 * Launch intent; it is handed to QihooBiChargeHeader, and its callback_id extra selects the
	 * callback notified on exit.
	 */
	private Intent intent;
	/**
	 * Design proportions: portrait frames keep DESIGN_WIDTH:DESIGN_HEIGHT, while landscape frames
	 * start from the inverse ratio and, once capped by height, widen by
	 * DESIGN_HEIGHT/DESIGN_ALT_HEIGHT.
	 */
	private static int DESIGN_WIDTH = 640;
	private static int DESIGN_HEIGHT = 990;
	private static int DESIGN_ALT_HEIGHT = 520;
	private ImageView closeBtn;
	private ImageView titleArrow;
	private LinearLayout closeLayout;
	/**
	 * Frame size in pixels, set by buildContentFrame and read later by createLoadingView and
	 * createCloseButton, so both are valid only after it runs.
	 */
	private int mFrameWidth;
	private int mFrameHeight;
	/**
	 * Vertical column inside the frame: title bar, then loading view, then the charge view
	 * appended when order data arrives.
	 */
	LinearLayout contentLayout;
	private View chargeView;
	private View loadingView;
	/**
	 * Null until the order result arrives, so the exit paths and setOnresult check it before use.
	 */
	private QihooBiChargeHeader rechargeHead;

	/**
	 * 构造函数.
	 * @param context 实例化调用者
	 */
	public QihooBiWindow(Activity context, Intent intent) {
		super(context);
		this.activity = context;
		this.intent = intent;
	}

	/**
	 * Puts the header in a column with height 0 and weight 1, so it fills whatever height
	 * contentLayout has left below the title bar; the loading view is GONE by then and takes no
	 * space.
	 */
	private View createChargeView(Activity context,
			ActivityInfoTask.OrderInfo orderInfo) {
		LinearLayout contentFrame = new LinearLayout(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0);
		lp.weight = 1;
		contentFrame.setLayoutParams(lp);
		rechargeHead = new QihooBiChargeHeader(activity, intent, orderInfo);
		// Both query callbacks are empty, so query progress and results do not change anything in
		// this window.
		rechargeHead.setOnQueryListener(new QihooBiChargeHeader.OnQueryListener() {
			@Override
			public void onQueryStart() {

			}
			
			@Override
			public void onQueryFinish(String msg, long amount, boolean success,
					String... extras) {

			}
		});

		// Passes a fixed pay-type string to the header before it is attached.
		rechargeHead.setPayType("360bi");
		contentFrame.addView(rechargeHead);
		return contentFrame;
	}

	/**
	 * Assembles the view tree: a translucent black backdrop and a full-size frame holding the
	 * content with the close button on top. Content is added before the button so the button draws
	 * above the frame's corner. When the window is wider than tall, the whole frame goes into a
	 * ScrollView; a square window takes the non-scrolling path.
	 */
	private void buildLayout(Activity context) {
		this.setBackgroundColor(0x40000000);
		FrameLayout widgetFrame = new FrameLayout(context);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		widgetFrame.setLayoutParams(lp);
		final View contentFrame = buildContentFrame(context);
		widgetFrame.addView(contentFrame);

		View closeBtn = createCloseButton(context);
		widgetFrame.addView(closeBtn);
		if (this.getWidth() > this.getHeight()) {
			ScrollView sv = new ScrollView(context);
			LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(-1,
					-1);
			sv.setLayoutParams(scrollParams);
			sv.addView(widgetFrame);
			addView(sv);
		} else {
			addView(widgetFrame);
		}
	}

	/**
	 * Computes the frame size from the current view size, then builds contentLayout with the title
	 * bar and the hidden loading view. Height greater than width counts as portrait; equal or
	 * smaller takes the landscape branch, where the column is returned inside a ScrollView.
	 */
	private View buildContentFrame(Activity context) {
		int width = this.getWidth();
		int height = this.getHeight();

		PayLogger.log("QihooBiWindow", "width = ", width, " height = ", height);

		int margin = DisplayUtils.dipToPx(context, 10);
		// 垂直方向
		if (height > width) {
			mFrameWidth = width - margin - margin;
			// Portrait keeps the design ratio with integer math: with a 20 px margin, 1080x1920
			// gives width 1040 and height 1040*990/640 = 1608.
			mFrameHeight = mFrameWidth * DESIGN_HEIGHT / DESIGN_WIDTH;
			int maxH = height - DisplayUtils.dipToPx(context, 40);
			// The cap keeps at least 40 dp of vertical space free, and the width is then rescaled
			// to the same ratio; in the example the cap is 1920-80 = 1840, so 1608 stands.
			if (mFrameHeight > maxH) {
				PayLogger.log("QihooBiWindow", "mFrameHeight > maxH");
				mFrameHeight = maxH;
				mFrameWidth = (int) (mFrameHeight * ((float) DESIGN_WIDTH / DESIGN_HEIGHT));
			}
		// 水平方向
		} else {
			mFrameWidth = width - margin - margin;
			// Landscape uses the inverse ratio: 1920x1080 with a 20 px margin gives width 1880 and
			// height 1880*640/990 = 1215.
			mFrameHeight = mFrameWidth * DESIGN_WIDTH / DESIGN_HEIGHT;
			int maxH = height - DisplayUtils.dipToPx(context, 40);
			// Here 1215 exceeds 1080-80 = 1000, so the height becomes 1000 and the width becomes
			// 1000*990/520, truncated to 1903, which is wider than the 1880 computed first.
			if (mFrameHeight > maxH) {
				PayLogger.log("QihooBiWindow", "mFrameHeight > maxH");
				mFrameHeight = maxH;
				mFrameWidth = (int) (mFrameHeight * ((float) DESIGN_HEIGHT / DESIGN_ALT_HEIGHT));
			}
		}

		contentLayout = new LinearLayout(context);
		LayoutParams lp = new LayoutParams(mFrameWidth, mFrameHeight);
		// Centered vertically by top margin and horizontally by gravity; in the portrait example
		// the margin is (1920-1608)/2 = 156.
		lp.topMargin = (height - mFrameHeight) / 2;
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setLayoutParams(lp);
		PayResources.getInstance(context).applyDrawable(contentLayout, -1073741663);
		//顶层标题
		contentLayout.addView(createTitleBar(context));

		// Created only after the frame size is known, because its height is derived from
		// mFrameHeight; it stays hidden until requestOrderInfo shows it.
		loadingView = createLoadingView(context);
		loadingView.setVisibility(View.GONE);
		contentLayout.addView(loadingView);

		ViewGroup vGroup = null;
		if(height < width){
			ScrollView sv = new ScrollView(context);
			vGroup = sv;
			LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(-1, -1);
			sv.setLayoutParams(scrollParams);
			sv.addView(contentLayout);
		}else{
			vGroup = contentLayout;
		}
		return vGroup;
	}

	private void showLoading() {
		loadingView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Shows the placeholder and starts ActivityInfoTask with the app key, channel id and the
	 * literal "2". The error code and message are only logged: the placeholder is hidden either
	 * way, and a charge view built from whatever orderInfo arrives is appended to contentLayout.
	 * loadingView and contentLayout must already exist.
	 */
	private void requestOrderInfo(final Activity context) {
		showLoading();
		ActivityInfoTask task = new ActivityInfoTask(context,
				new AsyncCallbacks.Callback<ActivityInfoTask.OrderInfo>() {
					@Override
					public void onResult(final int localErrCode,
							final String localErrMsg,
							ActivityInfoTask.OrderInfo orderInfo) {
						PayLogger.log("QihooBiWindow", "localErrCode = ", localErrCode, " localErrMsg = ", localErrMsg);
						hideLoading();
						chargeView = createChargeView(context, orderInfo);
						contentLayout.addView(chargeView);
					}
				});
		
		task.execute(AccountState.getAppKey(),
				AccountState.getChannelId(), "2");
		
	}

	/**
	 * Placeholder below the title: its height is mFrameHeight - 47 in raw pixels, and it holds a
	 * 35 dp band of centered loading text.
	 */
	private View createLoadingView(Activity context) {
		LinearLayout loadingLayout = new LinearLayout(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, mFrameHeight - 47);
		loadingLayout.setLayoutParams(lp);

		LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtils.dipToPx(
						context, 35));
		linearLayoutParams.gravity = Gravity.CENTER;

		TextView loadingText = new TextView(context);
		loadingText.setLayoutParams(linearLayoutParams);
		loadingText.setGravity(Gravity.CENTER);
		loadingText.setText(ResourceLookup
				.getString(ResourceLookup.StringIds.loading_tip));
		loadingText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				DisplayUtils.scaleTextSize(context, 14));
		loadingText.setTextColor(0xFF4B4B47);
		loadingLayout.addView(loadingText);

		return loadingLayout;
	}

	private void hideLoading() {
		loadingView.setVisibility(View.GONE);
	}

	// 给顶层标题添加标题和返回按钮
	private View createTitleBar(Activity context) {
		// 45 dp header with a centered title and, at its left, a 40 dp tap area. The arrow inside
		// the tap area starts GONE, but the area stays clickable and opens the exit dialog through
		// clickListener.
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
				DisplayUtils.scaleTextSize(context, 16));
		titleText.setTextColor(0xFF333333);
		titleText.setText("示例币充值");
		header.addView(titleText);

		closeLayout = new LinearLayout(context);
		RelativeLayout.LayoutParams titleCloseLp = new RelativeLayout.LayoutParams(
				DisplayUtils.dipToPx(context, 40), DisplayUtils.dipToPx(context, 40));
		titleCloseLp.addRule(RelativeLayout.CENTER_VERTICAL, -1);
		closeLayout.setPadding(DisplayUtils.dipToPx(context, 10), 0, 0, 0);
		closeLayout.setGravity(Gravity.CENTER_VERTICAL);
		header.addView(closeLayout);
		closeLayout.setLayoutParams(titleCloseLp);
		closeLayout.setOnClickListener(clickListener);

		titleArrow = new ImageView(context);
		titleArrow.setVisibility(View.GONE);
		LinearLayout.LayoutParams closeBtnLp = new LinearLayout.LayoutParams(
				DisplayUtils.dipToPx(context, 12),
				DisplayUtils.dipToPx(context, 16));
		titleArrow.setLayoutParams(closeBtnLp);
		PayResources.getInstance(context).applyDrawable(titleArrow,
				1073741864, 1073741865, 1073741865);
		closeLayout.addView(titleArrow);
		return header;
	}

	/**
	 * Places the 41 dp button with its center on the frame's top edge and its right edge a quarter
	 * of its size past the frame's right edge; negative margins clamp to 0. In landscape with 82
	 * px: top (1080-1000)/2 - 41 = -1 becomes 0, and right (1920-1903)/2 - 20 = -12 becomes 0.
	 */
	private View createCloseButton(Activity context) {
		closeBtn = new ImageView(context);
		int size = DisplayUtils.dipToPx(context, 41);
		int width = this.getWidth();
		int height = this.getHeight();
		PayLogger.log("QihooBiWindow", " width = ", width, " height = ", height);
		int topMargin = (height - mFrameHeight) / 2 - size / 2;
		topMargin = topMargin < 0 ? 0 : topMargin;
		int rightMargin = (width - mFrameWidth) / 2 - size / 4;
		rightMargin = rightMargin >= 0 ? rightMargin : 0;
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size);
		lp.gravity = Gravity.TOP | Gravity.RIGHT;
		lp.topMargin = topMargin;
		lp.rightMargin = rightMargin;
		closeBtn.setLayoutParams(lp);
		PayResources.getInstance(context).applyDrawable(closeBtn,
				1073741887, 1073741888, 1073741888);
		closeBtn.setOnClickListener(clickListener);
		return closeBtn;
	}

	/**
	 * Shared by closeBtn and the title's closeLayout; clicks from any other view do nothing.
	 */
	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == closeBtn || v == closeLayout) {
				// 展示二次退出支付对话框
				showExitDialog();
			}
		}
	};

	/**
	 * 初始化窗口.
	 */
	public void init() {
		// Layout must come before the request, since requestOrderInfo uses the loadingView and
		// contentLayout created here.
		buildLayout(activity);
		requestOrderInfo(activity);
	}

	/**
	 * 显示二次退出支付对话框
	 */
	public void showExitDialog() {
		// Builds a confirm dialog for the current orientation. Confirm releases the header; if an
		// order is held, it clears the order and sends buildResult(-1) to the callback registered
		// under the intent's callback_id (0 when absent). It then finishes the activity. The
		// cancel listener is empty. If showing fails, the header is released and the activity
		// finished at once.
		PayDialog dialog = new PayDialog(activity);
		dialog.initViews(activity.getResources().getConfiguration().orientation);
		// 点击确认按钮事件
		OnClickListener confirmClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (rechargeHead != null) {
					rechargeHead.release();
				}
				// 关闭收银台时清除订单
				if (PayOrderBuilder.Holder.get() != null) {
					// The order is cleared before the callback runs; with no registry entry, the
					// notification is skipped.
					PayOrderBuilder.Holder.clear();
					IDispatcherCallback callback = CallbackRegistry
							.get(intent.getLongExtra("callback_id", 0));
					if (callback != null) {
						callback.onFinished(PayIntentUtil.buildResult(-1));
					}
				}
				// 关闭Activity
				if(activity != null && !activity.isFinishing()){
					activity.finish();
				}
			}
		};
		// 设置确认按钮展示方案
		dialog.setPrimaryButton("确认退出", confirmClickListener);
		// 点击取消按钮事件
		OnClickListener cancelClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		};
		// 设置取消按钮展示方案
		dialog.setSecondaryButton("继续充值", cancelClickListener);
		// 设置提示内容
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				DisplayUtils.dipToPx(activity, 280),
				FrameLayout.LayoutParams.WRAP_CONTENT);
		dialog.setTextContentView("充值未完成，您确认退出充值吗？",
				Gravity.CENTER, lp);
		dialog.setBackgroundRes(-1073741734);
		dialog.setDefaultSize(false);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		if (dialog.isShowFailed()) {
			if (activity != null && !activity.isFinishing()) {
				if(rechargeHead != null){
					rechargeHead.release();
				}
				activity.finish();
			}
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
	}

	/**
	 * Forwards activity results to the header; results that arrive before the order data are
	 * dropped because rechargeHead is still null.
	 */
	public void setOnresult(int requestCode, int resultCode, Intent data){
		if(rechargeHead != null){
			rechargeHead.setOnresult(requestCode, resultCode, data);
		}
	}
}
