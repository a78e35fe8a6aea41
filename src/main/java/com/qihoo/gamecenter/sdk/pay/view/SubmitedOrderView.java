/*
 * Builds a hidden "order submitted" panel: a scroll view with padded vertical content holding an
 * icon and title row, an order-number row and a tip text. initView stores the mode and builds the
 * layout. The mode only changes the side padding. setChangeUi then shows or hides the order number
 * and saves the user id and access token through PayRecorder. setChangeUi relies on initView
 * having run, since the order-number views are created there.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.res.ResourceLookup;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.pay.component.APayWidget;
import com.qihoo.gamecenter.sdk.pay.util.PayLogger;
import com.qihoo.gamecenter.sdk.pay.util.PayRecorder;

public class SubmitedOrderView extends APayWidget {

    /**
     * Read only when choosing the side padding in buildLayout.
     */
    private int displayMode;
    private TextView orderNumberText;
    private LinearLayout orderNumberLayout;
    private Intent intent;
    private Activity activity;
    private LinearLayout contentLayout;

    /**
     * The public constructor stores activity and intent after the private one runs. buildLayout
     * uses activity, so initView has to come after construction.
     */
    public SubmitedOrderView(Activity activity, Intent intent) {
        this(activity);
        this.intent = intent;
        this.activity = activity;
    }

    private SubmitedOrderView(Context context) {
        super(context);
    }

    @Override
    /**
     * 根据传入的状态改变布局
     */
    public void initView(int mode) {
        this.displayMode = mode;
        buildLayout();
    }

    /**
     * 生成布局
     */
    private void buildLayout() {
        // Starts hidden; nothing in this class makes it visible again.
        setVisibility(GONE);

        // 生成滚动布局
        ScrollView scrollView = new ScrollView(activity);
        // Fill-viewport stretches the content to at least the scroll view's height, so the
        // weight-1 child below can take the spare space.
        scrollView.setFillViewport(true);
        scrollView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(scrollView);

        // 内容布局
        int sidePadding;
        // Mode 65282 gets 80dp side padding and every other mode gets 20dp. Top and bottom
        // padding is always 20dp.
        if (displayMode == 65282) {
            sidePadding = DisplayUtils.dipToPx(activity, 80);
        } else {
            sidePadding = DisplayUtils.dipToPx(activity, 20);
        }
        int verticalPadding = DisplayUtils.dipToPx(activity, 20);

        contentLayout = new LinearLayout(activity);
        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        contentLayout.setLayoutParams(params1);
        contentLayout.setOrientation(LinearLayout.VERTICAL);

        // 居中
        contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        contentLayout.setPadding(sidePadding, verticalPadding, sidePadding, verticalPadding);
        scrollView.addView(contentLayout);

        buildOrderInfo();

    }

    /**
     * 订单已提交的布局
     */
    private void buildOrderInfo() {

        LinearLayout orderSubmitedLayout = new LinearLayout(activity);
        // Height 0 with weight 1 lets this block take the remaining height of the vertical content
        // layout.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 0, 1);
        orderSubmitedLayout.setLayoutParams(params);
        orderSubmitedLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.addView(orderSubmitedLayout);

        LinearLayout titleLayout = new LinearLayout(activity);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleLayout.setLayoutParams(layoutParams);
        titleLayout.setGravity(Gravity.CENTER_VERTICAL);
        titleLayout.setOrientation(LinearLayout.HORIZONTAL);
        orderSubmitedLayout.addView(titleLayout);

        ImageView imageView = new ImageView(activity);
        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(DisplayUtils.dipToPx(activity, 25), DisplayUtils.dipToPx(activity, 25));
        imageView.setLayoutParams(layoutParams1);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setBackgroundDrawable(resources.getDrawable(1073741977));
        titleLayout.addView(imageView);

        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams2.leftMargin = DisplayUtils.dipToPx(activity, 8);
        TextView submitedTips = new TextView(activity);
        submitedTips.setLayoutParams(layoutParams2);
        submitedTips.setText(ResourceLookup.getString(ResourceLookup.StringIds.order_submitted));
        submitedTips.setTextColor(Color.BLACK);
        submitedTips.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(activity, 16));
        titleLayout.addView(submitedTips);

        // These params are shared by orderNumberLayout and the tips text, so both get a 15dp top
        // margin, and any change here affects both.
        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams3.topMargin = DisplayUtils.dipToPx(activity, 15);
        orderNumberLayout = new LinearLayout(activity);
        orderNumberLayout.setLayoutParams(layoutParams3);
        orderSubmitedLayout.addView(orderNumberLayout);

        LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams4.leftMargin = DisplayUtils.dipToPx(activity, 35);
        TextView orderNumberTitleText = new TextView(activity);
        orderNumberTitleText.setLayoutParams(layoutParams4);
        orderNumberTitleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(activity, 13.3f));
        orderNumberTitleText.setTextColor(0xff4b4b47);
        orderNumberTitleText.setText(ResourceLookup.getString(ResourceLookup.StringIds.order_num));
        orderNumberLayout.addView(orderNumberTitleText);

        // Added without params, so it gets the horizontal LinearLayout default of wrap-content in
        // both directions.
        orderNumberText = new TextView(activity);
        orderNumberText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(activity, 13.3f));
        orderNumberText.setTextColor(0xffff6600);
        orderNumberLayout.addView(orderNumberText);

        TextView tips = new TextView(activity);
        tips.setLayoutParams(layoutParams3);
        tips.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(activity, 13.3f));
        tips.setTextColor(0xff4b4b47);

        tips.setText(ResourceLookup.getString(ResourceLookup.StringIds.order_submitted_tip));
        orderSubmitedLayout.addView(tips);
    }

    /**
     * 由订单信息改变界面内容
     **/
    public void setChangeUi(String userId, String accessToken, String orderNumber) {
        try {
            // The literal "none" hides the whole order-number row. A null orderNumber does not
            // match, so the row is shown with empty text.
            if ("none".equals(orderNumber)) {
                orderNumberLayout.setVisibility(View.GONE);
            } else {
                orderNumberLayout.setVisibility(View.VISIBLE);
                // 设置订单号
                orderNumberText.setText(orderNumber);
            }
            // These saves sit in the same try as the UI update, so an exception there, such as
            // calling before initView, skips them.
            PayRecorder.saveUserId(activity, userId);
            PayRecorder.saveAccessToken(activity, accessToken);

        } catch (Exception e) {
            PayLogger.error("SubmitedOrderView", e.toString());
            PayLogger.debug("SubmitedOrderView", "setChangeUi exception");
        }
    }
}
