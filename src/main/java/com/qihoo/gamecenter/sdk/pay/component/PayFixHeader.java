/*
 * Builds the price header of the payment screen: a line with the amount to pay and a
 * struck-through original price, above an inner row that holds a voucher text and a balance view
 * for 360bi. setMode must run first. It clears the children and builds either the vertical gold
 * layout or the horizontal voucher layout, which creates the price text views and the row; until
 * then updatePrices and the listener setters do nothing. updatePrices then reads the checked
 * balance from the row, computes the amount to pay in yuan, and hands the voucher and balance
 * state back to the row, which decides what it shows and enables.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.res.ResourceLookup;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.pay.util.PayCallback;
import com.qihoo.gamecenter.sdk.pay.util.PayLogger;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;
import com.qihoo.gamecenter.sdk.pay.view.APayContainer;
import com.qihoo.stat.QHStatDo;

/**
 * All amounts handled here are in hundredths of a yuan; every displayed yuan value divides by 100.
 */
public class PayFixHeader extends LinearLayout implements View.OnClickListener {
    /**
     * Called by the inner row when the balance view reports a changed balance, and when its check
     * box is clicked.
     */
    public static interface GoldsChangedListener {
        public void onGoldsChanged();
    }

    private PayCallback payListener;
    // 布局模式：65281 为竖向布局，65282 为横向布局
    private int mode = 65281;
    /**
     * Set only by buildGoldLayout; buildVoucherLayout adds its own divider without storing it
     * here.
     */
    private View divider = null;
    /**
     * Created by buildPriceLayout, so this and payAmountView stay null until setMode runs, which
     * makes updatePrices return early.
     */
    private TextView originalPriceView;
    private TextView payAmountView;
    private PayResources resources;
    private Activity activity;
    private Intent intent;
    /**
     * Replaced on every setMode call; the setters below forward to it and ignore calls made before
     * it exists.
     */
    private VoucherBalanceRow balanceRow;

    public PayFixHeader(Context context,Intent intent,Activity activity) {
        super(context);
        resources = PayResources.getInstance(context);
        setOrientation(LinearLayout.VERTICAL);
        this.intent = intent;
        this.activity = activity;
    }

    /**
     * Vertical layout: a white block holding the price line, a 1-pixel divider, then the row with
     * the voucher text stacked above the balance view.
     */
    protected void buildGoldLayout() {
        if (getContext() == null || resources == null) {
            return;
        }
        setBackgroundColor(0xFFDDDDDD);//背景颜色

        int paddingDip = DisplayUtils.dipToPx(getContext(), 12.0F);
        LinearLayout line1 = new LinearLayout(getContext());
        line1.setOrientation(LinearLayout.VERTICAL);
        line1.setBackgroundColor(0xffffffff);
        // The one-pixel bottom padding lets this header's gray background show under the white
        // block as a bottom border.
        this.setPadding(0, 0, 0, 1);
        this.addView(line1);

        View priceView = buildPriceLayout();//组织消费界面的头部，含原价、实付金额
        // The extra 6 is in raw pixels, added to the converted 12 dp on the left and bottom.
        line1.setPadding(paddingDip + 6, paddingDip, 0, paddingDip + 6);
        line1.addView(priceView);

        //分隔线
        divider = new View(getContext());
        LayoutParams lp = new LayoutParams(
                LayoutParams.MATCH_PARENT, 1);
        lp.topMargin = paddingDip;
        divider.setLayoutParams(lp);
        divider.setBackgroundColor(0xFFDDDDDD);
        line1.addView(divider);

        LayoutParams lp1 = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        balanceRow = new VoucherBalanceRow(getContext());
        // Passes the vertical mode value, so the row stacks the voucher text above the balance
        // view.
        balanceRow.buildViews(65281);
        balanceRow.setLayoutParams(lp1);
        line1.addView(balanceRow);
    }

    /**
     * Rebuilds from scratch: old views are removed and the price views and row are replaced, so
     * listeners set earlier on the old row must be set again. Any value other than 65281 picks the
     * horizontal layout.
     */
    public final void setMode(int pMode) {
        if (getContext() == null || resources == null) {
            return;
        }

        removeAllViews();
        this.mode = pMode;

        if (this.mode == 65281) {
            buildGoldLayout();
        } else {
            buildVoucherLayout();
        }
    }

    /**
     * Golds count only when the balance is checked and positive. In flat mode the shown price
     * subtracts golds and voucher, e.g. aAmount 1000, checked balance 300 and voucher 200 for an
     * eligible type give original 10 and pay 5; integer division drops remainders below 100.
     * Otherwise the full amount shows with decimals and the row is hidden.
     */
    public void updatePrices(long aAmount, boolean aFlat, boolean originalPriceVisible, String productType, long aVoucherAmount, boolean aUseGolds) {
        if (balanceRow == null || originalPriceView == null || payAmountView == null) {
            return;
        }
        long golds = 0;
        if (balanceRow.isPositive(balanceRow.getSelectedBalance())) {
            golds = balanceRow.getSelectedBalance();
        }

        //这两种产品类型不计代金券
        long voucherAmount;
        // An empty type is treated like the coin type, matching the default in updateVoucherText.
        if (TextUtils.isEmpty(productType) || (productType.compareToIgnoreCase(APayContainer.PRODUCT_TYPE_COIN) == 0 ||
                productType.compareToIgnoreCase(APayContainer.PRODUCT_TYPE_MONTH) == 0)) {
            voucherAmount = 0;
        } else {
            voucherAmount = aVoucherAmount;
        }

        if (aFlat) {
            boolean voucherExtract = false;//代金券金额是否不低于订单金额
            // When the voucher alone covers the order, golds are dropped and the flag makes the
            // row disable the balance view; e.g. voucher 1200 on an order of 1000 pays 0.
            if (voucherAmount >= aAmount) {
                voucherExtract = true;
                golds = 0;
            }
            Long effectivePrice = 0L;
            long actualPaidAmount = golds + voucherAmount;
            if (actualPaidAmount > 0 && originalPriceVisible) {//如选择使用元宝或者选择代金券，需要显示原价
                originalPriceView.setVisibility(VISIBLE);
                originalPriceView.setText("原价：" + String.valueOf(aAmount / 100) + "元");
                // Clamped to 0 when golds plus voucher meet or exceed the order.
                effectivePrice = actualPaidAmount < aAmount ? ((aAmount - actualPaidAmount) / 100) : 0;
            } else {
                originalPriceView.setVisibility(GONE);
                // Reached also when golds or a voucher are selected but originalPriceVisible is
                // false, so the full price shows then.
                effectivePrice = aAmount / 100;
            }
            // Html.fromHtml renders the number bold, enlarged and orange, followed by a gray unit.
            payAmountView.setText(
                    Html.fromHtml(
                            String.format("实付金额：" +
                                            "<big><big><b><font color='#fb6a00'>%1$s</font></b></big></big>" +
                                            "<font color='#666666'>%2$s</font>",
                                    String.valueOf(effectivePrice),
                                    "元")
                    )
            );
            // This passes the unfiltered aVoucherAmount, because updateVoucherText applies its own
            // product-type rules. originalPriceVisible arrives there as the flat flag.
            balanceRow.updateVoucherAndBalance(aAmount, originalPriceVisible, productType, aVoucherAmount, aUseGolds, voucherExtract);
            // With nothing left in the row, the vertical layout only hides the divider, while the
            // horizontal layout hides the whole row. Otherwise both show again, also after an
            // update that hid them.
            if (!balanceRow.isVoucherVisible() && !balanceRow.isBalanceVisible()) {
                if (this.mode == 65281) {
                    if (divider != null) {
                        divider.setVisibility(GONE);
                    }
                } else {
                    balanceRow.setVisibility(GONE);
                }
            } else {
                if (divider != null) {
                    divider.setVisibility(VISIBLE);
                }
                balanceRow.setVisibility(VISIBLE);
            }
        } else {
            originalPriceView.setVisibility(GONE);
            //竖向布局时隐藏分隔线
            if (this.mode == 65281) {
                if (divider != null) {
                    divider.setVisibility(GONE);
                }
            }
            // Keeps decimals here, e.g. 1050 shows as 10.5 and 1000 as 10.0.
            double effectivePrice = (double) Math.round(aAmount) / 100;
            payAmountView.setText(
                    Html.fromHtml(
                            String.format("实付金额：" +
                                            "<big><big><b><font color='#fb6a00'>%1$s</font></b></big></big>" +
                                            "<font color='#666666'>%2$s</font>",
                                    String.valueOf(effectivePrice),
                                    "元")
                    )
            );
            // Hides the whole row in both layouts, so no voucher or balance can be chosen outside
            // flat mode.
            balanceRow.setVisibility(GONE);
        }

    }

    public void setPayListener(PayCallback callback) {
        this.payListener = callback;
    }

    /**
     * Horizontal layout: the price line, then a row where the balance view takes the spare width
     * and the voucher text sits at its end, then a 2-pixel gray divider under the block. The
     * divider is kept in a local, so updatePrices never toggles it.
     */
    protected void buildVoucherLayout() {
        if (getContext() == null || resources == null) {
            return;
        }
        setBackgroundColor(0xFFFFFFFF);//背景颜色

        int paddingDip = DisplayUtils.dipToPx(getContext(), 12.0F);

        LinearLayout line1 = new LinearLayout(getContext());
        line1.setOrientation(LinearLayout.VERTICAL);
        line1.setBackgroundColor(0xFFFFFFFF);

        this.addView(line1);
        // Only a 1 dp side inset; unlike the vertical layout there is no top or bottom padding.
        line1.setPadding(DisplayUtils.dipToPx(getContext(), 1.0F), 0, DisplayUtils.dipToPx(getContext(), 1.0F), 0);

        //显示基本界面的View
        View priceView = buildPriceLayout();
        line1.addView(priceView);
        LayoutParams lp1 = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        lp1.topMargin = paddingDip;


        balanceRow = new VoucherBalanceRow(getContext());
        balanceRow.buildViews(65282);
        balanceRow.setLayoutParams(lp1);
        line1.addView(balanceRow);

        LayoutParams lp = new LayoutParams(
                LayoutParams.MATCH_PARENT, 2);
        lp.topMargin = paddingDip;
        View divider = new View(getContext());
        divider.setLayoutParams(lp);
        divider.setBackgroundColor(0xFFCCCCCC);
        this.addView(divider);
    }

    /**
     * Creates fresh pay-amount and original-price views and stores them in the fields on every
     * call, so the fields point at the current layout's views. Both builders check the context
     * before calling, so they never get the null return.
     */
    protected View buildPriceLayout() {
        if (getContext() == null) {
            return null;
        }

        LinearLayout line1 = null;
        LayoutParams lp = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        line1 = new LinearLayout(getContext());
        line1.setLayoutParams(lp);
        line1.setOrientation(HORIZONTAL);
        {
            LayoutParams lp2 = new LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            payAmountView = new TextView(getContext());
            payAmountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(getContext(), 16.0F));
            payAmountView.setLayoutParams(lp2);
            payAmountView.setTextColor(0xff333333);
            line1.addView(payAmountView);
        }

        {
            LayoutParams lp2 = new LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            lp2.leftMargin = DisplayUtils.dipToPx(getContext(), 10.0F);

            originalPriceView = new TextView(getContext());
            originalPriceView.setLayoutParams(lp2);
            originalPriceView.setTextColor(0xff999999);
            originalPriceView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(getContext(), 13.0F));
            // setFlags replaces all paint flags with strike-through alone.
            originalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            line1.addView(originalPriceView);
        }
        return line1;
    }

    /**
     * False until setMode has built the row.
     */
    public boolean isGoldsChecked() {
        return balanceRow == null ? false : balanceRow.isBalanceChecked();
    }

    /**
     * Returns the whole balance, clamped at 0, whether or not it is checked; updatePrices uses the
     * checked value instead.
     */
    public long getGolds() {
        return balanceRow == null ? 0 : balanceRow.getBalanceAmount();
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * golds is in hundredths of a yuan; see setBalanceAmount for how it is shown.
     */
    public void set360Golds(long golds) {
        if (balanceRow != null) {
            balanceRow.setBalanceAmount(golds);
        }
    }

    public void set360GoldsCheck(boolean aCheck) {
        if (balanceRow != null) {
            balanceRow.setChecked(aCheck);
        }
    }

    /**
     * A null listener is ignored, so this cannot clear an existing voucher click listener.
     */
    public void setOnClickVouchersListener(OnClickListener listener) {
        if (balanceRow != null && listener != null) {
            balanceRow.setVoucherClickListener(listener);
        }
    }

    public void setOnGoldsChangedListener(GoldsChangedListener aChangedListener) {
        if (balanceRow != null) {
            balanceRow.setGoldsChangedListener(aChangedListener);
        }
    }

    /**
     * Holds the voucher text and the balance view. buildViews sets its direction and contents, and
     * updatePrices drives it through updateVoucherAndBalance.
     */
    private class VoucherBalanceRow extends LinearLayout {
        private TextView voucherText;
        private PayHeaderBalanceView balanceView;
        private GoldsChangedListener goldsListener;
        /**
         * Used while no voucher is chosen: blue text that turns gray while pressed or disabled.
         */
        private final ColorStateList placeholderColors = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_enabled, -android.R.attr.state_pressed},
                        new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed},
                        new int[]{-android.R.attr.state_enabled},
                },
                new int[]{
                        0xFF0066CC,
                        0xFF666666,
                        0xFF666666,
                });
        /**
         * Used once a voucher is chosen: dark text, gray only when disabled.
         */
        private final ColorStateList selectedColors = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_enabled, -android.R.attr.state_pressed},
                        new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed},
                        new int[]{-android.R.attr.state_enabled},
                },
                new int[]{
                        0xFF333333,
                        0xFF333333,
                        0xFF666666,
                });

        public VoucherBalanceRow(Context context) {
            super(context);
        }

        /**
         * Must run before the other methods, which skip their work while the views are null. 65282
         * puts balance and voucher side by side; other values stack the voucher over the balance.
         */
        public void buildViews(int aMode) {
            voucherText = new TextView(getContext());
            voucherText.setSingleLine();
            voucherText.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            voucherText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(getContext(), 16.0F));
            voucherText.setTextColor(0xFF333333);

            if (aMode == 0) {
                voucherText.setMaxEms(12);
            }

            // The view starts on the 360bi type; balance changes it reports are passed on to
            // goldsListener.
            balanceView = new PayHeaderBalanceView(activity,intent,true);
            balanceView.setBalanceLabel(ResourceLookup.getString(ResourceLookup.StringIds.qib_balance_label));
            LinearLayout.LayoutParams defaultBalanceParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            defaultBalanceParams.gravity = Gravity.CENTER_VERTICAL;
            balanceView.setLayoutParams(defaultBalanceParams);
            balanceView.setOnQueryListener(new PayHeaderBalanceView.QueryListener() {
                @Override
                public void onLoadingFinished() {
                }

                @Override
                public void onBalanceChanged(String payType, long balance, boolean silent,
                                             String... extras) {

                    if (goldsListener != null) {
                        PayLogger.log("PopupHeadInfoView", "onComplete");
                        goldsListener.onGoldsChanged();
                    }
                }
            });
            // A check box click notifies goldsListener, then records a stat event named after the
            // new checked state; with no listener set, neither happens.
            balanceView.setCheckClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (goldsListener != null) {
                        PayLogger.log("PopupHeadInfoView", "checkbox onClick");
                        goldsListener.onGoldsChanged();
                        String event;
                        if (isBalanceChecked()) {
                            event = "360sdk_360bi_pay_selected";
                        } else {
                            event = "360sdk_360bi_pay_unselected";
                        }
                        PayLogger.log("PopupHeadInfoView", "[stat]"+ event);
                        QHStatDo.event(event, null);
                    }

                }
            });
            balanceView.showPayType("360bi",false);

            if (aMode == 65282) {
                this.setOrientation(HORIZONTAL);
                LinearLayout.LayoutParams balanceParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
                balanceParams.weight = 1f;
                balanceView.setLayoutParams(balanceParams);
                this.addView(balanceView);

                LinearLayout.LayoutParams voucherParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                voucherParams.gravity = Gravity.CENTER_VERTICAL;
                voucherText.setLayoutParams(voucherParams);
                this.addView(voucherText);
            } else {
                this.setOrientation(VERTICAL);
                LinearLayout.LayoutParams voucherParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                voucherParams.topMargin = DisplayUtils.dipToPx(getContext(), 12.0F);
                voucherText.setLayoutParams(voucherParams);
                this.addView(voucherText);

                LinearLayout.LayoutParams balanceParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                balanceParams.topMargin = DisplayUtils.dipToPx(getContext(), 12.0F);
                balanceView.setLayoutParams(balanceParams);
                this.addView(balanceView);
            }
        }

        /**
         * Passes the raw amount and a yuan string made by integer division, e.g. 2550 becomes
         * "25".
         */
        public void setBalanceAmount(long aAmount) {
            if (balanceView != null) {
                balanceView.setAmount(aAmount);
                balanceView.setBalance(String.valueOf(aAmount/100));
            }
        }

        /**
         * An empty type counts as coin, which shows the choose-a-voucher prompt because the
         * voucher is zeroed. The voucher type caps the shown deduction at the order amount, e.g.
         * voucher 1500 on order 1000 shows 10. The month type hides the text; any other type shows
         * the voucher as given.
         */
        public void updateVoucherText(long aAmount, boolean flat, String aProductType, long aVoucherAmount) {
            if (voucherText == null) {
                return;
            }

            String productType = APayContainer.PRODUCT_TYPE_COIN;
            if (!TextUtils.isEmpty(aProductType)) {
                productType = aProductType;
            }
            boolean isShow = true;
            long selectedVoucher;
            if (productType.compareToIgnoreCase(APayContainer.PRODUCT_TYPE_COIN) == 0) {
                selectedVoucher = 0;
                aVoucherAmount = 0;
            } else if (productType.compareToIgnoreCase(APayContainer.PRODUCT_TYPE_VOUCHER) == 0) {
                if (aVoucherAmount > aAmount) {
                    selectedVoucher = aVoucherAmount;
                    aVoucherAmount = aAmount;
                } else {
                    selectedVoucher = aVoucherAmount;
                }
            } else if (productType.compareToIgnoreCase(
                    APayContainer.PRODUCT_TYPE_MONTH) == 0) {
                isShow = false;
                selectedVoucher = 0;
                aVoucherAmount = 0;
            } else {
                selectedVoucher = aVoucherAmount;
            }
            if (!isShow) {
                voucherText.setVisibility(GONE);
            } else {
                voucherText.setVisibility(VISIBLE);
                // Zero or negative vouchers fall to the prompt; flat mode styles the deduction
                // with HTML, otherwise it is plain text.
                if (selectedVoucher > 0) {
                    voucherText.setTextColor(selectedColors);
                    if (flat) {
                        voucherText.setText(
                                Html.fromHtml(
                                        String.format("用代金券抵消：" +
                                                        "<b><font color='#3a6ed9'>%1$s</font></b>" +
                                                        "<font color='#666666'>%2$s</font>",
                                                String.valueOf(aVoucherAmount / 100),
                                                "元")
                                )
                        );
                    } else {
                        voucherText.setText(
                                String.format("用代金券抵消：%1$s%2$s",
                                        String.valueOf(aVoucherAmount / 100),
                                        "元"));
                    }

                } else {
                    voucherText.setTextColor(placeholderColors);
                    voucherText.setText("请选择一张代金券 >");
                }
                // Disabling switches either color list to its gray disabled color and stops the
                // text from taking clicks.
                voucherText.setEnabled(flat);
            }
        }

        public void updateVoucherAndBalance(long aAmount, boolean flat, String aProductType, long aVoucherAmount, boolean aUseGolds, boolean voucherExtract) {
            updateVoucherText(aAmount, flat, aProductType, aVoucherAmount);
            updateBalanceVisibility(flat, aUseGolds, voucherExtract);
        }

        public void setVoucherClickListener(OnClickListener aClickListener) {
            if (voucherText != null && aClickListener != null) {
                voucherText.setOnClickListener(aClickListener);
            }
        }

        public void setGoldsChangedListener(GoldsChangedListener aChangedListener) {
            goldsListener = aChangedListener;
        }

        public void setChecked(boolean aChecked) {
            if (balanceView != null) {
                balanceView.setChecked(aChecked);
            }
        }

        /**
         * Called with the flat flag, aUseGolds and the voucher-covers-order flag. With a zero
         * balance the view is hidden when aHide is true; otherwise its check box and text are
         * disabled and only the button follows aEnabled.
         */
        public void updateBalanceVisibility(boolean aEnabled, boolean aHide, boolean aDisable) {
            if (balanceView != null) {
                if (getBalanceAmount() == 0) {//余额为0时
                    if (aHide) {
                        balanceView.setVisibility(GONE);
                    } else {
                        balanceView.setCheckBoxEnabled(false);
                        balanceView.setBalanceTextEnabled(false);
                        balanceView.setButtonEnabled(aEnabled);
                    }
                } else {
                    // A balance view hidden while the balance was 0 shows again. A voucher covering
                    // the whole order disables it even when aEnabled is true.
                    balanceView.setVisibility(VISIBLE);
                    if (aDisable) {
                        balanceView.setAllEnabled(false);
                    } else {
                        balanceView.setAllEnabled(aEnabled);
                    }
                }
            }
        }

        public boolean isVoucherVisible() {
            return voucherText != null && voucherText.getVisibility() == View.VISIBLE;
        }

        public boolean isBalanceVisible() {
            return balanceView != null && balanceView.getVisibility() == View.VISIBLE;
        }

        public boolean isPositive(long aValue) {
            return aValue > 0;
        }

        /**
         * Returns the balance only while checked, without clamping; updatePrices filters it
         * through isPositive.
         */
        public long getSelectedBalance() {
            if (balanceView != null && balanceView.isChecked()) {
                return balanceView.getBalance();
            } else {
                return 0;
            }
        }

        /**
         * Negative balances count as zero, so updateBalanceVisibility treats them like an empty
         * balance.
         */
        public long getBalanceAmount() {
            if (balanceView != null) {
                long bal = balanceView.getBalance();
                return bal < 0 ? 0 : bal;
            } else {
                return 0L;
            }
        }

        public boolean isBalanceChecked() {
            return balanceView == null ? false : balanceView.isChecked();
        }
    }
}
