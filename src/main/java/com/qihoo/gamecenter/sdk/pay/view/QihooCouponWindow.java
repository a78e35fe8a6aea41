/*
 * Shows the coupon list inside a centered frame sized by design ratio, with a close icon on its
 * top-right corner. init builds the frame and title bar, then adds a QiHooCouponRecordView to
 * contentLayout and calls its load. Both steps read the view size and share frameWidth and
 * frameHeight, so init must run after layout has given the window its size. The title bar's
 * underlined link logs a stat event and, when the network is up, starts ContainerActivity;
 * otherwise it shows a toast.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.res.ResourceLookup;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.common.utils.NetworkUtils;
import com.qihoo.gamecenter.sdk.common.utils.ToastUtil;
import com.qihoo.gamecenter.sdk.pay.PayVersion;
import com.qihoo.gamecenter.sdk.pay.util.PayLogger;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;
import com.qihoo.stat.QHStatDo;

/**
 * 代金券管理界面.
 */
public class QihooCouponWindow extends FrameLayout {

	private static int DESIGN_WIDTH = 640;
	private static int DESIGN_HEIGHT = 990;
	private static int DESIGN_ALT_HEIGHT = 520;
	private ImageView closeIcon;
	private LinearLayout closeLayout;
	private int frameWidth;
	private int frameHeight;
	/**
	 * Hosting activity; it supplies context for the views, gives the orientation for the rule
	 * link, and is finished by the close icon.
	 */
	private Activity activity;
	/**
	 * Launch intent, passed to the record view's constructor.
	 */
	private Intent intent;
	/**
	 * Column holding the title bar and then the record view; created in buildContentFrame, so
	 * addRecordView must run after it.
	 */
	LinearLayout contentLayout;
	/**
	 * Created on the first addRecordView and reused after that.
	 */
	private QiHooCouponRecordView recordView;

	/**
	 * 构造函数.
	 * @param context Activity上下文
	 * @param intent 数据
	 */
	public QihooCouponWindow(Activity context, Intent intent) {
		super(context);
		this.activity = context;
		this.intent = intent;
	}

	/**
	 * Content is added before the close icon so the icon draws above the frame's corner.
	 */
	private void buildLayout(Activity context) {

		final View contentFrame = buildContentFrame(context);
		addView(contentFrame);

		View closeBtn = createCloseButton(context);
		addView(closeBtn);
	}

	/**
	 * Height greater than width uses 640:990; any other shape uses 990:640 and, if capped, width =
	 * height*990/520. For 1920x1080 with a 20 px margin and 40 dp at 80 px: 1880*640/990 = 1215
	 * exceeds 1000, so the frame becomes 1903x1000 with top margin (1080-1000)/2 = 40.
	 */
	private View buildContentFrame(Activity context) {
		int width = this.getWidth();
		int height = this.getHeight();

		PayLogger.log("QihooCouponWindow", "width = ", width, " height = ", height);

		int margin = DisplayUtils.dipToPx(context, 10);
		// 垂直方向
		if (height > width) {
			frameWidth = width - margin - margin;
			frameHeight = frameWidth * DESIGN_HEIGHT / DESIGN_WIDTH;
			int maxH = height - DisplayUtils.dipToPx(context, 40);
			if (frameHeight > maxH) {
				PayLogger.log("QihooCouponWindow", "mFrameHeight > maxH");
				frameHeight = maxH;
				frameWidth = (int) (frameHeight * ((float) DESIGN_WIDTH / DESIGN_HEIGHT));
			}
		// 水平方向
		} else {
			frameWidth = width - margin - margin;
			frameHeight = frameWidth * DESIGN_WIDTH / DESIGN_HEIGHT;
			int maxH = height - DisplayUtils.dipToPx(context, 40);
			if (frameHeight > maxH) {
				PayLogger.log("QihooCouponWindow", "mFrameHeight > maxH");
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
		PayResources.getInstance(context).applyDrawable(contentLayout, -1073741663);
		contentLayout.addView(createTitleBar(context));

		return contentLayout;
	}

	/**
	 * Reuses an existing record view instead of creating a second one, adds it to the current
	 * contentLayout and calls load each time.
	 */
	private void addRecordView(Activity context) {
		if (recordView == null) {
			recordView = new QiHooCouponRecordView(context, intent, null);
		}
		contentLayout.addView(recordView);
		recordView.load();
	}

	/**
	 * 45 dp header with the title centered and a link-styled rules label at the left edge,
	 * vertically centered with 10 dp of left padding.
	 */
	private View createTitleBar(Activity context) {
		RelativeLayout header = new RelativeLayout(context);
		header.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, DisplayUtils.dipToPx(context, 45)));
		PayResources.getInstance(context).applyDrawable(header, -1073741644);

		//标题文字显示
		TextView tvCouponTab = new TextView(context);
		RelativeLayout.LayoutParams tvCouponTabLp = new RelativeLayout.LayoutParams(
				-2, -2);
		tvCouponTabLp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
		tvCouponTab.setLayoutParams(tvCouponTabLp);
		tvCouponTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				DisplayUtils.scaleTextSize(activity, 16));
		tvCouponTab.setTextColor(0xFF333333);
		tvCouponTab.setText("游戏代金券");

		header.addView(tvCouponTab);

		//使用规则
		TextView tvCouponRule = new TextView(context);
		RelativeLayout.LayoutParams tvCouponRuleLp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tvCouponRuleLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
		tvCouponRuleLp.addRule(RelativeLayout.CENTER_VERTICAL, -1);
		tvCouponRule.setPadding(DisplayUtils.dipToPx(context, 10), 0, 0, 0);
		tvCouponRule.setLayoutParams(tvCouponRuleLp);
		tvCouponRule.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				DisplayUtils.scaleTextSize(context, 12));

		//通过SpannableString显示超链接文字
		SpannableString spannableString = new SpannableString("使用规则");
		// Reads the orientation at tap time, so openRulePage gets true only if the device is
		// landscape at that moment.
		ClickableSpan clickableSpan = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				QHStatDo.event("360sdk_coupon_rule_click", null);
				int orientation = activity.getResources().getConfiguration().orientation;
				openRulePage(orientation == Configuration.ORIENTATION_LANDSCAPE);
			}
			//更新画笔颜色
			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setColor(0xFF333333);
				ds.setUnderlineText(true);
			}
		};
		// The span covers the whole label, from index 0 to its length, so a tap anywhere on the
		// text triggers it.
		spannableString.setSpan(clickableSpan, 0, "使用规则".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tvCouponRule.setHighlightColor(0);      //设置点击后的高亮颜色为透明
		tvCouponRule.setText(spannableString);
		tvCouponRule.setMovementMethod(LinkMovementMethod.getInstance());       //开始响应点击事件

		header.addView(tvCouponRule);
		return header;
	}

	/**
	 * Puts the 41 dp icon's center on the frame's top edge, with its right edge a quarter of its
	 * size past the frame's right edge; negative margins clamp to 0. In portrait with 82 px: top
	 * (1920-1608)/2 - 41 = 115, and right (1080-1040)/2 - 20 = 0.
	 */
	private View createCloseButton(Activity context) {
		closeIcon = new ImageView(context);
		int size = DisplayUtils.dipToPx(context, 41);
		int width = this.getWidth();
		int height = this.getHeight();
		PayLogger.log("QihooCouponWindow", " width = ", width, " height = ", height);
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
		closeIcon.setOnClickListener(clickListener);
		return closeIcon;
	}

	/**
	 * Finishes the activity directly, with no exit confirmation.
	 */
	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == closeIcon || v == closeLayout) {
				activity.finish();
			}
		}
	};

	/**
	 * 初始化窗口.
	 */
	public void init() {
		// addRecordView appends to the contentLayout that buildLayout creates, so the order of
		// these two calls matters.
		buildLayout(activity);
		addRecordView(activity);
	}

	/**
	 * With no network, it shows a toast joining the two network messages with a comma and returns.
	 * Otherwise it starts the named activity in this app's package with these extras: isFull as
	 * screen_orientation, an in-SDK flag, a fixed function code, and the pay version code as a
	 * string.
	 */
	protected void openRulePage(boolean isFull) {
		if(!NetworkUtils.isNetworkAvailable(activity)){
			ToastUtil.show(
					activity, 
					ResourceLookup.getString(
							ResourceLookup.StringIds.network_not_connected) 
							+ "," + ResourceLookup.getString(
									ResourceLookup.StringIds.pls_check_net_then_retry));		
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("screen_orientation", isFull);
		intent.putExtra("is_in_sdk_call", true);
		intent.putExtra("function_code", 1033);
		intent.putExtra("insdk_version", String.valueOf(PayVersion.VERSION_CODE));
		intent.setClassName(activity, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
		activity.startActivity(intent);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
	}
}
