/*
 * Shows the user's 360-coin balance in the payment header as a checkbox label, the balance text or
 * a spinner, and a refresh button, with an optional divider underneath. The public constructor
 * builds all child views once, after it has stored the intent and the resource manager that the
 * layout needs. A refresh goes from queryBalance, which shows the spinner, cancels any earlier
 * task and starts a BalanceQueryTask with the user id and token taken from the intent. The task's
 * callback then updates the shared balance field and the text, hides the spinner and reports the
 * result through QueryListener.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.async.AsyncCallbacks;
import com.qihoo.gamecenter.sdk.common.res.ResourceLookup;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.common.utils.ToastUtil;
import com.qihoo.gamecenter.sdk.pay.PayViewId;
import com.qihoo.gamecenter.sdk.pay.util.PayLogger;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;
import com.qihoo.gamecenter.sdk.pay.task.BalanceQueryTask;

public class PayHeaderBalanceView extends LinearLayout {
    /**
     * Callbacks for the host: onLoadingFinished fires when a query starts, before the task runs,
     * and onBalanceChanged fires after every result, whether it succeeded or failed.
     */
    public interface QueryListener {
        void onLoadingFinished();
        void onBalanceChanged(String payType, long balance, boolean silent, String... extras);
    }

    /**
     * Holds the sentinel until a query succeeds; after that it holds the fetched amount multiplied
     * by 100, as queryBalance stores it.
     */
    private long balance = BANK_AMOUNT_START_VALUE;
    private static final long BANK_AMOUNT_START_VALUE = -999999999;
    private TextView balanceText;
    private ImageView loadingIcon;
    private FrameLayout loadingContainer;
    private Button refreshButton;
    private PayHeaderCheckBox checkBox;
    private String payType;
    /**
     * Keeps the running query so that a new refresh can cancel it and at most one callback per
     * query updates the view.
     */
    private AsyncTask queryTask;
    private Intent intent;
    private Activity activity;
    /**
     * Set by the first showPayType call whatever the type, so that later calls never start the
     * automatic query again.
     */
    private boolean queried = false;
    private String inputPhoneNum;
    private final ColorStateList checkBoxColors = new ColorStateList(new int[][]{new int[]{android.R.attr.state_enabled},
            new int[]{-android.R.attr.state_enabled}}, new int[]{-13421773, -10066330});

    private final ColorStateList balanceColors = new ColorStateList(new int[][]{new int[]{android.R.attr.state_enabled},
            new int[]{-android.R.attr.state_enabled}}, new int[]{-10066330, -10066330});

    private PayResources resManager;
    private QueryListener queryListener ;

    /**
     * intent and resManager must be assigned before buildLayout, because the layout reads
     * resManager and the query later reads its extras from intent.
     */
    public PayHeaderBalanceView(Activity context, Intent intent, boolean hideDivider) {
        this(context);
        this.intent = intent;
        activity = context;
        resManager = PayResources.getInstance(activity);
        buildLayout(hideDivider);
    }

    private PayHeaderBalanceView(Context context) {
        super(context);
    }

    private void startLoading() {
        resManager.applyDrawable(loadingIcon, 1073741980);
        // The pivot type 1 is relative to the icon itself, so 0.5/0.5 spins it around its centre;
        // a repeat count of -1 repeats it without end, one turn per second.
        RotateAnimation rotateAnimation = new RotateAnimation(0.0F, 360.0F, 1, 0.5F, 1, 0.5F);
        rotateAnimation.setRepeatCount(-1);
        rotateAnimation.setDuration(1000L);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        loadingIcon.setAnimation(rotateAnimation);
        // INVISIBLE rather than GONE keeps the balance text's space, so the refresh button, which
        // is laid out to its right, stays where it is.
        balanceText.setVisibility(INVISIBLE);
        refreshButton.setVisibility(VISIBLE);
        // The button is disabled while loading so that no second click can restart the query;
        // stopLoading enables it again.
        refreshButton.setEnabled(false);
        loadingContainer.setVisibility(VISIBLE);
    }

    private void buildLayout(boolean hideDivider) {
        RelativeLayout rootLayout = new RelativeLayout(activity);
        rootLayout.setLayoutParams(new RelativeLayout.LayoutParams(-2, -2));
        addView(rootLayout);

        RelativeLayout.LayoutParams checkboxParams = new RelativeLayout.LayoutParams(-2, -2);
        checkboxParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
        checkboxParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
        checkBox = new PayHeaderCheckBox(getContext());
        checkBox.setLayoutParams(checkboxParams);
        checkBox.setText("使用360币：");
        checkBox.setTextSize(1, DisplayUtils.scaleTextSize(activity, 16.0F));
        checkBox.setTextColor(checkBoxColors);
        // The ordinal gives the label a view id, so that the rules below can place the spinner and
        // the balance text to its right.
        checkBox.setId(PayViewId.QIB_LABEL_ID.ordinal());
        rootLayout.addView(checkBox);

        FrameLayout loadingLayout = new FrameLayout(activity);
        RelativeLayout.LayoutParams loadingParams = new RelativeLayout.LayoutParams(DisplayUtils.dipToPx(activity, 25.0F),
                DisplayUtils.dipToPx(activity, 25.0F));
        loadingParams.rightMargin = DisplayUtils.dipToPx(activity, 8.0F);
        // The spinner and the balance text both sit right of the label and overlap; startLoading
        // and stopLoading switch which one is visible.
        loadingParams.addRule(RelativeLayout.RIGHT_OF, PayViewId.QIB_LABEL_ID.ordinal());
        loadingParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
        loadingLayout.setLayoutParams(loadingParams);
        loadingLayout.setVisibility(GONE);
        rootLayout.addView(loadingLayout);

        ImageView loadingBg = new ImageView(activity);
        loadingBg.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        loadingBg.setScaleType(ImageView.ScaleType.FIT_XY);
        resManager.applyDrawable(loadingBg, 1073741981);
        loadingLayout.addView(loadingBg);

        FrameLayout.LayoutParams loadingIconParams = new FrameLayout.LayoutParams(-1, -1);
        loadingIcon = new ImageView(activity);
        loadingIcon.setLayoutParams(loadingIconParams);
        loadingLayout.addView(loadingIcon);
        loadingContainer = loadingLayout;

        RelativeLayout.LayoutParams balanceTextParams = new RelativeLayout.LayoutParams(-2, -2);
        balanceTextParams.setMargins(0, 0, DisplayUtils.dipToPx(activity, 5.0F), 0);
        balanceTextParams.addRule(RelativeLayout.RIGHT_OF, PayViewId.QIB_LABEL_ID.ordinal());
        balanceTextParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
        balanceText = new TextView(activity);
        balanceText.setLayoutParams(balanceTextParams);
        balanceText.setId(PayViewId.QIB_BALANCE_ID.ordinal());
        balanceText.setText("0元");
        balanceText.setTextSize(1, DisplayUtils.scaleTextSize(activity, 16.0F));
        balanceText.setTextColor(balanceColors);
        rootLayout.addView(balanceText);

        RelativeLayout.LayoutParams refreshButtonParams = new RelativeLayout.LayoutParams(
                DisplayUtils.dipToPx(activity, 43.0F), DisplayUtils.dipToPx(activity, 28.0F));
        // The button is anchored to the balance text, so its position follows the text's width.
        refreshButtonParams.addRule(RelativeLayout.RIGHT_OF, PayViewId.QIB_BALANCE_ID.ordinal());
        refreshButtonParams.setMargins(DisplayUtils.dipToPx(activity, 10.0F), 0, 0, 0);
        refreshButtonParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
        refreshButton = new Button(activity);
        refreshButton.setLayoutParams(refreshButtonParams);
        refreshButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                refreshBalance(false);
            }
        });
        resManager.applyDrawable(refreshButton, 1073741873, 1073741874, 1073741874);
        rootLayout.addView(refreshButton);

        if (!hideDivider) {
            LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(-1, DisplayUtils.dipToPx(activity, 1.0F));
            dividerParams.topMargin = DisplayUtils.dipToPx(activity, 10.0F);
            View divider = new View(activity);
            divider.setLayoutParams(dividerParams);
            resManager.applyDrawable(divider, 1073741962, new int[0]);
            addView(divider);
        }

    }

    public void stopLoading() {
        loadingContainer.setVisibility(GONE);
        balanceText.setVisibility(VISIBLE);
        refreshButton.setEnabled(true);
        loadingIcon.clearAnimation();

    }

    public void showPayType(String type, boolean shouldQueryBalance) {
        setPayType(type);
        setVisibility(VISIBLE);

        // Queries automatically only on the first call, and only if that call asks for 360bi with
        // shouldQueryBalance set; if the first call names any other type, no automatic query ever
        // happens.
        if (!queried && "360bi".equalsIgnoreCase(type) && shouldQueryBalance) {
            refreshBalance(true);
        }
        queried = true;
    }

    public void setAllEnabled(boolean enabled) {
        if (checkBox != null) {
            checkBox.setEnabled(enabled);
        }
        if (refreshButton != null) {
            refreshButton.setEnabled(enabled);
        }
        if (balanceText != null) {
            balanceText.setEnabled(enabled);
        }
    }


    public long getBalance() {
        return this.balance;
    }

    public void setCheckBoxEnabled(boolean enabled) {
        if (checkBox != null) {
            checkBox.setEnabled(enabled);
        }
    }

    public void setButtonEnabled(boolean enabled) {
        if (refreshButton != null) {
            refreshButton.setEnabled(enabled);
        }
    }

    /**
     * True once a fetched amount has replaced the sentinel.
     */
    public boolean hasBalance() {
        return this.balance != BANK_AMOUNT_START_VALUE;
    }

    public void setBalanceLabel(CharSequence label) {
    }

    public void setBalanceTextEnabled(boolean enabled) {
        if (balanceText != null) {
            balanceText.setEnabled(enabled);
        }
    }

    public void setCheckClickListener(OnClickListener onClickListener) {
        if (checkBox != null && onClickListener != null) {
            checkBox.setOnCheckListener(onClickListener);
        }
    }

    @Deprecated
    public void refreshBalance(boolean silent) {
        queryBalance(silent);
    }

    /**
     * Queries the 360 coin balance; when silent, no toast is shown on success.
     */
    public void queryBalance(final boolean silent) {
        // Cancelling the earlier task first keeps a slow, stale response from overwriting the
        // newer result.
        if (queryTask != null) {
            queryTask.cancel(true);
        }
        // The spinner is shown only for the 360bi pay type; for other types the query still runs,
        // but the view's appearance does not change.
        if (!TextUtils.isEmpty(payType) && "360bi".equalsIgnoreCase(payType)) {
            startLoading();
        }
        if (queryListener != null) {
            queryListener.onLoadingFinished();
        }
        queryTask = new BalanceQueryTask(activity, new AsyncCallbacks.Callback() {
            public void onResult(int result, String msg, BalanceQueryTask.BalanceResult balanceResult) {
                boolean succeeded = false;
                // A non-zero result code is treated as a network failure and shown as a
                // bottom-aligned toast.
                if (result != 0) {
                    ToastUtil.show(activity, ResourceLookup.getString(ResourceLookup.StringIds.network_not_connected), 0, 80);
                    succeeded = false;
                } else if (balanceResult == null) {
                    PayLogger.log("RefreshBalance", "360币余额查询失败, HttpResp is null!");
                    ToastUtil.show(activity, ResourceLookup.getString(ResourceLookup.StringIds.qib_query_fail));
                    succeeded = false;
                } else if (balanceResult.isSuccess()) {
                    // On success the raw amount is shown and then scaled; for example, an amount
                    // of 12 is shown as "12元" and stored as 1200.
                    balance = balanceResult.getAmount();
                    PayLogger.log("RefreshBalance", "Amount:" + balance);
                    if (hasBalance()) {
                        setBalance(balance + "");
                        balance *= 100L;
                    }
                    succeeded = true;
                    if (!silent) {
                        ToastUtil.show(activity, ResourceLookup.getString(ResourceLookup.StringIds.qib_query_success));
                    }
                } else {
                    PayLogger.log("RefreshBalance", "360币余额查询失败, ErrCode: " + balanceResult.getErrorCode());
                    ToastUtil.show(activity, ResourceLookup.getString(ResourceLookup.StringIds.qib_query_fail));
                    succeeded = false;
                }
                // The failure text and the stopLoading call apply only while the pay type is
                // 360bi, matching the condition under which startLoading ran.
                if ("360bi".equalsIgnoreCase(payType)) {
                    if (!succeeded) {
                        balanceText.setText("余额查询失败");
                    }
                    stopLoading();
                    refreshButton.setVisibility(VISIBLE);
                }
                if (queryListener != null) {
                    // On failure, balance is not reset, so the listener gets the previous value,
                    // or the sentinel if no query has ever succeeded.
                    queryListener.onBalanceChanged("360bi", balance, silent);
                }
            }

            @Override
            public void onResult(int code, String msg, Object result) {
                onResult(code, msg, (BalanceQueryTask.BalanceResult) result);
            }
        }).execute(new String[]{intent.getStringExtra("qihoo_user_id"), intent.getStringExtra("access_token")});
    }

    public boolean isChecked() {
        return checkBox == null ? false : checkBox.isChecked();
    }

    public void setChecked(boolean checked) {
        if (checkBox != null) {
            checkBox.setChecked(checked);
        }
    }

    public void setAmount(long amount) {
        // Writes the raw field directly, with no scaling and no text update, unlike a successful
        // query.
        this.balance = amount;
    }

    public void setBalance(String bal) {
        balanceText.setText(bal + "元");
    }

    public void setRefreshButtonEnabled(boolean enabled) {
        refreshButton.setEnabled(enabled);
    }

    public void setPayType(String type) {
        this.payType = type;
    }

    public void setMo9InputPhoneNum(String phoneNum) {
        this.inputPhoneNum = phoneNum;
    }

    public void setOnQueryListener(QueryListener queryListener) {
        this.queryListener = queryListener;
    }

}
