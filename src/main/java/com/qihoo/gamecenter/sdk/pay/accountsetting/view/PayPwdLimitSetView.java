/*
 * Builds a settings panel for password-free small payments: a switch row, a row of amount radio
 * buttons with matching labels, and a rule text that follows the current choice. setParams fills
 * in the amounts and the starting state from caller arguments, and the switch and radio container
 * keep each other in step through their listeners. applyIntent compares the current choice with
 * that starting state. If it changed, the flow runs a confirm dialog, a mobile payment password
 * prompt, a verification launch and then a LimitSetTask submit, whose success is written to
 * PayConfig and preferences. Ends of the flow go through finishFlow, which reports to the
 * PayCallback unless a password retry is pending.
 */
package com.qihoo.gamecenter.sdk.pay.accountsetting.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.async.AsyncCallbacks;
import com.qihoo.gamecenter.sdk.common.utils.NetworkUtils;
import com.qihoo.gamecenter.sdk.common.utils.PreferenceUtils;
import com.qihoo.gamecenter.sdk.common.utils.ToastUtil;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.pay.PayDelegate;
import com.qihoo.gamecenter.sdk.pay.component.PayDialog;
import com.qihoo.gamecenter.sdk.pay.component.PayPwdCustomRadioButton;
import com.qihoo.gamecenter.sdk.pay.component.PayPwdRadioContainerView;
import com.qihoo.gamecenter.sdk.pay.component.PayLoading;
import com.qihoo.gamecenter.sdk.pay.component.PayPwdDialog;
import com.qihoo.gamecenter.sdk.pay.launcher.ForgetPwdLauncher;
import com.qihoo.gamecenter.sdk.pay.launcher.PayPwdVerifyLauncher;
import com.qihoo.gamecenter.sdk.pay.config.PayConfig;
import com.qihoo.gamecenter.sdk.pay.task.LimitSetTask;
import com.qihoo.gamecenter.sdk.pay.util.PayCallback;
import com.qihoo.gamecenter.sdk.pay.util.PayLogger;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;
import com.qihoo.stat.QHStatDo;

import java.util.ArrayList;

/**
 * The view and the in-progress settings flow share fields (intent, pwdDialog, retryPending, the
 * messages), so these fields hold the state of one flow at a time.
 */
public class PayPwdLimitSetView extends LinearLayout {

    private static final String TAG = "PayPwdLimitSetView";

    /**
     * Used for every child view, dialog, toast and launcher this view creates.
     */
    private Context context;
    private LinearLayout amountLayout;
    private LinearLayout labelLayout;

    private TextView ruleText;

    private PayPwdCustomRadioButton limitSwitch;

    /**
     * Raw list taken from params[2]; each element is cast to Long and shown as that many yuan.
     */
    private ArrayList amountList;

    private PayPwdRadioContainerView limitRadioContainer;

    private LinearLayout contentLayout;

    /**
     * Assigned when submitLimit starts a request and cleared in that request's callback.
     */
    private LimitSetTask submitTask;

    /**
     * Switch state reported by setParams; checkChanges treats it as the saved state to compare
     * against.
     */
    private boolean isOpen = false;

    /**
     * Current password dialog; onPayResult dismisses it and sets it to null, and showPwdInput
     * replaces it with a fresh one.
     */
    private PayPwdDialog pwdDialog;

    private PayCallback btnClickListener;

    /**
     * Set by checkChanges and shown by showConfirmDialog; empty when only the amount was compared
     * and found equal.
     */
    private String confirmMessage;

    /**
     * Set by checkChanges; after a successful submit it is toasted, falling back to the server
     * message when empty.
     */
    private String successMessage;

    private PayResources resourceHelper;

    /**
     * Chosen in applyIntent from the landscape flag and passed to the retry dialog's initViews.
     */
    private int orientation;

    /**
     * Varargs from setParams, read by position: [0] Boolean open flag, [1] Long limit in fen, [2]
     * ArrayList of Long amounts.
     */
    private Object[] params;

    /**
     * Holds resultExtra from a successful password verification and is sent as the fifth task
     * argument.
     */
    private String mobilePwd;

    /**
     * Supplied by applyIntent; it provides the user id, token and orientation, and showPwdInput
     * adds the entered password to it as "pay_pwd".
     */
    private Intent intent;

    /**
     * Saved limit in yuan; it keeps the default 200 unless setParams reports the limit as open.
     */
    private long lastLimitAmount = 200;

    private boolean retryPending;

    /**
     * Defaults to true when the intent has no "screen_orientation" extra.
     */
    private boolean landscape;

    /**
     * Builds the switch and rule text at once, but the amount buttons only appear once setParams
     * calls refreshView.
     */
    public PayPwdLimitSetView(Context context) {
        super(context);
        this.context = context;
        resourceHelper = PayResources.getInstance(context);
        initLayout(context);
    }

    private void initLayout(Context context) {
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setLayoutParams(layoutParams);

        int rootPaddingTop = DisplayUtils.dipToPx(context, 15F);
        int rootPaddingHorizontal = DisplayUtils.dipToPx(context, 20F);

        contentLayout = new LinearLayout(context);
        contentLayout.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        contentLayout.setPadding(rootPaddingHorizontal, rootPaddingTop, rootPaddingHorizontal, 0);
        contentLayout.setOrientation(VERTICAL);
        contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        // contentLayout stacks the switch row, the amount block and the rule text in the order
        // they are added.
        addView(contentLayout);

        initSwitchRow(context);

        initContent(context);
    }

    private void initSwitchRow(Context context) {
        int switchHeight = DisplayUtils.dipToPx(context, 50F);
        LayoutParams switchParams = new LayoutParams(LayoutParams.MATCH_PARENT, switchHeight);
        RelativeLayout switchLayout = new RelativeLayout(context);
        switchLayout.setLayoutParams(switchParams);

        RelativeLayout.LayoutParams textParam = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        textParam.addRule(RelativeLayout.CENTER_VERTICAL);
        TextView switchLabel = new TextView(context);
        switchLabel.setGravity(Gravity.CENTER_VERTICAL);
        switchLabel.setText("小额免密支付");
        switchLabel.setTextColor(Color.BLACK);
        switchLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(context, 16));
        switchLayout.addView(switchLabel, textParam);

        RelativeLayout.LayoutParams radioBtnParam = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        radioBtnParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        radioBtnParam.addRule(RelativeLayout.CENTER_VERTICAL);
        limitSwitch = new PayPwdCustomRadioButton(context);
        limitSwitch.setBackgroundDrawable(PayResources.getInstance(context).getStateDrawable(
                1073742001, 1073742000, 1073742001));
        limitSwitch.setCancelCheckedAble(true);
        limitSwitch.setLayoutParams(radioBtnParam);
        limitSwitch
                .setOnCheckedChangeListener(new PayPwdCustomRadioButton.CheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(PayPwdCustomRadioButton radioBtn, boolean isChecked) {
                        PayLogger.log(TAG, "switchBtn:" + isChecked);
                        if (isChecked) {
                            // Turning the switch on preselects 200 when no amount is chosen yet
                            if (!limitRadioContainer.hasChecked()) {
                                PayPwdLimitSetView.this.limitRadioContainer.setCheckedByTag("200");
                            }
                        } else {
                            // The container listener ignores changes that leave nothing checked,
                            // so clearing the amounts here does not turn the switch back on.
                            limitRadioContainer.clearChecked();
                            // An empty amount makes updateTip fall back to the generic rule text.
                            updateTip("");
                        }
                    }
                });
        switchLayout.addView(limitSwitch);

        contentLayout.addView(switchLayout);
    }

    private void initContent(Context context) {
        amountLayout = new LinearLayout(context);
        amountLayout.setOrientation(VERTICAL);
        LayoutParams rowLayParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        amountLayout.setLayoutParams(rowLayParams);
        amountLayout.setPadding(0, DisplayUtils.dipToPx(context, 30F), 0, DisplayUtils.dipToPx(context, 20F));
        amountLayout.setGravity(Gravity.CENTER);
        resourceHelper.applyDrawable(amountLayout, -1073741689);

        labelLayout = new LinearLayout(context);
        labelLayout.setOrientation(HORIZONTAL);
        labelLayout
                .setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        labelLayout.setPadding(0, 0, 0, DisplayUtils.dipToPx(context, 10F));
        labelLayout.setGravity(Gravity.CENTER);

        limitRadioContainer = new PayPwdRadioContainerView(context);
        limitRadioContainer.setOrientation(HORIZONTAL);
        limitRadioContainer.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        limitRadioContainer.setPadding(0, DisplayUtils.dipToPx(context, 10F), 0, DisplayUtils.dipToPx(context, 5F));
        limitRadioContainer.setGravity(Gravity.CENTER);

        limitRadioContainer
                .setOnchangedListener(new PayPwdCustomRadioButton.CheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(PayPwdCustomRadioButton radioBtn, boolean isChecked) {
                        // Picking an amount forces the switch on and puts that amount's yuan tag
                        // into the tip, e.g. tag "50" gives the "less than 50 yuan per payment"
                        // wording.
                        if (limitRadioContainer.hasChecked()) {
                            limitSwitch.setChecked(true);
                            PayPwdLimitSetView.this.updateTip(limitRadioContainer.getCheckedButton()
                                    .getTag().toString());
                        }
                    }
                });
        // The radio row sits above the label row, and both get the same pattern of weighted
        // dividers so each label lines up under its button.
        amountLayout.addView(limitRadioContainer);
        amountLayout.addView(labelLayout);
        contentLayout.addView(amountLayout);

        LayoutParams ruleParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        ruleParams.topMargin = DisplayUtils.dipToPx(context, 10F);
        ruleText = new TextView(context);
        ruleText.setLayoutParams(ruleParams);
        ruleText.setText("单笔金额小于您设置的额度时，可体验快捷'无密支付'。\n以上规则，只针对银行卡支付");
        contentLayout.addView(ruleText);
    }

    /**
     * Rebuilds both rows from params and restores the saved state. For example, params (true,
     * 10000L, null) gives isOpen true, lastLimitAmount 100, the five default amounts, the 100
     * button checked and the switch on.
     */
    private void refreshView() {
        if (limitRadioContainer != null) {
            limitRadioContainer.removeAllViews();
        }
        if (labelLayout != null) {
            labelLayout.removeAllViews();
        }
        // With no params the defaults are shown, and isOpen and lastLimitAmount keep their current
        // values.
        if (params == null || params.length <= 0) {
            addDefaultAmounts();
        } else {
            isOpen = (Boolean) params[0];
            if (isOpen) {
                // The stored limit is in fen, the buttons show yuan
                lastLimitAmount = (Long) params[1] / 100;
            }
            amountList = (ArrayList) params[2];
            if (amountList == null || amountList.isEmpty()) {
                addDefaultAmounts();
            } else {
                for (int i = 0; i < amountList.size(); i++) {
                    // Only the final amount is flagged, so only its trailing divider is hidden.
                    if (i == amountList.size() - 1) {
                        addAmountItem(context, (Long) amountList.get(i), true);
                    } else {
                        addAmountItem(context, (Long) amountList.get(i), false);
                    }
                    PayLogger.log(TAG, amountList.get(i));
                }
            }
        }
        if (isOpen) {
            PayLogger.log(TAG, "current mUserLastLimitAmount:" + lastLimitAmount);
            limitRadioContainer.setCheckedByTag("" + lastLimitAmount);
            // The switch must be set before updateTip, which reads limitSwitch.isChecked() to
            // choose between the amount wording and the generic text.
            limitSwitch.setChecked(true);
            updateTip("" + lastLimitAmount);
        } else {
            limitRadioContainer.clearChecked();
            limitSwitch.setChecked(false);
            // The switch is already unchecked here, so the tip shows the generic text even though
            // an amount is passed.
            updateTip("" + lastLimitAmount);
        }
    }

    /**
     * Defaults run in descending order, 200 down to 10, and the last one is marked.
     */
    private void addDefaultAmounts() {
        addAmountItem(context, 200, false);
        addAmountItem(context, 100, false);
        addAmountItem(context, 50, false);
        addAmountItem(context, 30, false);
        addAmountItem(context, 10, true);
    }

    /**
     * On an empty container, the first call adds a leading invisible divider to both rows. Each
     * call then appends button plus divider and label plus invisible divider. With the five
     * defaults, each row ends with 11 children. The weight-1 dividers spread the fixed 40dp
     * buttons and labels evenly, and the invisible end dividers pad both edges.
     */
    private void addAmountItem(Context context, long amount, boolean isLast) {
        if (limitRadioContainer.getChildCount() == 0) {
            View itemSepView = this.createDivider();
            itemSepView.setVisibility(View.INVISIBLE);
            limitRadioContainer.addView(itemSepView);
            View labelSepView = this.createDivider();
            labelSepView.setVisibility(View.INVISIBLE);
            labelLayout.addView(labelSepView);
        }
        limitRadioContainer.addView(createAmountButton(context, amount));
        View addSepView = this.createDivider();
        limitRadioContainer.addView(addSepView);
        if (isLast) {
            addSepView.setVisibility(View.INVISIBLE);
        }
        View labelSepView = this.createDivider();
        labelSepView.setVisibility(View.INVISIBLE);
        labelLayout.addView(createAmountLabel(amount));
        labelLayout.addView(labelSepView);
    }

    private PayPwdCustomRadioButton createAmountButton(Context context, long amount) {
        PayPwdCustomRadioButton btn = new PayPwdCustomRadioButton(context);
        // The tag is the yuan amount as a string; setCheckedByTag matches it, and
        // getCurrentLimitAmount, checkChanges and the container listener parse it back.
        btn.setTag("" + amount);
        btn.setLayoutParams(new LayoutParams(
                DisplayUtils.dipToPx(context, 40F), DisplayUtils.dipToPx(context, 40F)));
        btn.setGravity(Gravity.CENTER_HORIZONTAL);
        btn.setBackgroundDrawable(PayResources.getInstance(context)
                .getStateDrawable(1073741996,
                        1073741997,
                        1073741996));
        return btn;
    }

    private TextView createAmountLabel(long amount) {
        TextView amountLabel = new TextView(context);
        amountLabel.setLayoutParams(new LayoutParams(
                DisplayUtils.dipToPx(context, 40F), LayoutParams.WRAP_CONTENT));
        amountLabel.setTextColor(Color.GRAY);
        amountLabel.setText(amount + "元");
        amountLabel.setGravity(Gravity.CENTER);
        return amountLabel;
    }

    private View createDivider() {
        ImageView divider = new ImageView(context);
        // Weight 1 makes every divider take an equal share of the width left beside the fixed-size
        // buttons.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
        divider.setLayoutParams(params);
        divider.setBackgroundDrawable(PayResources.getInstance(context).getDrawable(
                -1073741659));
        return divider;
    }

    /**
     * Shows the generic rule when the switch is off or no amount is given, and otherwise the
     * per-payment threshold in yuan. The bank-card-only line is appended in both cases.
     */
    private void updateTip(String amount) {
        StringBuilder tip = new StringBuilder();
        if (!limitSwitch.isChecked() || TextUtils.isEmpty(amount)) {
            tip.append("单笔金额小于您设置的额度时，可体验快捷'无密支付'。");
        } else {
            tip.append("支付金额小于").append(amount).append("元/次时，无需输入手机支付密码。");
        }
        tip.append("\n以上规则，只针对银行卡支付");
        ruleText.setText(tip.toString());
        ruleText.postInvalidate();
    }

    private void onPayResult(PayDelegate.PayResult payResult, String resultMessage, String resultExtra) {
        // Cleared first so each verification result starts without a leftover retry flag.
        retryPending = false;
        if (pwdDialog != null) {
            pwdDialog.dismiss();
            pwdDialog = null;
        }
        if (PayDelegate.PayResult.VERIFY_MOBILE_PAY_PWD_SUCCESS == payResult) {
            // On success, resultExtra carries the password value the submit request needs, and the
            // loading indicator stays up until submitLimit's callback dismisses it.
            mobilePwd = resultExtra;
            submitLimit();
        } else {
            // Every non-success branch hides the loading indicator before deciding what to show.
            PayLoading.INSTANCE.dismissSilently();
            if (PayDelegate.PayResult.MOBILE_PAY_PWD_ERROR == payResult) {
                // Set before the dialog opens, so the first finishFlow after this point, such as
                // the one from the retry dialog's dismiss listener, returns without ending the
                // flow.
                retryPending = true;
                showRetryDialog(resultExtra, new Runnable() {
                    @Override
                    public void run() {
                        showPwdInput();
                    }
                }, false);
            } else if (PayDelegate.PayResult.MOBILE_PAY_PWD_ERROR_LOCK == payResult) {
                // When the password is locked, the button reads cancel and runs no retry, and
                // retryPending stays false, so dismissing the dialog ends the flow.
                showRetryDialog(resultExtra, null, true);
            } else if (PayDelegate.PayResult.LOCERROR == payResult) {
                finishFlow();
            } else if (PayDelegate.PayResult.QT_INVALID == payResult) {
                // Opens a container activity with an action code and does not call finishFlow on
                // this path.
                Intent intent = new Intent();
                intent.putExtra("action_code", 4009911);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.setClassName(context, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
                context.startActivity(intent);
            } else {
                ToastUtil.show(context, resultExtra);
                finishFlow();
            }
        }
    }

    /**
     * Builds a non-cancelable notice with a primary button (retry, or cancel when locked) and a
     * forgot-password button. Every dismissal routes to finishFlow.
     */
    private void showRetryDialog(String message, final Runnable retryTask, final boolean pwdLocked) {
        String btnText = pwdLocked ? "取消" : "重试";
        final PayDialog dialog = new PayDialog(context);
        dialog.initViews(orientation);
        dialog.setTitle("友情提醒");
        dialog.setPrimaryButton(btnText, new View.OnClickListener() {
            public void onClick(View v) {
                if (pwdDialog != null) {
                    pwdDialog.dismiss();
                }
                if (!pwdLocked && retryTask != null) {
                    retryTask.run();
                }
            }
        }, new int[0]);
        dialog.setSecondaryButton("忘记密码", new View.OnClickListener() {
            public void onClick(View v) {
                // Without a network it toasts and shows the same dialog again rather than
                // launching password recovery.
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    ToastUtil.show(context, "网络环境不通");
                    if (dialog != null) {
                        dialog.show();
                    }
                } else {
                    if (pwdDialog != null) {
                        pwdDialog.dismiss();
                    }
                    new ForgetPwdLauncher(context).launch(true);
                }
            }
        }, new int[0]);
        dialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finishFlow();
            }
        });
        LinearLayout.LayoutParams ruleParams = new LinearLayout.LayoutParams(
                DisplayUtils.dipToPx(context, 310F), LayoutParams.WRAP_CONTENT);
        dialog.setTextContentView(message, Gravity.CENTER, ruleParams);
        // Back press and outside touches are disabled, so only the two buttons close the dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Cancel ends the flow through finishFlow, and confirm moves on to the password prompt.
     */
    private void showConfirmDialog() {
        PayDialog dialog = new PayDialog(context);
        dialog.initViews(0);
        dialog.setTitle("小额免密支付");
        LinearLayout.LayoutParams ruleParams = new LinearLayout.LayoutParams(
                DisplayUtils.dipToPx(context, 310F), LayoutParams.WRAP_CONTENT);
        dialog.setTextContentView(confirmMessage, Gravity.CENTER, ruleParams);
        dialog.setPrimaryButton("取消", null, new int[0]);
        dialog.setPrimaryButton("取消", new OnClickListener() {
            public void onClick(View v) {
                finishFlow();
            }
        }, new int[0]);
        dialog.setSecondaryButton("确定", new OnClickListener() {
            public void onClick(View v) {
                showPwdInput();
            }
        }, new int[0]);
        dialog.show();
    }

    /**
     * Creates a new password dialog each time, including on retry, and stores it in pwdDialog so
     * onPayResult and the retry dialog can dismiss it.
     */
    private void showPwdInput() {
        pwdDialog = new PayPwdDialog(context, 0);
        pwdDialog.setCallback(new PayPwdDialog.PwdCallback() {
            public void onCancel() {
                finishFlow();
            }

            public void onPasswordInput(String password) {
                // Without a network the password dialog stays open so the user can try again.
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    ToastUtil.show(context, "请检查您的网络是否可用");
                    PayLoading.INSTANCE.dismissSilently();
                } else {
                    // The password goes into the shared intent alongside the user id and token,
                    // and the verification result is routed to onPayResult.
                    pwdDialog.dismiss();
                    intent.putExtra("pay_pwd", password);
                    new PayPwdVerifyLauncher(context).launch(intent, new PayDelegate.PayListener() {
                        @Override
                        public void onStart() {
                            PayLoading.INSTANCE.showLoading(context, "正在设置,请稍候...");
                        }

                        @Override
                        public void onResult(PayDelegate.PayResult payResult, String resultMessage, String resultExtra) {
                            onPayResult(payResult, resultMessage, resultExtra);
                        }

                        @Override
                        public void onState(boolean success, String msg) {
                            // A successful state hides the loading indicator; otherwise the
                            // message replaces the loading text.
                            if (success) {
                                PayLoading.INSTANCE.dismissSilently();
                            } else {
                                PayLoading.INSTANCE.showLoading(context, msg);
                            }
                        }
                    });
                }
            }

            public void onForgetPassword() {
            }
        });
        pwdDialog.focusKeyboard();
        pwdDialog.show();
    }

    /**
     * Sends the new setting. With the switch off, the flag is "N" and the fen amount stays at its
     * 20000 default. With the switch on and 50 checked, it sends "5000" and "Y". Arguments go in
     * the order user id, token, amount, flag, password.
     */
    private void submitLimit() {
        String userId = intent.getStringExtra("qihoo_user_id");
        String accessToken = intent.getStringExtra("access_token");
        // Amounts are sent in fen
        long amountFen = 20000;
        String switchFlag = "N";
        if (limitSwitch.isChecked()) {
            amountFen = getCurrentLimitAmount() * 100;
            switchFlag = "Y";
        }
        submitTask = new LimitSetTask(context, new AsyncCallbacks.Callback<LimitSetTask.PwdLimitResult>() {
            @Override
            public void onResult(int resultCode, String errorMsg, LimitSetTask.PwdLimitResult result) {
                // The loading indicator is hidden, and the task reference is cleared and the flow
                // finished, whatever the outcome.
                PayLoading.INSTANCE.dismissSilently();
                if (resultCode != 0) {
                    ToastUtil.show(context, errorMsg);
                } else if (result == null || !result.isSuccess()) {
                    String tipMsg = TextUtils.isEmpty("您的小额免密支付更改失败") ? result
                            .getMessage() : "您的小额免密支付更改失败";
                    ToastUtil.show(context, tipMsg);
                } else {
                    // reportSwitchStat runs before PayConfig.setLimitOpen, so it still sees the
                    // old open state and can tell a new opening from a change of amount.
                    if (limitSwitch.isChecked()) {
                        reportSwitchStat(true);
                        PayConfig.setLimitOpen(true);
                        PayConfig.setLimitAmount((int) getCurrentLimitAmount() * 100);
                        PreferenceUtils.putBoolean(context, "pay_pwd_limit_switch", true);
                        // Opening saves the limit in fen, e.g. 100 yuan stored as 10000; closing
                        // writes only the flag and leaves any saved amount as it was.
                        PreferenceUtils.putLong(context, "pay_pwd_limit", getCurrentLimitAmount() * 100);
                    } else {
                        reportSwitchStat(false);
                        PayConfig.setLimitOpen(false);
                        PreferenceUtils.putBoolean(context, "pay_pwd_limit_switch", false);
                    }
                    String toastMsg = successMessage;
                    if (TextUtils.isEmpty(toastMsg)) {
                        toastMsg = result.getMessage();
                    }
                    ToastUtil.show(context, toastMsg);
                }
                submitTask = null;
                finishFlow();
            }
        });
        submitTask.execute(new String[]{userId, accessToken, "" + amountFen, switchFlag, mobilePwd});
    }

    /**
     * Compares the switch and checked amount with the saved isOpen and lastLimitAmount, and sets
     * the dialog and toast texts. For example, saved open at 100 with 50 now checked gives true
     * plus the modify texts. Closed before and now gives false. A flipped switch always gives
     * true, with open or close texts.
     */
    private boolean checkChanges() {
        PayLogger.log(TAG, "switchBtn checked:" + limitSwitch.isChecked());
        PayLogger.log(TAG, "mIsOpen :" + isOpen);
        boolean hasChanges = true;
        if (limitSwitch.isChecked() == isOpen) {
            if (limitSwitch.isChecked()) {
                long currentAmount = Long.parseLong(limitRadioContainer.getCheckedButton().getTag().toString());
                confirmMessage = currentAmount == lastLimitAmount ? "" : "确认修改小额免密的金额吗?";
                successMessage = currentAmount == lastLimitAmount ? "" : "小额免密的金额修改成功";
                hasChanges = currentAmount != lastLimitAmount;
            } else {
                hasChanges = false;
            }
        } else {
            if (limitSwitch.isChecked()) {
                confirmMessage = "确认开启小额免密支付吗?";
                successMessage = "小额免密支付已开启";
            } else {
                confirmMessage = "确认关闭小额免密支付吗?";
                successMessage = "小额免密支付已关闭";
            }
        }
        return hasChanges;
    }

    private void finishFlow() {
        // A pending password retry swallows one finish request
        if (retryPending) {
            retryPending = false;
            return;
        }
        if (btnClickListener != null) {
            // Reports the end of the flow to the registered callback, with this view as the
            // source.
            btnClickListener.onCallback(65305, this, 0);
        }
    }

    /**
     * Runs only when stats are enabled. Enabling records a modify event if the limit was already
     * open and an open event otherwise; disabling records a close event.
     */
    private void reportSwitchStat(boolean isEnable) {
        if (DisplayUtils.isStatEnabled(context)) {
            if (isEnable) {
                QHStatDo
                        .event(PayConfig.isLimitOpen() ? "360sdk_account_manage_mobile_password_modify_limit"
                                : "360sdk_account_manage_mobile_password_open_limit", null);
            } else {
                QHStatDo.event("360sdk_account_manage_mobile_password_close_limit", null);
            }
        }
    }

    public boolean isSwitchOn() {
        return limitSwitch.isChecked();
    }

    /**
     * Returns the checked amount in yuan, or 0 when no button is checked.
     */
    public long getCurrentLimitAmount() {
        long amount = 0;
        if (limitRadioContainer.getCheckedButton() != null) {
            amount = Long.parseLong(limitRadioContainer.getCheckedButton().getTag().toString());
        }
        PayLogger.log(TAG, "getCurrentLimitAmount:" + amount);
        return amount;
    }

    /**
     * Entry point for saving. It stores the intent for the later password and submit steps, picks
     * the dialog orientation, then either asks for confirmation or finishes at once when nothing
     * changed.
     */
    public final void applyIntent(Intent data) {
        intent = data;
        landscape = intent.getBooleanExtra("screen_orientation", true);
        orientation = landscape ? 65282 : 65281;
        if (checkChanges()) {
            showConfirmDialog();
        } else {
            finishFlow();
        }
    }

    public void setOnBtnClickListener(PayCallback callback) {
        this.btnClickListener = callback;
    }

    /**
     * Each call replaces params and rebuilds the amount rows and the switch state straight away.
     */
    public void setParams(Object... args) {
        this.params = args;
        refreshView();
    }
}
