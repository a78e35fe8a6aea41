/*
 * Shows a fixed payment amount as large orange yuan text next to a struck-through original price.
 * buildLayout must run first, since it creates both text views with a 200 yuan placeholder.
 * setCouponAmount stores coupon strings that the next setAmount reads to decide whether to show a
 * discounted price.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.content.Context;
import android.graphics.Paint;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.pay.util.PayCallback;
import com.qihoo.gamecenter.sdk.pay.util.PayLogger;

public class PayFloatFixAmount extends LinearLayout {
    private TextView originalText;
    private TextView amountText;
    /**
     * Format string for the amount text; %1$s receives the yuan value.
     */
    private final String amountTemplate = "<big>&nbsp;&nbsp;<b><font color='#ff6600'><big>%1$s</big></font></b>&nbsp;元&nbsp;</big>";

    private PayCallback payListener;
    private String couponValue;
    private String couponThreshold;

    public PayFloatFixAmount(Context context) {
        super(context);
        this.setOrientation(HORIZONTAL);
    }

    /**
     * Removes previous views, so each call replaces the text views that setAmount writes to.
     */
    public void buildLayout(int aType) {
        this.removeAllViews();

        LinearLayout amountContainer = new LinearLayout(getContext());
        LinearLayout.LayoutParams containerParams =new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        amountContainer.setOrientation(HORIZONTAL);
        amountContainer.setLayoutParams(containerParams);

        amountText = new TextView(getContext());
        amountText.setGravity(Gravity.BOTTOM);
        amountText.setText(Html.fromHtml(String.format(amountTemplate,Double.valueOf(200.0))));
        amountText.setTextColor(0xff666666);

        originalText = new TextView(getContext());
        originalText.setGravity(Gravity.BOTTOM);
        originalText.setPadding(DisplayUtils.dipToPx(getContext(), 2.0F), 0, 0, DisplayUtils.dipToPx(getContext(), 2.0F));
        originalText.setText("200元");
        originalText.setTextColor(0xff666666);
        originalText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(getContext(), 13.3f));
        originalText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        this.addView(amountText);
        LinearLayout.LayoutParams originalParams = new LinearLayout.LayoutParams(
                (ViewGroup.MarginLayoutParams)new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
        originalParams.gravity = Gravity.BOTTOM;
        this.addView(originalText,originalParams);
    }

    public void setPayListener(PayCallback aListener) {
        this.payListener = aListener;
    }

    /**
     * Amounts are in hundredths of a yuan. A non-coupon amount that is not whole yuan shows
     * decimals, e.g. 1050 gives 10.5, and hides the original price. Otherwise, with a coupon value
     * set, isCoupon true and the amount at least the threshold, the coupon is subtracted and
     * clamped at 0: amount 5000, threshold "3000" and a parsed coupon of 1000 show 50 struck
     * through and 40.
     */
    public void setAmount(long aAmount, boolean isCoupon) {
        if (!isCoupon && aAmount % 100 != 0) {
            double real =  (double)Math.round(aAmount) / 100;//四舍五入
            amountText.setText(
                    Html.fromHtml(
                            String.format(amountTemplate,
                                    String.valueOf(real))));
            originalText.setVisibility(GONE);
        } else {
            amountText.setText(Html.fromHtml(String.format(amountTemplate,String.valueOf(aAmount / 100))));

            Long newAmount = 0L;
            // An empty threshold lets any amount qualify; a non-numeric one makes Long.parseLong
            // throw NumberFormatException.
            Long coupon = TextUtils.isEmpty(couponThreshold) ? 0L : Long.parseLong(couponThreshold);
            if (!TextUtils.isEmpty(couponValue) && isCoupon && aAmount >= coupon) {
                originalText.setVisibility(VISIBLE);
                originalText.setText(String.valueOf(aAmount / 100) + "元");
                newAmount = DisplayUtils.parseAmount(couponValue) < aAmount ? (aAmount - DisplayUtils.parseAmount(couponValue)) : 0;
            } else {
                originalText.setVisibility(GONE);
                newAmount = aAmount;
            }

            // Integer division drops fractions, e.g. a discounted 3950 shows 39.
            long newPrice = newAmount / 100;
            amountText.setText(Html.fromHtml(String.format(amountTemplate,String.valueOf(newPrice))));
        }

        PayLogger.log("PayFloatFixAmount", "mAmount:" + amountText.getText());
    }

    /**
     * Only stores the strings; they take effect at the next setAmount call.
     */
    public void setCouponAmount(String coupon, String threshold) {
        couponValue = coupon;
        couponThreshold = threshold;
    }

}
