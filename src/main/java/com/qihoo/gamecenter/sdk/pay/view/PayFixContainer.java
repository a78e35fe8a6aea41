/*
 * Specializes APayContainer with a PayFixHeader that shows the price, the 360 golds option and
 * coupon credits. Golds, coupon and pay-type changes all funnel into updateFixHeader, which
 * recomputes what the header displays. The golds choice flows back to the base class through
 * isUse360Golds and getUsed360Golds.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.pay.PayParams;
import com.qihoo.gamecenter.sdk.pay.component.PayFixHeader;
import com.qihoo.gamecenter.sdk.pay.util.PayCallback;
import com.qihoo.gamecenter.sdk.pay.util.PayLogger;
import com.qihoo.gamecenter.sdk.pay.util.PayTypeHelper;

import java.util.ArrayList;
import java.util.List;

public class PayFixContainer extends APayContainer {

    private PayFixHeader fixHeader;

    public PayFixContainer(Activity activity, Intent intent, Handler handler, ArrayList couponlist, PayTypeView typeView) {
        super(activity, intent, handler, couponlist, typeView);
    }

    @Override
    protected View createHeaderView(int bottompadding) {
        LinearLayout.LayoutParams layoutParams = createLayoutParams(new int[]{-1});
        layoutParams.bottomMargin = bottompadding;
        // Stored in a field because the overrides below read it, and each one returns a default
        // while it is still null.
        fixHeader = new PayFixHeader(activity, intent, activity);
        fixHeader.setMode(intent.getBooleanExtra("screen_orientation", true) ? 65282 : 65281);
        // Starts with the base payCallback; setOnBtnClickListener later swaps in the caller's
        // callback.
        fixHeader.setPayListener(payCallback);
        fixHeader.setLayoutParams(layoutParams);
        // A golds change refreshes the base pay info first, then redraws the header prices from
        // the new state.
        fixHeader.setOnGoldsChangedListener(new PayFixHeader.GoldsChangedListener() {
            @Override
            public void onGoldsChanged() {
                refreshPayInfo();
                if(fixHeader != null) {
                    PayLogger.log("PayFixContainer",  "PayFixHeader.OnGoldsChangedListener changed");
                    updateFixHeader(false);
                }
            }
        });
        // A golds balance is shown only when "360bi" is among the pay types; otherwise it is 0,
        // and the check box starts unchecked.
        if(has360BiPayType()) {
            fixHeader.set360Golds(get360GoldsBalance());
        } else {
            fixHeader.set360Golds(0L);
        }
        fixHeader.set360GoldsCheck(false);
        updateFixHeader(true);
        return fixHeader;
    }

    // 刷新优惠券信息
    @Override
    protected void onCouponChanged(String couponInfo) {
        PayLogger.log("PayFixContainer", "onCouponChanged");
        updateFixHeader(false);
    }

    protected void updateFixHeader(boolean isOnLayout) {
        if(fixHeader != null) {
            String currentPayType = getCurrentPayType();
            // Card pay types (MOBILE_CARD, JCARD, any case) pass enable=false to updatePrices.
            boolean isCardPurse = "MOBILE_CARD".equalsIgnoreCase(currentPayType) || "JCARD".equalsIgnoreCase(currentPayType);
            long couponCredits = 0;
            // An empty coupon amount counts as 0 credits instead of being parsed.
            if(!TextUtils.isEmpty(couponAmount)) {
                couponCredits = DisplayUtils.parseLong(couponAmount);
            }
            PayLogger.log("PayFixContainer", "updateFixHeader[amount=" + getPayAmount() +
                    ",recharge=" + isRecharge() + ",enable=" + !isCardPurse  +
                    ",coupon_status=" + couponStatus + ", CouponAmount=" + couponCredits + ", isHide360Golds=" +isOnLayout);
            fixHeader.updatePrices(getPayAmount(), !isRecharge(), !isCardPurse, couponStatus, couponCredits, isOnLayout);
        }
    }

    @Override
    public void onPayTypeChanged() {
        PayLogger.log("PayFixContainer", "payTypeChange");
        updateFixHeader(false);
    }

    @Override
    public void setOnBtnClickListener(PayCallback btnCallback) {
        super.setOnBtnClickListener(btnCallback);
        // fixHeader is dereferenced without a null check, so createHeaderView must already have
        // run.
        fixHeader.setPayListener(btnCallback);
    }

    @Override
    public void setOnClickVouchersListener(OnClickListener onClickListener){
        if( null != fixHeader && null != onClickListener){
            fixHeader.setOnClickVouchersListener(onClickListener);
        }
    }

    @Override
    protected boolean isUse360Golds() {
        // Before the header exists, golds are reported as unused and 0.
        return fixHeader == null ? false : fixHeader.isGoldsChecked();
    }

    @Override
    protected long getUsed360Golds() {
        return fixHeader == null ? 0 : fixHeader.getGolds();
    }

    /**
     * Returns true on the first non-null entry whose type equals "360bi", ignoring case; a null
     * list gives false.
     */
    protected boolean has360BiPayType() {
        boolean exists = false;
        List<PayParams> payTypes = PayTypeHelper.getPayTypes(activity, intent);
        if(payTypes != null) {
            for(PayParams type : payTypes) {
                if(type != null && "360bi".equalsIgnoreCase(type.getPayType())) {
                    exists = true;
                    break;
                }
            }
        }
        return exists;
    }
}
