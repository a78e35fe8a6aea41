/*
 * Lays out the cashier as a scrolling column: an optional pay-type view, the subclass header, an
 * input area that follows the pay type, and a pay button. A press gathers the current type's
 * parameters, adds the applicable coupon and starts PayDelegate. Its answer re-enables the button
 * and then records and reports the pay state, asks for a password and SMS code, or shows a toast.
 * The coupon state is recomputed whenever the coupons, amount or type change, and finishPay turns
 * the recorded state into the game's result.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.common.utils.ToastUtil;
import com.qihoo.gamecenter.sdk.pay.CouponItem;
import com.qihoo.gamecenter.sdk.pay.PayDelegate;
import com.qihoo.gamecenter.sdk.pay.PayParams;
import com.qihoo.gamecenter.sdk.pay.card.PayCardManager;
import com.qihoo.gamecenter.sdk.pay.component.PayCardInfoInputor;
import com.qihoo.gamecenter.sdk.pay.component.PaySMSVerifyBox;
import com.qihoo.gamecenter.sdk.pay.model.PayCardItem;
import com.qihoo.gamecenter.sdk.pay.request.PayResultQuery;
import com.qihoo.gamecenter.sdk.pay.util.PayCallback;
import com.qihoo.gamecenter.sdk.pay.util.PayIntentUtil;
import com.qihoo.gamecenter.sdk.pay.util.PayTypeHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The cashier's pay area: the header that a subclass builds, the input of the chosen pay type
 * (card number and password for JCARD / MOBILE_CARD, the bound card for BANK_QUICKPAY) and the
 * pay button, which pays through PayDelegate. It tells the cashier through the button callback:
 * 65292 (result item, order id) paid or processing, 65293 the same for a recharge, 65316 show the
 * password pad, 65317 hide it.
 */
public abstract class APayContainer extends RelativeLayout {

    public static final String PRODUCT_TYPE_COIN = "coin";
    public static final String PRODUCT_TYPE_MONTH = "month";
    public static final String PRODUCT_TYPE_VOUCHER = "voucher";

    protected Activity activity;
    protected Intent intent;
    protected PayCallback payCallback;
    /** The chosen coupon's value (fen), "" without one. */
    protected String couponAmount = "";
    /** The product type the header prices by: voucher with a coupon, coin without. */
    protected String couponStatus = PRODUCT_TYPE_COIN;

    private final LinearLayout column;
    private final LinearLayout inputArea;
    private final PayCardInfoInputor cardInputor;
    private final PaySMSVerifyBox smsBox;
    private final Button payButton;
    private PayParams payType;
    /**
     * Only the first element is ever read, as the chosen CouponItem.
     */
    private ArrayList couponList;
    /**
     * -1 means nothing was typed, so getPayAmount falls back to the intent's amount.
     */
    private long userInputAmount = -1;
    private int payState = -1;
    /**
     * Order id of a payment that still needs a password or SMS code; the SMS box reads it as its
     * token and payWithPassword confirms it.
     */
    private String pendingOrderId;
    /**
     * Fallback order id for the Q-coin page's result when that result carries none.
     */
    private String biPayOrder;

    public APayContainer(Activity activity, Intent intent, Handler handler, ArrayList coupons, PayTypeView typeView) {
        super(activity);
        this.activity = activity;
        this.intent = intent;
        ScrollView scroll = new ScrollView(activity);
        addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(column);
        if (typeView != null) {
            column.addView(typeView);
        }
        // Chosen first so getCurrentPayType already answers while the header is built and when
        // showInput runs at the end.
        List<PayParams> types = PayTypeHelper.getPayTypes(activity, intent);
        payType = types.isEmpty() ? null : types.get(0);
        // Fills couponAmount and couponStatus before createHeaderView runs. That abstract call
        // happens inside this constructor, so a subclass's own fields are not yet initialised when
        // it runs.
        setCouponInfoList(coupons);
        column.addView(createHeaderView(DisplayUtils.dipToPx(activity, 10)));
        // The header's voucher row opens the coupon choice (1032), which answers with 108.
        setOnClickVouchersListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current amount is put into the intent first because startCouponActivity
                // copies pay_amount from it.
                intent.putExtra("pay_amount", String.valueOf(getPayAmount()));
                PayIntentUtil.startCouponActivity(activity, intent);
            }
        });
        inputArea = new LinearLayout(activity);
        inputArea.setOrientation(LinearLayout.VERTICAL);
        column.addView(inputArea, createLayoutParams(new int[]{-1}));
        cardInputor = new PayCardInfoInputor(activity, true);
        cardInputor.buildInputs(0);
        smsBox = new PaySMSVerifyBox(activity);
        // The getter reads the fields when called, so the box sees the pendingOrderId that
        // handleResult sets later.
        smsBox.setVerifyDataGetter(new PaySMSVerifyBox.VerifyDataGetter() {
            public String getVerifyToken() {
                return pendingOrderId;
            }

            public String getPayAmount() {
                return String.valueOf(getPayAmount());
            }

            public String getExtra() {
                return null;
            }

            public String getMobile() {
                PayCardItem card = PayCardManager.boundCard();
                return card == null ? null : card.getMobile();
            }
        });
        smsBox.setParams(intent);
        payButton = new Button(activity);
        payButton.setText("立即支付");
        payButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pay();
            }
        });
        LinearLayout.LayoutParams bp = createLayoutParams(new int[]{-1});
        bp.topMargin = DisplayUtils.dipToPx(activity, 10);
        column.addView(payButton, bp);
        // Needs cardInputor and inputArea, so it must stay after both are created.
        showInput();
    }

    protected abstract View createHeaderView(int bottomPadding);

    protected void onCouponChanged(String couponInfo) {
    }

    public void onPayTypeChanged() {
    }

    public void setOnBtnClickListener(PayCallback callback) {
        this.payCallback = callback;
    }

    /**
     * The base method drops the listener; only a subclass that overrides this attaches the
     * constructor's voucher click.
     */
    public void setOnClickVouchersListener(OnClickListener listener) {
    }

    protected boolean isUse360Golds() {
        return false;
    }

    protected long getUsed360Golds() {
        return 0;
    }

    /** Layout params for a column child: {width} or {width, height}, -1 match, -2 wrap. */
    protected LinearLayout.LayoutParams createLayoutParams(int[] size) {
        // Example: {-1} gives MATCH_PARENT by WRAP_CONTENT, and {-1, 120} gives MATCH_PARENT by
        // 120 px; the array needs at least one value.
        return new LinearLayout.LayoutParams(size[0], size.length > 1 ? size[1] : LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    /** Recomputes the coupon state from the chosen coupon and tells the subclass. */
    protected void refreshPayInfo() {
        // Only the first coupon counts. Example: with limit "5000", an amount of 6000 fen applies
        // it, so couponAmount takes its value and the status is voucher; 3000 fen gives "" and
        // coin, as does having no coupon.
        CouponItem coupon = couponList == null || couponList.isEmpty() ? null : (CouponItem) couponList.get(0);
        boolean applies = coupon != null && getPayAmount() >= DisplayUtils.parseLong(coupon.getCouponLimit());
        couponAmount = applies ? coupon.getCouponAmount() : "";
        couponStatus = applies ? PRODUCT_TYPE_VOUCHER : PRODUCT_TYPE_COIN;
    }

    protected long get360GoldsBalance() {
        return 0;
    }

    protected String getCurrentPayType() {
        return payType == null ? "" : payType.getPayType();
    }

    /** The amount to pay (fen): what the user typed, else the game's "amount". */
    protected long getPayAmount() {
        // Example: after setUserInputAmount(0) the amount is 0, since only a negative value falls
        // back to the game's amount.
        return userInputAmount >= 0 ? userInputAmount : DisplayUtils.parseLong(intent.getStringExtra("amount"));
    }

    protected boolean isRecharge() {
        return intent.getBooleanExtra("isRecharge", false);
    }

    /**
     * Clearing first keeps inputs from stacking; it also removes an added SMS box, and types other
     * than card and bank quick pay leave the area empty.
     */
    private void showInput() {
        inputArea.removeAllViews();
        String type = getCurrentPayType();
        if ("JCARD".equalsIgnoreCase(type) || "MOBILE_CARD".equalsIgnoreCase(type)) {
            inputArea.addView(cardInputor);
        } else if ("BANK_QUICKPAY".equalsIgnoreCase(type)) {
            PayCardItem card = PayCardManager.boundCard();
            TextView text = new TextView(activity);
            text.setGravity(Gravity.CENTER);
            text.setText(card == null ? "没有绑定的银行卡" : card.getBankName() + " " + card.getCardNo());
            inputArea.addView(text);
        }
    }

    private void pay() {
        String type = getCurrentPayType();
        String amount = String.valueOf(getPayAmount());
        // Stays null for types other than card and bank quick pay, so PayDelegate gets no pay
        // parameters for them.
        String[] params = null;
        if ("JCARD".equalsIgnoreCase(type) || "MOBILE_CARD".equalsIgnoreCase(type)) {
            Pair error = cardInputor.validate();
            if (error != null) {
                ToastUtil.show(activity, (String) error.second);
                return;
            }
            params = new String[]{cardInputor.getInputText(PayCardInfoInputor.CARD_NUMBER_ID).replace(" ", ""),
                    cardInputor.getInputText(PayCardInfoInputor.PASSWORD_ID).replace(" ", ""), amount};
        } else if ("BANK_QUICKPAY".equalsIgnoreCase(type)) {
            PayCardItem card = PayCardManager.boundCard();
            if (card == null) {
                ToastUtil.show(activity, "没有绑定的银行卡");
                return;
            }
            // Fixed 17-slot bank array; unfilled slots stay null, and slots 13 and 14 take the
            // coupon below.
            params = new String[17];
            params[0] = card.getBindId();
            params[1] = card.getCardNo();
            params[4] = card.getMobile();
            params[5] = amount;
            params[9] = card.getCardType();
            params[10] = card.getBankCode();
        }
        intent.putExtra("pay_amount", amount);
        // couponAmount is non-empty only when refreshPayInfo found the first coupon applicable, so
        // get(0) exists. The coupon goes into the intent for every type but into params only for
        // the 17-slot bank array.
        if (!TextUtils.isEmpty(couponAmount)) {
            String couponId = ((CouponItem) couponList.get(0)).getCouponId();
            intent.putExtra("coupon_id", couponId);
            intent.putExtra("coupon_amount", couponAmount);
            if (params != null && params.length > 14) {
                params[13] = couponId;
                params[14] = couponAmount;
            }
        }
        start(params);
    }

    private void start(String[] params, String... extras) {
        // Disabled until handleResult runs, so a second press cannot start another payment
        // meanwhile.
        payButton.setEnabled(false);
        PayDelegate.INSTANCE.start(activity, intent, payType, params, new PayDelegate.PayListener() {
            @Override
            public void onResult(PayDelegate.PayResult result, String orderId, String message) {
                onResultWithData(result, orderId, message, null);
            }

            @Override
            public void onResultWithData(PayDelegate.PayResult result, String orderId, String message,
                                         PayResultQuery.PayResultItem item) {
                handleResult(result, orderId, message, item);
            }
        }, extras);
    }

    private void handleResult(PayDelegate.PayResult result, String orderId, String message,
                              PayResultQuery.PayResultItem item) {
        payButton.setEnabled(true);
        switch (result) {
            case SUCCESS:
            case ONGOING:
                // 0 and -2 match the success and ongoing codes of PayIntentUtil.buildResult, which
                // finishPay uses; item is null when PayDelegate gave none.
                payState = result == PayDelegate.PayResult.SUCCESS ? 0 : -2;
                notifyCallback(isRecharge() ? 65293 : 65292, item, orderId);
                break;
            case PWD_AND_SMS_NEEDED:
            case PAY_PWD_NEEDED:
            case VERIFY_NEEDED:
            case CONFIRM_NEEDED:
                // The SMS code is typed below the card, the password on the cashier's pad.
                pendingOrderId = orderId;
                // Only these two need an SMS code; the box is reset each time but added once,
                // since getParent is null only while it is not shown.
                if (result == PayDelegate.PayResult.PWD_AND_SMS_NEEDED || result == PayDelegate.PayResult.VERIFY_NEEDED) {
                    smsBox.reset();
                    smsBox.setRequestState(false);
                    smsBox.setVerifyTips(message);
                    if (smsBox.getParent() == null) {
                        inputArea.addView(smsBox);
                    }
                }
                notifyCallback(65316);
                break;
            default:
                // Any other result, including FAILURE from onActivityResult, only shows a toast
                // and leaves payState unchanged.
                ToastUtil.show(activity, TextUtils.isEmpty(message) ? "支付失败，请重试！" : message);
                break;
        }
    }

    private void notifyCallback(int code, Object... values) {
        if (payCallback != null) {
            payCallback.onCallback(code, this, values);
        }
    }

    /** Confirms the pending bank order with the password from the pad. */
    public void payWithPassword(int type, String pwd) {
        // The pad is hidden even with no pending order; otherwise the order is confirmed with the
        // SMS code and password, marked by the do_pay_confirm extra.
        notifyCallback(65317);
        if (pendingOrderId != null) {
            start(new String[]{pendingOrderId, smsBox.getVerifyCode(), pwd, ""}, "do_pay_confirm");
        }
    }

    /** -1 while nothing is paid, 0 paid, -2 processing. */
    public int getPayState() {
        return payState;
    }

    /** Reports the pay state to the game (ActivityControlHost.execCallback). */
    public void finishPay() {
        // payState -1, with nothing paid, becomes the cancel result; a host that is not an
        // ActivityControlHost gets nothing.
        if (activity instanceof com.qihoo.gamecenter.sdk.common.ActivityControlHost) {
            ((com.qihoo.gamecenter.sdk.common.ActivityControlHost) activity).execCallback(
                    com.qihoo.gamecenter.sdk.pay.util.PayIntentUtil.buildResult(payState));
        }
    }

    public void refresh() {
        // Runs before the subclass hook so the hook sees the new couponAmount.
        refreshPayInfo();
        onCouponChanged(couponAmount);
    }

    public void setCouponInfoList(ArrayList coupons) {
        couponList = coupons;
        refreshPayInfo();
    }

    public void setUserInputAmount(long amount) {
        userInputAmount = amount;
        refresh();
    }

    public void setPayTypeHeader(View header) {
        if (header != null && header.getParent() == null) {
            column.addView(header, 0);
        }
    }

    public void setQihooPayType(PayParams type) {
        // The input area, then the coupon state, then the subclass hook follow the new type.
        payType = type;
        showInput();
        refreshPayInfo();
        onPayTypeChanged();
    }

    public void setQihooBiPayorder(String orderId) {
        biPayOrder = orderId;
    }

    /**
     * The coupon choice's result (request 108) takes the chosen coupon; the Q-coin page's
     * (request 2): 100 paid, the order is then queried.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The returned coupon replaces the whole list and becomes the one checked; it still does
        // not apply when the amount is below its limit.
        if (requestCode == 108 && data != null) {
            ArrayList<CouponItem> chosen = new ArrayList<CouponItem>();
            chosen.add(new CouponItem(data.getStringExtra("coupon_id"), data.getStringExtra("coupon_amount"),
                    data.getStringExtra("coupon_limit")));
            setCouponInfoList(chosen);
            refresh();
        }
        if (requestCode != 2) {
            return;
        }
        // Result 100 reports processing (-2) with the page's order id, else the one from
        // setQihooBiPayorder; any other code shows the retry toast.
        if (resultCode == 100) {
            String orderId = data != null && data.getStringExtra("pay_order_id") != null
                    ? data.getStringExtra("pay_order_id") : biPayOrder;
            handleResult(PayDelegate.PayResult.ONGOING, orderId, "", null);
        } else {
            handleResult(PayDelegate.PayResult.FAILURE, "", "", null);
        }
    }
}
