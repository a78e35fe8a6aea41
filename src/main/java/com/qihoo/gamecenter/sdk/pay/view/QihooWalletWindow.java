/*
 * Shows a dimmed full-window overlay holding a wallet panel, with a title bar and a close button
 * that finishes the host activity. open builds the child views and then starts loading. Both steps
 * size things from getWidth and getHeight, which are 0 before layout, so they need a view that has
 * already been laid out. ActivityInfoTask runs first. If passwords are supported and the stored
 * pay_pwd_switch is 2, PwdCheckTask also runs and refreshes the stored switches. Either way, the
 * loading text is then hidden and a QihooWalletContent querying "360bi" is appended to the panel.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.Intent;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.account.AccountState;
import com.qihoo.gamecenter.sdk.common.async.AsyncCallbacks;
import com.qihoo.gamecenter.sdk.common.res.ResourceLookup;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.common.utils.PreferenceUtils;
import com.qihoo.gamecenter.sdk.pay.config.PayConfig;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;
import com.qihoo.gamecenter.sdk.pay.task.ActivityInfoTask;
import com.qihoo.gamecenter.sdk.pay.task.PwdCheckTask;
import com.qihoo.gamecenter.sdk.pay.util.PayLogger;

public class QihooWalletWindow extends FrameLayout {

	private Activity hostActivity;
	private Intent launchIntent;

	private QihooWalletContent walletContent;

	private View walletView;

	/**
	 * Vertical column holding the title bar, the loading view, and the wallet view once data
	 * arrives.
	 */
	LinearLayout contentLayout;
	private View loadingView;

	/**
	 * Used only as aspect ratios when sizing the panel, never as pixel sizes.
	 */
	private static int designWidth = 640;
	private static int designHeight = 990;
	
	private static int designHeightLandscape = 520;
	
	/**
	 * Set in createContentLayout and read again by createCloseButton, which places the button
	 * relative to the panel.
	 */
	private int contentWidth;
	private int contentHeight;

	public QihooWalletWindow(Activity activity, Intent intent) {
		super(activity);
		hostActivity = activity;
		launchIntent = intent;
	}

	/**
	 * Height 0 with weight 1 makes the wallet fill the column below the title bar. The listener
	 * callbacks are empty, and the query starts as soon as the view is built.
	 */
	private View createWalletContent(Activity context, ActivityInfoTask.OrderInfo orderInfo) {
		LinearLayout layout = new LinearLayout(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
		params.weight = 1;
		layout.setLayoutParams(params);
		walletContent = new QihooWalletContent(hostActivity, orderInfo);
		walletContent.setOnQueryListener(new QihooWalletContent.WalletListener() {
			@Override
			public void onQueryStart() {
			}

			@Override
			public void onQueryResult(String orderId, long count, boolean exchange, String... params) {
			}
		});
		walletContent.setCoinType("360bi");
		walletContent.startQuery();
		layout.addView(walletContent);
		return layout;
	}

	private void setupChildViews(Activity activity) {
		// 0x40 alpha over black gives a translucent dimming layer.
		setBackgroundColor(0x40000000);
		// The content must be created before the close button, because the button's margins use
		// contentWidth and contentHeight computed here.
		addView(createContentLayout(activity));
		addView(createCloseButton(activity));
	}

	private View createContentLayout(final Activity activity) {
		int screenWidth = getWidth();
		int screenHeight = getHeight();
		PayLogger.debug("QihooWalletWindow", "width = ", screenWidth, " height = ", screenHeight);

		int border = DisplayUtils.dipToPx(activity, 10);

		// Portrait example at density 3 on a 1080x1920 window: the 30px border gives width 1020,
		// height 1020*990/640 = 1577, under maxH 1920-120 = 1800, so it is kept.
		if (screenHeight > screenWidth) {
			contentWidth = screenWidth - border - border;
			contentHeight = (contentWidth * designHeight) / designWidth;
			int maxH = screenHeight - DisplayUtils.dipToPx(activity, 40);
			if (contentHeight > maxH) {
				PayLogger.debug("QihooWalletWindow", "mFrameHeight > maxH");
				contentHeight = maxH;
				// When the height is capped, the width is scaled back by 640/990 so the panel
				// keeps its portrait ratio.
				contentWidth = (int) (contentHeight * ((float)designWidth / (float)designHeight));
			}
		} else {
			contentWidth = screenWidth - border - border;
			contentHeight = (contentWidth * designWidth) / designHeight;
			int maxH = screenHeight - DisplayUtils.dipToPx(activity, 40);
			if (contentHeight > maxH) {
				PayLogger.debug("QihooWalletWindow", "mFrameHeight > maxH");
				contentHeight = maxH;
				contentWidth = (int) (contentHeight * ((float)designHeight / (float)designHeightLandscape));
			}
		}

		contentLayout = new LinearLayout(activity);
		LayoutParams params = new LayoutParams(contentWidth, contentHeight);
		// The FrameLayout gravity only centres horizontally; this margin centres the panel
		// vertically.
		params.topMargin = (screenHeight - contentHeight) / 2;
		params.gravity = Gravity.CENTER_HORIZONTAL;
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setLayoutParams(params);

		contentLayout.addView(createTitleBar(activity));
		PayResources.getInstance(activity).applyDrawable(contentLayout, -1073741663);

		//加载框
		loadingView = createLoadingView(activity);
		// Stays hidden until loadWalletData calls showLoading.
		loadingView.setVisibility(View.GONE);
		contentLayout.addView(loadingView);
		return contentLayout;
	}

	private void showLoading() {
		loadingView.setVisibility(View.VISIBLE);
	}

	private void hideLoading() {
		loadingView.setVisibility(View.GONE);
	}

	/**
	 * The wallet view is added only after the task callbacks finish, so the panel shows the title
	 * and loading text until then.
	 */
	private void loadWalletData(final Activity activity) {
		showLoading();

		new ActivityInfoTask(activity, new AsyncCallbacks.Callback<ActivityInfoTask.OrderInfo>() {
			@Override
			public void onResult(int localErrCode, String localErrMsg, final ActivityInfoTask.OrderInfo orderInfo) {
				PayLogger.debug("QihooWalletWindow", "localErrCode = ", localErrCode, " localErrMsg = ", localErrMsg);
				int pwdSwitch = PreferenceUtils.getInt(activity, "pay_pwd_switch");
				if (PayConfig.isPwdSupported() && pwdSwitch == 2) {
					new PwdCheckTask(activity, new AsyncCallbacks.Callback<PwdCheckTask.PwdCheckResult>() {
						@Override
						public void onResult(int localErrCode, String localErrMsg, PwdCheckTask.PwdCheckResult localResult) {
							hideLoading();
							// If the check fails or returns null, the stored switches are left as
							// they were and the wallet is still shown.
							if (localResult != null && localResult.isSuccess()) {
								//是否设置密码
								PayConfig.setPayState(localResult.isPayPwdOn() ? 1 : 0);
								PayConfig.setQcoinPwdSwitch(localResult.isQcoinPwdOn() ? 1 : 0);
								//本地保存
								PreferenceUtils.putInt(activity, "pay_pwd_switch", localResult.isPayPwdOn() ? 1 : 0);
								PreferenceUtils.putInt(activity, "qcoin_pwd_switch", localResult.isQcoinPwdOn() ? 1 : 0);
							}
							// orderInfo is passed on as received from the outer task, whatever
							// localErrCode it reported.
							walletView = createWalletContent(activity, orderInfo);
							// Appended after the loading view, which is hidden by now.
							contentLayout.addView(walletView);
						}
					}).execute(AccountState.getQihooUserId());
				} else {
					hideLoading();
					walletView = createWalletContent(activity, orderInfo);
					contentLayout.addView(walletView);
				}
			}
		}).execute(new String[] {
			AccountState.getQihooUserId(), AccountState.getAccessToken(), "2"
		});
	}

	private View createLoadingView(Activity activity) {
		LinearLayout linearLayout = new LinearLayout(activity);
		linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.dipToPx(activity, 35));
		params.gravity = Gravity.CENTER;
		TextView tipTextView = new TextView(activity);
		tipTextView.setLayoutParams(params);
		tipTextView.setGravity(Gravity.CENTER);
		tipTextView.setText(ResourceLookup.getString(ResourceLookup.StringIds.loading_tip));
		tipTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(activity, 14));
		tipTextView.setTextColor(0xff4b4b47);
		linearLayout.addView(tipTextView);
		return linearLayout;
	}

	private View createTitleBar(Activity activity) {
		RelativeLayout titleLayout = new RelativeLayout(activity);
		LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.dipToPx(activity, 45));
		titleLayout.setLayoutParams(titleLayoutParams);
		PayResources.getInstance(activity).applyDrawable(titleLayout, -1073741644);
		
		TextView titleText = new TextView(activity);
		RelativeLayout.LayoutParams titleTextParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		titleTextParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		titleText.setLayoutParams(titleTextParams);
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(hostActivity, 16));
		titleText.setTextColor(0xff333333);
		titleText.setText("360钱包");
		titleLayout.addView(titleText);
		return titleLayout;
	}

	private ImageView closeButton;
	/**
	 * Finishes the host activity only when the click came from the close button.
	 */
	private View.OnClickListener closeClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == closeButton) {
				hostActivity.finish();
			}
		}
	};

	private View createCloseButton(Activity activity) {
		closeButton = new ImageView(activity);
		
		int closeWidthHeight = DisplayUtils.dipToPx(activity, 41);
		
		int screenWidth = getWidth();
		int screenHeight = getHeight();
		PayLogger.debug("QihooWalletWindow", " width = ", screenWidth, " height = ", screenHeight);
		
		// Places the button so it straddles the panel's top edge. Example at density 3: 41dp =
		// 123px, so (1920-1577)/2 - 61 = 110. Negative results are clamped to 0.
		int topMargin = (screenHeight - contentHeight) / 2 - closeWidthHeight/2;
		if(topMargin < 0){
			topMargin = 0;
		}
		
		// Pulls the button a quarter of its size past the panel's right edge. Example:
		// (1080-1020)/2 - 30 = 0. Negative results are clamped to 0.
		int rightMargin = (screenWidth - contentWidth) / 2 - closeWidthHeight/4;
		if(rightMargin < 0){
			rightMargin = 0;
		}
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(closeWidthHeight, closeWidthHeight);
		params.gravity = Gravity.RIGHT | Gravity.TOP;
		params.topMargin = topMargin;
		params.rightMargin = rightMargin;
		closeButton.setLayoutParams(params);

		PayResources.getInstance(activity).applyDrawable(closeButton, 1073741887, 1073741888, 1073741888);
		closeButton.setOnClickListener(closeClickListener);
		return closeButton;
	}

	/**
	 * Must run after the window has its size, since both children read getWidth and getHeight.
	 */
	public void open() {
		setupChildViews(hostActivity);

		loadWalletData(hostActivity);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
}
