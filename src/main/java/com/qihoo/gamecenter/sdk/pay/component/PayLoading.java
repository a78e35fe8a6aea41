/*
 * Process-wide loading dialog held by a single enum instance. Each show replaces any dialog still
 * showing with a new PayDialog and puts a reusable spinner-and-message view in it. The listeners
 * read the stored callback when the dialog is cancelled or dismissed, so whatever dismissLoading
 * stored last decides who hears about it. A cancel reports true and then, through the dismissal
 * that follows, false; a plain dismissal reports only false.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewParent;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;

public enum PayLoading {
    INSTANCE;

    private PayDialog mDialog;
    private LoadingView mLoadingView;

    public interface LoadingCallback {
        public void onLoadingDismissed(boolean result);
    }

    /**
     * Only dismissLoading writes this, and only while a dialog is showing. It stays in place for
     * dialogs shown later.
     */
    private LoadingCallback callback;

    public PayLoading showLoading(Context context, CharSequence message) {
        return showLoadingWithCancel(context, message, false);
    }

    public PayLoading showLoadingWithCancel(Context context, CharSequence message, boolean cancelable) {
        // Dismisses any dialog still showing but keeps the current callback, so that callback also
        // hears about this dismissal.
        dismissLoading(callback);
        mDialog = new PayDialog(context);
        mDialog.initViews(65281);
        // Both listeners read the callback field when they fire, not when they are registered.
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                if (callback != null) {
                    callback.onLoadingDismissed(true);
                }
            }
        });
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (callback != null) {
                    callback.onLoadingDismissed(false);
                }
            }
        });

        // The LoadingView is reused across dialogs. getContentView unparents its root from the old
        // dialog before it is added again, or builds it anew for another context.
        if (mLoadingView == null) {
            mLoadingView = new LoadingView();
        }

        mDialog.setDefaultSize(false);
        mDialog.setCancelable(cancelable);
        mDialog.setRootBackgroundColor(0);
        mDialog.setContentViewSize(mLoadingView.getContentView(context), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mDialog.show();
        // The message is set after show. setMessage also restarts the spinner, so each show spins
        // again after the last dismissal stopped it.
        mLoadingView.setMessage(message);
        return INSTANCE;
    }

    public void dismissLoading(LoadingCallback callback) {
        // When no dialog is showing, nothing happens and the given callback is not stored.
        if (isShowing()) {
            this.callback  = callback;
            // The spin stops before the dismissal, and clearing mDialog makes isShowing return
            // false at once.
            mLoadingView.stopSpin();
            mDialog.dismiss();
            mDialog = null;
        }
    }

    /**
     * true keeps the stored callback so it hears this dismissal. false stores null, which silences
     * this dismissal and later ones until a non-null callback is stored again.
     */
    public void onLoadingDismissed(boolean fromDismissSelf) {
        dismissLoading(fromDismissSelf ? this.callback : null);
    }

    public final boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }

    public void dismissSilently() {
        onLoadingDismissed(false);
    }

    private class LoadingView {
        private LinearLayout rootLayout;
        private TextView messageView;
        private FrameLayout spinnerContainer;
        private ImageView spinner;

        private PayResources resources;

        /**
         * Sets the spinner image, then attaches a rotation about the view's centre: 0 to 360
         * degrees every 1000 ms, repeating without end (count -1), at constant speed because of
         * the linear interpolator.
         */
        private void startSpin(ImageView spinner) {
            resources.applyDrawable(spinner, 1073741980);
            RotateAnimation rotation = new RotateAnimation(0, 360, 
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f, 
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            rotation.setRepeatCount(-1);
            rotation.setDuration(1000);
            rotation.setInterpolator(new LinearInterpolator());
            spinner.setAnimation(rotation);
        }

        private void buildLayout(Context context) {
            rootLayout = new LinearLayout(context);
            resources = PayResources.getInstance(context);

            {
                LinearLayout.LayoutParams llp0 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                rootLayout.setLayoutParams(llp0);
                rootLayout.setGravity(Gravity.CENTER);
                // The root is at least 300 by 90 dp, even for a short message.
                rootLayout.setMinimumWidth(DisplayUtils.dipToPx(context, 300F));
                rootLayout.setMinimumHeight(DisplayUtils.dipToPx(context, 90F));
                resources.applyDrawable(rootLayout, -1073741664);
            }

            {   // 初始化spinnerContainer
                // The container is 25 by 25 dp, with an 8 dp gap before the message text.
                spinnerContainer = new FrameLayout(context);
                LinearLayout.LayoutParams llp0 = new LinearLayout.LayoutParams(
                        DisplayUtils.dipToPx(context, 25F), 
                        DisplayUtils.dipToPx(context, 25F));
                llp0.rightMargin = DisplayUtils.dipToPx(context, 8F);
                spinnerContainer.setLayoutParams(llp0);
                rootLayout.addView(spinnerContainer);
            }

            {   // 初始化spinnerContainer的内容view1
                // FIT_XY stretches this image to fill the container. It is added first, so it lies
                // beneath the rotating spinner.
                ImageView spinnerBg = new ImageView(context);
                spinnerBg.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                spinnerBg.setScaleType(ImageView.ScaleType.FIT_XY);
                resources.setImage(spinnerBg, 1073741981);
                spinnerContainer.addView(spinnerBg);
            }

            {   // 初始化spinnerContainer的内容view2
                FrameLayout.LayoutParams flp0 = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                spinner = new ImageView(context);
                spinner.setLayoutParams(flp0);
                spinnerContainer.addView(spinner);
            }

            {   // 初始化文本view
                messageView = new TextView(context);
                messageView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                messageView.setTextColor(Color.BLACK);
                // The 13.3 dip size goes through scaleTextSize first.
                messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(context, 13.3f));
                rootLayout.addView(messageView);
            }
        }

        public View getContentView(Context context) {
            // The context is compared by reference. A different context gets a freshly built tree,
            // because views hold the context that created them.
            if (rootLayout == null || rootLayout.getContext() != context) {
                buildLayout(context);
            } else {
                ViewParent vp = rootLayout.getParent();
                if (vp instanceof ViewGroup) {
                    ((ViewGroup)vp).removeView(rootLayout);
                }
            }
            return rootLayout;
        }

        public void stopSpin() {
            // Does nothing when the layout was never built.
            if (spinner != null) {
                if (spinner.getAnimation() != null) {
                    spinner.getAnimation().reset();
                }
                spinner.clearAnimation();
            }
        }

        public void setMessage(CharSequence message) {
            if (messageView != null) {
                messageView.setText(message);
            }
            if (spinner != null) {
                startSpin(spinner);
            }
        }

    }
}
