/*
 * Shows a customer-service icon labelled "客服" with a small badge that marks unread system
 * messages. initViews builds the badge, hidden at first, and a column holding the icon over its
 * label. onMessageStatusChanged asks SystemMessageManager whether anything is unread and passes 1
 * or 0 to updateBadge. updateBadge animates the badge in or out only when its visibility changes,
 * and moves the icon column aside while the badge shows. A pending checkTask is cancelled when the
 * message state changes and when the view is detached.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.pay.task.PayAsyncTask;
import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessageManager;

public class PayCServiceIndicator extends APayWidget {

    private TextView  badgeText;
    private View icon;
    private LinearLayout serviceLayout;
    /**
     * Background task reference; cancelled on a message-status change and released on detach.
     */
    private PayAsyncTask checkTask;

    public PayCServiceIndicator(Context context) {
        super(context);
        setGravity(Gravity.CENTER_VERTICAL);
        payResources.setStateDrawables(this,new ColorDrawable(Color.TRANSPARENT), new ColorDrawable(0x7FF0F0F0), new ColorDrawable(Color.TRANSPARENT));
        int padding = DisplayUtils.dipToPx(context, 2);
        // Horizontal and bottom padding are one and a half times the 2dp value in pixels, using
        // integer division, so 6px gives 9px; the top padding stays 0.
        setPadding(padding*3/2, 0, padding*3/2, padding*3/2);
        initViews();
    }

    private void initViews() {
        // The badge is 20 by 15dp with 6dp below it, and starts GONE until updateBadge shows it.
        RelativeLayout.LayoutParams badgeTextLayoutParams = new RelativeLayout.LayoutParams(DisplayUtils.dipToPx(getContext(), 20),
                DisplayUtils.dipToPx(getContext(), 15));
        badgeTextLayoutParams.bottomMargin = DisplayUtils.dipToPx(getContext(), 6);

        badgeText = new TextView(getContext());
        badgeText.setLayoutParams(badgeTextLayoutParams);
        badgeText.setPadding(0, 0, 0, 2);
        badgeText.setTextColor(0xFFFFFFFF);
        badgeText.setGravity(Gravity.CENTER);
        badgeText.setVisibility(View.GONE);
        badgeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(getContext(), 10));
        payResources.applyDrawable(badgeText,1073741912);
        addView(badgeText);

        // These 21dp square params go to the icon, not to serviceLayout, which is added with
        // default params until updateServiceLayout replaces them.
        RelativeLayout.LayoutParams serviceLayoutParams = new RelativeLayout.LayoutParams(DisplayUtils.dipToPx(getContext(), 21),
                DisplayUtils.dipToPx(getContext(), 21));
        serviceLayoutParams.topMargin = DisplayUtils.dipToPx(getContext(), 3);
        serviceLayout = new LinearLayout(getContext());
        serviceLayout.setOrientation(LinearLayout.VERTICAL);
        serviceLayout.setGravity(Gravity.CENTER_VERTICAL);
        icon = new View(getContext());
        icon.setLayoutParams(serviceLayoutParams);
        TextView serviceText = new TextView(getContext());
        serviceText.setGravity(Gravity.CENTER_HORIZONTAL);
        // The label is as wide as the icon so its centered text sits under it.
        serviceText.setLayoutParams(new RelativeLayout.LayoutParams(DisplayUtils.dipToPx(getContext(), 21), LayoutParams.WRAP_CONTENT));
        serviceText.setText("客服");
        serviceText.setTextColor(0xFF999999);
        serviceText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(getContext(), 9));
        payResources.applyDrawable(icon,1073741913);
        serviceLayout.addView(icon);
        serviceLayout.addView(serviceText);
        addView(serviceLayout);
    }
    /**
     * Replaces serviceLayout's params on each call: 21dp wide, 1dp from the top, and shifted 16dp
     * right while the badge is visible, back to 0 otherwise.
     */
    private void updateServiceLayout(boolean hasNewMsg) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DisplayUtils.dipToPx(getContext(), 21),
                LayoutParams.WRAP_CONTENT);
        params.topMargin = DisplayUtils.dipToPx(getContext(), 1);
        params.leftMargin = hasNewMsg ? DisplayUtils.dipToPx(getContext(), 16): 0;
        if (serviceLayout != null) {
            updateViewLayout(serviceLayout, params);
        }
    }
    /**
     * A count of zero or less hides the badge and anything positive shows it. The animations run
     * only when the visibility actually changes, so repeated calls with the same state do not
     * replay them, but the layout is updated every time.
     */
    private void updateBadge(int count) {
        if (badgeText != null) {
            if (count <= 0) {
                if (badgeText.getVisibility() == View.VISIBLE) {
                    AnimationSet animationSet = new AnimationSet(true);
                    // Hiding fades from full to zero opacity over 250ms.
                    AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
                    animationSet.addAnimation(alphaAnimation);
                    animationSet.setDuration(250);
                    badgeText.startAnimation(animationSet);
                    badgeText.setVisibility(View.GONE);
                }
                updateServiceLayout(false);
            } else {
                if (badgeText.getVisibility() != View.VISIBLE) {
                    AnimationSet animationSet = new AnimationSet(true);
                    AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 1f);
                    // Showing scales from 10% to full size with the pivot at the badge's
                    // bottom-right corner, while fading in from half opacity, also over 250ms.
                    ScaleAnimation scaleAnimation = new ScaleAnimation(0.1f, 1f, 0.1f, 1f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 1f);
                    animationSet.addAnimation(alphaAnimation);
                    animationSet.addAnimation(scaleAnimation);
                    animationSet.setDuration(250);
                    badgeText.setVisibility(View.VISIBLE);
                    badgeText.startAnimation(animationSet);
                }
                // The count is never printed; the badge shows as a blank marker.
                badgeText.setText("");
                updateServiceLayout(true);
            }
        }
    }

    /**
     * 接收到消息
     */
    public void onMessageStatusChanged(Activity activity, Intent intent) {
        // Only the presence of unread messages matters, so the badge gets 1 or 0 rather than a
        // real count.
        if (SystemMessageManager.getInstance(activity).hasUnreadMessage()) {
            updateBadge(1);
        } else {
            updateBadge(0);
        }
        if (checkTask != null) {
            checkTask.cancel(true);
        }
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels and drops the task so the detached view holds no reference to it.
        if (checkTask != null) {
            checkTask.cancel(true);
            checkTask = null;
        }
    }

}
