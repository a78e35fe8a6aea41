package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pp.custom.PwdKeyboardException;
import cn.pp.pwdkeyboard.IPwdKeyboard;
import cn.pp.pwdkeyboard.PPKeyboard;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.stat.SdkVersion;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.common.utils.NetworkUtils;
import com.qihoo.gamecenter.sdk.common.utils.PreferenceUtils;
import com.qihoo.gamecenter.sdk.common.utils.ToastUtil;
import com.qihoo.gamecenter.sdk.pay.CouponItem;
import com.qihoo.gamecenter.sdk.pay.PayOrderBuilder;
import com.qihoo.gamecenter.sdk.pay.PayParams;
import com.qihoo.gamecenter.sdk.pay.component.ChangePayTypeView;
import com.qihoo.gamecenter.sdk.pay.component.PayDialog;
import com.qihoo.gamecenter.sdk.pay.component.PayFloat;
import com.qihoo.gamecenter.sdk.pay.component.PayFloatFixAmount;
import com.qihoo.gamecenter.sdk.pay.component.PayImgTextView;
import com.qihoo.gamecenter.sdk.pay.component.PaySMSVerifyBox;
import com.qihoo.gamecenter.sdk.pay.card.PayCardManager;
import com.qihoo.gamecenter.sdk.pay.config.PayConfig;
import com.qihoo.gamecenter.sdk.pay.model.PayCardItem;
import com.qihoo.gamecenter.sdk.pay.launcher.ForgetPwdLauncher;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;
import com.qihoo.gamecenter.sdk.pay.util.PayCallback;
import com.qihoo.gamecenter.sdk.pay.util.PayIntentUtil;
import com.qihoo.gamecenter.sdk.pay.util.PayLogger;
import com.qihoo.stat.QHStatDo;

import java.util.ArrayList;

public class PayFloatContentView extends PayFloat {

    /**
     * Horizontal row built in createContentView that holds fixAmountView followed by couponText,
     * bottom-aligned and centred.
     */
    private LinearLayout amountRow;

    /**
     * Method picker shown inside payDialog. It is built in createContentView, or lazily by
     * payTypeClickListener if still null, and reused across every picker dialog opened afterwards.
     */
    private ChangePayTypeView changePayTypeView;

    /**
     * Most recent method-picker dialog; the picker callback dismisses it once a choice has been
     * handled.
     */
    private PayDialog payDialog;

    /**
     * Created on the first showPwdKeyboard call and reused for later calls.
     */
    private PPKeyboard pwdKeyboard;

    /**
     * Receives the keyboard result with code 65301; each showPwdKeyboard call replaces it, so only
     * the latest caller is told.
     */
    private PayCallback payCallback;

    /**
     * Holds only PayCardItem entries whose isBound() is true. Index 0 is the default selection,
     * and the indices reported by the picker refer into this list.
     */
    private ArrayList bankCardList;
    private ArrayList couponList;

    /**
     * Card used for the card row, the SMS mobile lookup and the bank quick-pay parameters; null
     * when no bound card exists.
     */
    private PayCardItem selectedCard;

    /**
     * Taken from PayParams and overwritten when the user picks in the method dialog. It chooses
     * the branch taken by refreshPayMethod, performPay and buildPayParams, and is also forwarded
     * with each payAction message.
     */
    private String payType;

    private boolean fromSdkCall;

    /**
     * False at construction and changed only through setTemporaryOrder. When true, the
     * change-method link is hidden, and performPay commits a temporary order when funds fall
     * short.
     */
    private boolean temporaryOrder;

    private PayParams payInfo;

    /**
     * Result of the latest onLayoutReady/refreshPayMethod pass. It reaches the input only when
     * setInputEnabled(pwdEnabled) is called, as in refreshPwdState, reloadPayView and the picker
     * callback.
     */
    private boolean pwdEnabled = false;

    private String couponId;

    /**
     * Coupon amount and limit are kept as strings; an empty string counts as 0 when they are
     * parsed.
     */
    private String couponAmount;

    /**
     * The coupon applies only when getAmount() is at least this parsed value, e.g. limit 1000 with
     * amount 800 leaves the coupon out.
     */
    private String couponLimit;

    /**
     * Stays hidden until onLayoutReady finds a non-empty couponList; clicking it opens the coupon
     * screen.
     */
    private TextView couponText;

    private PayImgTextView bankCardText;

    /**
     * Row holding the card text, card number, balance text and change link. onLayoutReady hides it
     * when the coupon covers the whole amount, and refreshPayMethod shows it again.
     */
    private LinearLayout balanceLayout;

    private TextView bankDetailText;

    private TextView balanceText;

    /**
     * Opens the method picker in a new dialog each time the change link is clicked. The picker's
     * listener then updates selectedCard/payType and rebuilds the layout state, or forwards the
     * user elsewhere.
     */
    private View.OnClickListener payTypeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            dismissDialog();
            // Built with the same style and card list that createContentView uses, so the picker
            // looks the same whichever path created it.
            if (changePayTypeView == null) {
                changePayTypeView = new ChangePayTypeView(activity, intent, ChangePayTypeView.TYPE_FLOAT);
                changePayTypeView.setStyle(1);
                changePayTypeView.setBoundCardList(bankCardList, null);
            }
            // Marks the first row as selected only when the current method is bank quick-pay and
            // the selected card has the same bind id as the first bound card.
            if ("BANK_QUICKPAY".equalsIgnoreCase(payType)
                    && bankCardList != null
                    && !bankCardList.isEmpty()) {
                if (selectedCard.getBindId().equals(((PayCardItem) bankCardList.get(0)).getBindId())) {
                    changePayTypeView.setOnSelected(0);
                }
            }
            // The listener is set again on every click so that its callbacks act on the current
            // payDialog.
            changePayTypeView.setPayListener(new PayCallback() {

                @Override
                public void onCallback(int messageCode, View view, Object... args) {
                    // Message code 65295 carries the picked index in args[0]; any other code is
                    // forwarded to payAction as 65286 together with the clicked view.
                    if (messageCode == 65295) {
                        int selectedIndex;
                        if (args != null && args.length > 0 && args[0] instanceof Integer) {
                            selectedIndex = (Integer) args[0];
                        } else {
                            selectedIndex = Integer.MAX_VALUE;
                        }
                        // A non-negative index picks that card, e.g. index 1 of [A, B] makes B
                        // current. -2 keeps the card but replaces payType. -1 changes nothing and
                        // only closes the dialog.
                        if (selectedIndex != -1 && selectedIndex != -2) {
                            selectedCard = (PayCardItem) bankCardList.get(selectedIndex);
                            payType = "";
                            // Re-running onLayoutReady recomputes pwdEnabled via refreshPayMethod,
                            // so it must come before setInputEnabled reads the flag.
                            onLayoutReady();
                            setInputEnabled(pwdEnabled);
                        }
                        if (selectedIndex == -2) {
                            payType = "";
                            onLayoutReady();
                            setInputEnabled(pwdEnabled);
                        }
                        if (payDialog != null) {
                            payDialog.dismiss();
                        }
                    } else {
                        if (payAction != null) {
                            QHStatDo.event("360sdk_change_paytype_dialog_selector_otherpay_click", null);
                            payAction.onCallback(65286, view);
                            if (payDialog != null) {
                                payDialog.dismiss();
                            }
                        }
                    }
                }
            });
            if (changePayTypeView == null) {
                throw new IllegalArgumentException("@APayFloat: initialize must be called before!");
            }
            // An Android view can have only one parent, so the reused picker is detached from the
            // previous dialog before the new dialog takes it.
            ViewParent parent = changePayTypeView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(changePayTypeView);
            }
            // A fresh dialog is built per click: picker width is fixed at 320dp converted to
            // pixels, and height wraps its content.
            payDialog = new PayDialog(activity);
            payDialog.initViews(dialogType);
            payDialog.setDefaultSize(false);
            String dialogTitle = "选择付款方式";

            payDialog.setHeaderTitleWithClose(dialogTitle, true, false);
            payDialog.setRootBackground(resources.getDrawable(-1073741734));
            payDialog.setContentViewSize(changePayTypeView, DisplayUtils.dipToPx(activity, 320.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
            // Both listeners are empty, so cancelling or dismissing the picker leaves payType and
            // selectedCard as they were.
            payDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                }

            });
            payDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                }

            });
            payDialog.show();
        }
    };

    /**
     * Set only when the keyboard is dismissed with exactly 6 characters, otherwise cleared. It is
     * sent as slot 2 of the confirm parameters.
     */
    private String payPassword = "";
    /**
     * Created on the first showSmsVerifyDialog call and reused afterwards, detached from its old
     * dialog each time.
     */
    private PaySMSVerifyBox smsVerifyBox;
    /**
     * Supplied from outside through setVerifyToken. It is read lazily by the SMS box's data getter
     * and put into slot 0 of the confirm parameters.
     */
    private String verifyToken;
    /**
     * Passed to PayIntentUtil.buildResult by finishWithResult. It stays 0 unless an exit path sets
     * -1 or result code 1008 sets 4009911.
     */
    private int resultCode;
    /**
     * Amount display built in createContentView. refreshAmountViews and setAmountEditable rely on
     * it, and refreshAmountViews needs it to exist.
     */
    private PayFloatFixAmount fixAmountView;

    public PayFloatContentView(Activity context, Intent intent, PayParams params) {
        super(context, intent);
        // fromSdkCall and payInfo are stored here; within this class only payType is read from the
        // params.
        fromSdkCall = PayIntentUtil.isFromSdkCall(intent);
        payInfo = params;
        payType = params.getPayType();
        temporaryOrder = false;
        // The cards are filtered so that only bound ones can be offered, and the first one becomes
        // the default selection.
        ArrayList list = PayCardManager.getCardList();
        if (bankCardList == null) {
            bankCardList = new ArrayList();
        } else {
            bankCardList.clear();
        }
        selectedCard = null;
        // only cards that are already bound can be offered
        for (PayCardItem item : (ArrayList<PayCardItem>) list) {
            if (item.isBound()) {
                bankCardList.add(item);
            }
        }
        // With no bound card, selectedCard stays null, and the card texts in createContentView
        // stay unset.
        if (!bankCardList.isEmpty()) {
            selectedCard = (PayCardItem) bankCardList.get(0);
        }
    }

    /**
     * Shows a non-cancellable dialog with a single close button. That button reports resultCode
     * through finishWithResult and finishes the activity, so callers set resultCode first, as
     * handlePayResult does with 4009911.
     */
    private final void showErrorDialog(CharSequence message) {
        PayDialog dialog = new PayDialog(activity);
        dialog.initViews(dialogType);
        dialog.setTitle("");

        View.OnClickListener onConfirmActionListener =
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finishWithResult();
                        activity.finish();
                    }
                };
        dialog.setSecondaryButton("", onConfirmActionListener, -1073741700, -1073741698);
        dialog.setButtonWords(null, "关闭");
        // Back and outside taps are disabled, so the button is the only way out and the result is
        // always reported.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setBackgroundRes(-1073741734);

        View view = dialog.createTextView(message, Gravity.CENTER);
        int maxWidth = DisplayUtils.dipToPx(activity, 300.0F);
        dialog.setContentViewSize(view, maxWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    /**
     * Switches the method row between card details and balance text, and sets pwdEnabled and the
     * button tip. couponCoin is the coupon amount already applied, 0 when none.
     */
    private void refreshPayMethod(Long couponCoin) {
        balanceLayout.setVisibility(View.VISIBLE);
        if ("BANK_QUICKPAY".equalsIgnoreCase(payType)) {
            QHStatDo.event("360sdk_bindcard_pay_dialog_show", null);
            bankCardText.setVisibility(View.VISIBLE);
            bankDetailText.setVisibility(View.VISIBLE);
            balanceText.setVisibility(View.GONE);
            // Card row shows bank name followed by card type name. The card number passes through
            // Html.fromHtml, and concatenating ")" turns the result into a plain String.
            bankCardText.setText("" + selectedCard.getBankName() + selectedCard.getCardTypeName());
            String bankNo = selectedCard.getCardNo();
            bankDetailText.setText(Html.fromHtml("" + bankNo) + ")");
            balanceText.setVisibility(View.GONE);
            // In the card branch the picker's balance option is unchecked; the other branch checks
            // it.
            changePayTypeView.setQihooBiChecked(false);
            // Only this condition sets pwdEnabled in the card branch: password support in
            // PayConfig plus the stored pay_pwd_switch preference equal to 1.
            if (PayConfig.isPwdSupported() && PreferenceUtils.getInt(activity, "pay_pwd_switch") == 1) {
                pwdEnabled = true;
                setButtonTip("");
            } else {
                setButtonTip("");
            }

        } else if ("".equalsIgnoreCase(payType)) {
            QHStatDo.event("", null);
            bankCardText.setVisibility(View.GONE);
            bankDetailText.setVisibility(View.GONE);
            // Balance branch: the card views are hidden and the balance text is shown instead.
            balanceText.setVisibility(View.VISIBLE);
            changePayTypeView.setQihooBiChecked(true);
            // Funds suffice when couponCoin plus getCouponValue() reaches the amount, e.g. 300 +
            // 800 >= 1000. In that case the stored password switches decide whether a password is
            // requested.
            if ((couponCoin + getCouponValue()) >= getAmount()) {
                if (PayConfig.isPwdSupported() && PreferenceUtils.getInt(activity, "pay_pwd_switch") == 1) {
                    pwdEnabled = true;
                    setButtonTip("");
                } else {
                    pwdEnabled = false;
                    // Both inner branches set the same tip and stat event; they differ only in
                    // which preferences were checked.
                    if (PayConfig.isPwdSupported() && PreferenceUtils.getInt(activity, "pay_pwd_switch") == 0
                            && PreferenceUtils.getInt(activity, "qcoin_pwd_switch") == 0) {
                        setButtonTip("");
                        QHStatDo.event("360sdk_360bi_pay_dialog_no_pwd_show", null);
                    } else {
                        setButtonTip("");
                        QHStatDo.event("360sdk_360bi_pay_dialog_no_pwd_show", null);
                    }
                }
            } else if (temporaryOrder) {
                pwdEnabled = false;
                setButtonTip("");
            } else {
                pwdEnabled = false;
                setButtonTip("");
            }
        }
    }

    /**
     * Shows a non-cancellable password-error dialog. With exit false and a non-null onRetry, the
     * first button runs onRetry. Otherwise it sets resultCode to -1, reports it and finishes the
     * activity. The second button starts the forgot-password flow.
     */
    private void showPwdInputDialog(String message, final Runnable onRetry,
                                    final boolean exit) {
        boolean isInPayFloat = DisplayUtils.isInPayFloat(activity);
        if (isInPayFloat) {
            QHStatDo.event("360sdk_pay_process_show_mobile_password_input_error", null);
        }
        final PayDialog dialog = new PayDialog(activity);
        String showTxt = "";
        if (exit) {
            showTxt = "";
        }
        dialog.initViews(dialogType);
        dialog.setPrimaryButton(showTxt, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A null onRetry falls through to the exit path even when exit is false.
                if (!exit && onRetry != null) {
                    onRetry.run();
                } else {
                    resultCode = -1;
                    finishWithResult();
                    activity.finish();
                }
            }
        }, new int[]{-1073741753, -1073741752});

        dialog.setSecondaryButton("", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Offline, only a toast is shown and the forgot-password flow does not start.
                if (!NetworkUtils.isNetworkAvailable(activity)) {
                    ToastUtil.show(activity, "网络环境不通");
                    dialog.setDismissOnClick(false);
                    return;
                }
                if (DisplayUtils.isInPayFloat(activity)) {
                    QHStatDo.event("360sdk_pay_process_show_mobile_password_input_error_forget_click", null);
                }
                ForgetPwdLauncher launcher = new ForgetPwdLauncher(activity);
                // Whatever message code the launcher returns, the password input is made visible
                // again afterwards.
                launcher.setCallback(new PayCallback() {

                    @Override
                    public void onCallback(int messageCode, View view, Object... args) {
                        setPwdVisible(true);
                    }

                });
                launcher.launch(true);
            }
        }, -1073741751, -1073741750);
        // The first button's label follows exit, matching whether it retries or quits.
        dialog.setButtonWords(exit ? "退出" : "重试", "忘记密码");

        View view = dialog.createTextView(message, Gravity.CENTER);
        int maxWidth = DisplayUtils.dipToPx(activity, 300.0F);
        dialog.setContentViewSize(view, maxWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setBackgroundRes(-1073741734);
        dialog.setDefaultSize(false);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Shows the SMS-code dialog around the shared smsVerifyBox. request decides whether a new code
     * is requested now, and enterPwd is carried along so the quit dialog can reopen this dialog
     * with the same arguments.
     */
    private void showSmsVerifyDialog(String tips, boolean request, final boolean enterPwd) {
        final PayDialog dialog = new PayDialog(activity);
        if (smsVerifyBox == null) {
            smsVerifyBox = new PaySMSVerifyBox(activity);
            smsVerifyBox.setActionCode(65281);
            smsVerifyBox.setGravity(Gravity.CENTER);
            // The getter is read by the box when it needs data, so it sees the current
            // verifyToken, amount and selected card's mobile rather than values captured now.
            smsVerifyBox.setVerifyDataGetter(new PaySMSVerifyBox.VerifyDataGetter() {

                public String getVerifyToken() {
                    return verifyToken;
                }

                public String getPayAmount() {
                    return String.valueOf(getAmount());
                }

                public String getExtra() {
                    return null;
                }

                public String getMobile() {
                    return selectedCard == null ? null : selectedCard.getMobile();
                }
            });

        } else {
            // On reuse, the box is detached from its previous dialog and any typed code is cleared
            // before it is added again.
            ViewParent parent = smsVerifyBox.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(smsVerifyBox);
            }
            smsVerifyBox.setVerify("");
        }
        smsVerifyBox.setPayType("BANK_QUICKPAY");
        smsVerifyBox.setParams(intent);
        // Reset and tips are applied on every call, whether the box is new or reused.
        smsVerifyBox.reset();
        smsVerifyBox.setVerifyTips(tips);
        smsVerifyBox.setPayListener(new PayCallback() {

            public void onCallback(int messageCode, View v, Object... args) {
                switch (messageCode) {
                    // Code 65287 enables the confirm button only while the box reports complete
                    // input.
                    case 65287:
                        dialog.setSecondaryEnabled(smsVerifyBox.isInputComplete());
                        break;
                    // Code 65291 closes the dialog and forwards a do_pay_confirm request with the
                    // box attached, the same message that confirmSmsVerify sends.
                    case 65291:
                        dialog.dismiss();
                        if (payAction != null) {
                            payAction.onCallback(65291, smsVerifyBox, "do_pay_confirm", payType);
                        }
                        break;
                }
            }
        });
        // When the dialog is reopened from the quit dialog, request is false, so no new code is
        // sent and the box is only marked as not requesting.
        if (request) {
            smsVerifyBox.requestVerifyCode(activity);
        } else {
            smsVerifyBox.setRequestState(false);
        }
        dialog.initViews(dialogType);
        dialog.setHeaderTitle("", true);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setRootBackground(resources.getDrawable(-1073741734));
        int maxWidth = DisplayUtils.dipToPx(activity, 290.0F);
        dialog.setContentViewSize(smsVerifyBox, maxWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Confirm checks the network first; offline, it shows a toast and sends nothing.
        dialog.setSecondaryButton("", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!NetworkUtils.isNetworkAvailable(activity)) {
                    ToastUtil.show(activity, "网络环境不通");
                    dialog.setDismissOnClick(false);
                    return;
                }
                if (payAction != null) {
                    payAction.onCallback(65291, null, "do_pay_confirm", payType);
                }
            }
        }, -1073741700, -1073741698, -1073741699);
        dialog.setButtonWords(null, "确认");
        // Any dismissal clears the typed code so a later dialog starts empty.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (smsVerifyBox != null) {
                    smsVerifyBox.setVerify("");
                }
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                // On cancel, the quit dialog opens with a continue action that rebuilds this
                // dialog without requesting another code.
                showQuitDialog(true, new Runnable() {

                    @Override
                    public void run() {
                        showSmsVerifyDialog(tips, false, enterPwd);
                    }
                });
            }
        });
        // Sets the starting state of the confirm button to match the box's current input before
        // showing.
        dialog.setSecondaryEnabled(smsVerifyBox.isInputComplete());
        dialog.show();
    }


    private LinearLayout.LayoutParams newLayoutParams(int width, int height) {
        return new LinearLayout.LayoutParams(width, height);
    }

    /**
     * Parses an intent extra to a long with DisplayUtils.parseLong. The value is compared against
     * the amount in refreshPayMethod and performPay, and is passed as the first argument of
     * setQihooBalance.
     */
    private long getCouponValue() {
        return DisplayUtils.parseLong(intent.getStringExtra(""));
    }

    @Override
    protected View.OnClickListener createButtonListener() {
        // The main button only calls performPay when the network is available; otherwise it just
        // shows a toast.
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!NetworkUtils.isNetworkAvailable(activity)) {
                    ToastUtil.show(activity, "网络环境不通");
                    return;
                }
                performPay();
            }
        };
    }

    /**
     * Maps a result code to the next step. 0 forwards do_pay_order. 1008 sets resultCode 4009911
     * and shows the fatal dialog. 2545 offers a retry. 2544 offers only exit. 1004 and any other
     * code show a toast and bring the password input back.
     */
    public void handlePayResult(int code, String msg) {
        if (0 == code) {
            payAction.onCallback(65291, null, "do_pay_order", payType);
            QHStatDo.event("360sdk_pay_floater_go_pay_click", null);
        } else if (1008 == code) {
            resultCode = 4009911;
            showErrorDialog("");
        } else if (2545 == code) {
            // The password input is hidden while the error dialog is up, and the retry runnable
            // shows it again.
            setPwdVisible(false);
            showPwdInputDialog(msg, new Runnable() {

                @Override
                public void run() {
                    setPwdVisible(true);
                }
            }, false);
        } else if (2544 == code) {
            setPwdVisible(false);
            showPwdInputDialog(msg, null, true);
            QHStatDo.event("360sdk_pwd_lock_pay_fail"
                    , SdkVersion.getStatParams(""));
        } else if (1004 == code) {
            ToastUtil.show(activity, "密码不能为重复数字或者连续数字");
            setPwdVisible(true);
        } else {
            // An empty msg falls back to a fixed text so the toast is never blank.
            ToastUtil.show(activity, TextUtils.isEmpty(msg) ? "" : msg);
            setPwdVisible(true);
        }
    }

    /**
     * Only stores the values; views change on the next onLayoutReady or refreshAmountViews call.
     * createContentView overwrites them with the first entry when couponList is non-empty.
     */
    public final void setCouponInfo(String couponId, String couponAmount, String couponLimit) {
        this.couponId = couponId;
        this.couponAmount = couponAmount;
        this.couponLimit = couponLimit;
    }

    public void showSmsVerifyWithLength(String tips, boolean request, int length) {
        PayLogger.log("@PayFloat", tips, " NeedRequest: ", request, " | Length: ", length);
        // setSMSVerifyLength runs after showSmsVerifyDialog because the box is created on the
        // first dialog call and would be null before it.
        setPwdVisible(false);
        showSmsVerifyDialog(tips, request, true);
        smsVerifyBox.setSMSVerifyLength(length);
    }

    /**
     * Read only for its first entry in createContentView and for emptiness in onLayoutReady.
     */
    public final void setCouponList(ArrayList list) {
        couponList = list;
    }

    /**
     * Shows a cancellable quit confirmation. With enterPwd, the second button and back both run
     * onContinue. Without it, the second button forwards 65286 and back shows the password input
     * again. With enterPwd and no onContinue, 65285 is sent to payAction at once.
     */
    public void showQuitDialog(boolean enterPwd, final Runnable onContinue) {
        if (enterPwd && onContinue == null) {
            if (payAction != null) {
                payAction.onCallback(65285, null);
            }
        }
        setPwdVisible(false);
        final PayDialog dialog = new PayDialog(activity);
        dialog.initViews(dialogType);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setDefaultSize(false);
        dialog.setBackgroundRes(-1073741734);
        LinearLayout parent = new LinearLayout(activity);
        parent.setOrientation(LinearLayout.VERTICAL);
        parent.setPadding(0, 2, 0, 0);
        int verticalPadding = DisplayUtils.dipToPx(activity, 10.0F);
        // Horizontal padding is 1.5 times the vertical padding, e.g. 10dp mapping to 20px gives
        // 30px.
        int horizontalPadding = verticalPadding * 3 / 2;
        LinearLayout top = new LinearLayout(activity);
        top.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        top.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        top.setBackgroundColor(Color.rgb(0xF9, 0xF9, 0xF9));
        ImageView logo = new ImageView(activity);
        logo.setImageDrawable(PayResources.getInstance(activity).getDrawable(1073741927));
        logo.setLayoutParams(new LinearLayout.LayoutParams(
                DisplayUtils.dipToPx(activity, 119.0F),
                DisplayUtils.dipToPx(activity, 20.0F)));
        top.addView(logo);
        View line = new View(activity);
        line.setBackgroundColor(Color.rgb(0xE9, 0xE9, 0xE9));
        // Only the question text is added to the dialog content.
        parent.addView(dialog.createTextView("支付尚未完成，是否结束支付？", Gravity.CENTER));
        dialog.setContentViewSize(parent, DisplayUtils.dipToPx(activity, 300.0F), ViewGroup.LayoutParams.WRAP_CONTENT);

        // Quit button: records a stat event and sends 65285 to payAction, if one is set.
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                QHStatDo.event("360sdk_pay_floater_quit_dialog_quit_click", null);

                if (payAction != null) {
                    payAction.onCallback(65285, null);
                }
            }
        };
        dialog.setPrimaryButton("", listener, new int[]{-1073741753, -1073741752});
        if (enterPwd) {
            dialog.setSecondaryButton("", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (onContinue != null) {
                        onContinue.run();
                    }
                }
            }, -1073741751, -1073741750);
        } else {
            dialog.setSecondaryButton("其它支付方式", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    QHStatDo.event("360sdk_pay_floater_quit_dialog_otherpay_click", null);

                    if (payAction != null) {
                        payAction.onCallback(65286, null);
                    }
                }
            }, -1073741751, -1073741750);
        }
        dialog.setButtonWords("退出", "继续");
        // Cancelling, such as with the back key, is treated as continue: it returns to the SMS
        // flow or shows the password input again.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                QHStatDo.event("360sdk_pay_floater_quit_dialog_back_click", null);
                if (enterPwd) {
                    if (onContinue != null) {
                        onContinue.run();
                    }
                } else {
                    setPwdVisible(true);
                }
            }
        });
        QHStatDo.event("360sdk_pay_floater_quit_dialog_show", null);
        dialog.show();
    }

    /**
     * Returns positional parameters for bank quick-pay, or null for other pay types after writing
     * intent extras. Every call also saves the current amount through SdkVersion. The token is
     * only logged in masked form.
     */
    protected final String[] buildPayParams(String action, String token) {
        PayLogger.log("@PayFloater", "getParams=>PayAction:", action);
        PayLogger.log("@PayFloater", "getParams=>payToken:", TextUtils.isEmpty(token) ? "" : "***");

        String[] param = null;
        // Long.parseLong throws NumberFormatException if couponLimit is not numeric.
        Long couponLimitValue = TextUtils.isEmpty(couponLimit) ? 0L : Long.parseLong(couponLimit);

        if ("BANK_QUICKPAY".equalsIgnoreCase(payType)) {
            // Confirm step uses 4 slots: verify token, SMS code (null if the box was never
            // created), password. Slot 3 stays null.
            if ("do_pay_confirm".equalsIgnoreCase(action)) {
                param = new String[4];
                param[0] = verifyToken;
                if (smsVerifyBox != null) {
                    param[1] = smsVerifyBox.getVerifyCode();
                }
                param[2] = payPassword;
            } else {
                // Order step uses fixed indices in a 17-slot array; slots not written here stay
                // null.
                param = new String[17];
                param[0] = selectedCard.getBindId();
                param[1] = selectedCard.getCardNo();
                param[4] = selectedCard.getMobile();
                param[5] = String.valueOf(getAmount());
                param[9] = selectedCard.getCardType();
                param[10] = selectedCard.getBankCode();
                // Coupon id and amount go into slots 13 and 14 only when the amount meets the
                // limit, e.g. amount 1500 with limit 1000 includes them.
                if (getAmount() >= couponLimitValue) {
                    param[13] = couponId;
                    param[14] = couponAmount;
                }
            }
        } else {
            // Non-card types read their data from the shared intent instead of the returned array;
            // the coupon extras are added under the same limit rule.
            intent.putExtra("pay_amount", String.valueOf(getAmount()));
            intent.putExtra("pay_token", token);
            intent.putExtra("", String.valueOf(getCouponValue()));
            if (getAmount() >= couponLimitValue) {
                intent.putExtra("coupon_id", couponId);
                intent.putExtra("coupon_amount", couponAmount);
            }
        }
        SdkVersion.savePayAmount(activity.getApplicationContext(), getAmount());
        return param;
    }

    @Override
    protected View createContentView(int style) {
        // Builds the content top to bottom: amount row with coupon link, method row with change
        // link. Visibility and texts that depend on the pay state are settled later in
        // onLayoutReady.
        LinearLayout parent = new LinearLayout(activity);
        parent.setOrientation(LinearLayout.VERTICAL);
        // 12dp converted to pixels, used as the coupon link's left margin and the method row's top
        // margin.
        int sp12 = DisplayUtils.dipToPx(activity, 12.0F);

        //设置代金券信息
        if (couponList != null && couponList.size() > 0) {
            // The first coupon in the list becomes the active coupon, replacing any values stored
            // earlier with setCouponInfo.
            setCouponInfo(((CouponItem) couponList.get(0)).getCouponId(), ((CouponItem) couponList.get(0)).getCouponAmount(), ((CouponItem) couponList.get(0)).getCouponLimit());
        }
        //设置显示金额
        amountRow = new LinearLayout(activity);
        amountRow.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        amountRow.setOrientation(LinearLayout.HORIZONTAL);
        amountRow.setGravity(android.view.Gravity.BOTTOM | android.view.Gravity.CENTER_HORIZONTAL);
        LinearLayout.LayoutParams params = newLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // 显示金额的组件
        fixAmountView = new PayFloatFixAmount(activity);
        fixAmountView.setLayoutParams(params);
        fixAmountView.buildLayout(style);
        fixAmountView.setCouponAmount(couponAmount, couponLimit);
        // The flag passed to setAmount is the inverse of the isRecharge extra.
        fixAmountView.setAmount(getAmount(), !intent.getBooleanExtra("isRecharge", false));
        // Events from the amount view are forwarded to payAction unchanged.
        fixAmountView.setPayListener(new PayCallback() {

            @Override
            public void onCallback(int messageCode, View v, Object... args) {
                if (payAction != null) {
                    payAction.onCallback(messageCode, v, args);
                }
            }
        });
        amountRow.addView(fixAmountView);

        LinearLayout.LayoutParams couponParams = newLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        couponParams.leftMargin = sp12;
        couponText = new TextView(activity);
        couponText.setText("");
        couponText.setLayoutParams(couponParams);
        couponText.setPadding(0, 0, 0, DisplayUtils.dipToPx(activity, 2.0F));
        couponText.setTextColor(0xff4b4b47);
        couponText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(activity, 14.0F));
        // Writes the current coupon and amount into the shared intent, then starts the coupon
        // screen with that same intent.
        couponText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QHStatDo.event("360sdk_change_coupon_click", null);
                intent.putExtra("coupon_id", couponId);
                intent.putExtra("coupon_amount", couponAmount);
                intent.putExtra("coupon_limit", couponLimit);
                PayLogger.log("PayFloatContent", "getAmount:" + getAmount());
                intent.putExtra("pay_amount", String.valueOf(getAmount()));
                PayIntentUtil.startCouponActivity(activity, intent);
            }
        });
        couponText.setVisibility(View.GONE);
        amountRow.addView(couponText);

        parent.addView(amountRow);

        //设置支付平台view
        LinearLayout.LayoutParams balanceParams = newLayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        balanceParams.topMargin = sp12;
        balanceLayout = new LinearLayout(activity);
        balanceLayout.setLayoutParams(balanceParams);
        balanceLayout.setOrientation(65282);
        balanceLayout.setGravity(Gravity.CENTER);

        params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        bankCardText = new PayImgTextView(activity);
        bankCardText.setLayoutParams(params);
        bankCardText.setStyle(style);
        bankCardText.setTextColor(Color.BLACK);
        bankCardText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(activity, 14.7f));
        bankCardText.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        bankCardText.setSingleLine();
        params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        bankDetailText = new TextView(activity);
        bankDetailText.setLayoutParams(params);
        bankDetailText.setSingleLine();
        bankDetailText.setGravity(android.view.Gravity.CENTER_VERTICAL);
        bankDetailText.setTextColor(0xff666666);
        bankDetailText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(activity, 14.7f));
        // Card texts are set here only when a bound card exists; refreshPayMethod sets them again
        // for bank quick-pay.
        if (selectedCard != null) {
            bankCardText.setText("" + selectedCard.getBankName() + selectedCard.getCardTypeName());
            String bankNo = selectedCard.getCardNo();
            bankDetailText.setText(
                    Html.fromHtml("" + bankNo) + ")");
        }

        balanceText = new TextView(activity);
        balanceText.setLayoutParams(params);
        balanceText.setGravity(Gravity.CENTER_VERTICAL);
        balanceText.setTextColor(Color.BLACK);
        balanceText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(activity, 16.0F));
        balanceText.setText("使用360币余额支付");

        params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView typeChange = new TextView(activity);
        typeChange.setLayoutParams(params);
        typeChange.setPadding(DisplayUtils.dipToPx(activity, 8.0F), 0, 0, 0);
        typeChange.setText("");
        typeChange.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(activity, 14.7f));
        typeChange.setTextColor(0xff3a6ed9);
        typeChange.setOnClickListener(payTypeClickListener);

        // Rebuilt on every call, replacing any picker created earlier by the change link.
        changePayTypeView = new ChangePayTypeView(activity, intent, ChangePayTypeView.TYPE_FLOAT);
        changePayTypeView.setStyle(1);
        changePayTypeView.setBoundCardList(bankCardList, null);
        // Long.parseLong throws on a non-numeric couponAmount. The picker receives the amount
        // minus the coupon, e.g. 1000 - 300 = 700.
        long couponPrice = TextUtils.isEmpty(couponAmount) ? 0 : Long.parseLong(couponAmount);
        changePayTypeView.setQihooBalance(getCouponValue(), (getAmount() - couponPrice));
        balanceLayout.addView(bankCardText);
        balanceLayout.addView(bankDetailText);
        balanceLayout.addView(balanceText);
        balanceLayout.addView(typeChange);
        // A temporary order hides the change-method link so the method cannot be switched.
        if (temporaryOrder) {
            typeChange.setVisibility(View.GONE);
        } else {
            typeChange.setVisibility(View.VISIBLE);
        }
        parent.addView(balanceLayout);

        //-----------------提示View--------------------------------
        LinearLayout.LayoutParams tipParams = newLayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView tip = new TextView(activity);
        tip.setText("");
        tip.setLayoutParams(tipParams);
        tip.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
        tip.setTextColor(0xffe9ebec);
        tip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(activity, 13.3f));


        return parent;
    }

    /**
     * Settles coupon text and the method row. Recharges and empty coupon lists get no coupon. A
     * coupon counts when its price is non-zero and its limit does not exceed the amount. A coupon
     * covering the whole amount hides the method row and drops the password.
     */
    @Override
    protected void onLayoutReady() {
        if (!intent.getBooleanExtra("isRecharge", false)) {

            Long couponPrice = TextUtils.isEmpty(couponAmount) ? 0L : DisplayUtils.parseLong(couponAmount);
            Long couponLimitValue = TextUtils.isEmpty(couponLimit) ? 0L : DisplayUtils.parseLong(couponLimit);
            long need = getAmount();
            if (couponList != null && couponList.size() > 0) {
                couponText.setVisibility(View.VISIBLE);
                if (couponPrice != 0 && couponLimitValue <= need) {
                    couponText.setVisibility(View.VISIBLE);
                    // Division by 100 is integer division, so an amount of 1050 shows as 10.
                    if (couponPrice >= getAmount()) {
                        couponText.setText("" + getAmount() / 100 + "");
                        couponText.setText(Html.fromHtml(String.format("代金券抵<b><font color='#3a6ed9'>%1$s</font></b><font color='#666666'>%2$s</font>",
                                String.valueOf(getAmount() / 100), "")));
                        // Hiding the row is undone by refreshPayMethod, which makes it visible
                        // again on the next pass that does not fully cover the amount.
                        balanceLayout.setVisibility(View.GONE);
                        pwdEnabled = false;
                        setButtonTip("");
                    } else {
                        // The coupon price is passed on so the balance check counts it, e.g.
                        // coupon 300 with amount 1000.
                        refreshPayMethod(couponPrice);
                        couponText.setText(
                                Html.fromHtml(String.format("代金券抵<b><font color='#3a6ed9'>%1$s</font></b><font color='#666666'>%2$s</font>",
                                        String.valueOf(couponPrice / 100), "")));
                    }
                } else {
                    couponText.setText("");
                    refreshPayMethod(0L);
                }
            } else {
                couponText.setVisibility(View.GONE);
                refreshPayMethod(0L);
            }
        } else {
            couponText.setVisibility(View.GONE);
            refreshPayMethod(0L);
        }
    }

    /**
     * Shows the secure password keyboard and reports its result through payCallback with code
     * 65301. The keyboard is created once; if it already exists, it is dismissed before being
     * shown again.
     */
    public void showPwdKeyboard(PayCallback callback) {
        payCallback = callback;
        if (pwdKeyboard == null) {
            pwdKeyboard = new PPKeyboard(activity);
            pwdKeyboard.setOnPwdKeyboardListener(new IPwdKeyboard() {

                @Override
                public void onShow() {
                }

                @Override
                public void onPwdChange(int before, int now) {
                }

                @Override
                public void onDismiss(String pwd, int pwdLen, int reason) {
                    // Only a non-empty 6-character entry is kept; anything shorter or empty clears
                    // payPassword.
                    if (pwdLen == 6 && !TextUtils.isEmpty(pwd)) {
                        payPassword = pwd;
                    } else {
                        payPassword = "";
                    }
                    boolean cancelled = true;
                    // Dismiss reason 1 reports cancelled as false; every other reason reports
                    // true.
                    switch (reason) {
                        case 1:
                            cancelled = false;
                            break;
                        default:
                            break;
                    }
                    if (payCallback != null) {
                        payCallback.onCallback(65301, null, cancelled);
                    }
                }
            });
        } else {
            pwdKeyboard.pwdKeyboardDismiss();
        }
        try {
            pwdKeyboard.pwdKeyboardShow();
        } catch (PwdKeyboardException e) {
        }
    }

    public final void setVerifyToken(String token) {
        verifyToken = token;
    }

    public void refreshPwdState() {
        setInputEnabled(pwdEnabled);
    }

    /**
     * The amount, parsed from the amount extra, that every check and parameter in this class uses.
     */
    protected long getAmount() {
        return DisplayUtils.parseLong(intent.getStringExtra("amount"));
    }

    /**
     * Chooses the pay step. A coupon covering the amount pays directly. Bank quick-pay pays
     * directly only when no password is needed. Other types check funds, then the stored password
     * switches. Combinations not matched send nothing from here.
     */
    public void performPay() {
        Long couponLimitValue = TextUtils.isEmpty(couponLimit) ? 0L : DisplayUtils.parseLong(couponLimit);
        // The coupon counts only when set, when the amount meets its limit, and when the order is
        // not a recharge. Long.valueOf throws on non-numeric text.
        long couponAmountValue = !TextUtils.isEmpty(couponAmount) && getAmount() >= couponLimitValue && !intent.getBooleanExtra("isRecharge", false) ? Long.valueOf(couponAmount) : 0;
        if (couponAmountValue >= getAmount()) {
            payAction.onCallback(65291, null, "do_pay_order", payType);
        } else if ("BANK_QUICKPAY".equalsIgnoreCase(payType)) {
            if (!PayConfig.isPwdSupported() || PreferenceUtils.getInt(activity, "pay_pwd_switch") == 0) {
                payAction.onCallback(65291, null, "do_pay_order", payType);
            }
        } else if ("".equalsIgnoreCase(payType)) {
            // Example: amount 1000, coupon 200, value 500 gives 700 < 1000. A temporary order is
            // committed; otherwise 65286 is sent.
            if (temporaryOrder && getCouponValue() + couponAmountValue < getAmount()) {
                commitTemporaryOrder();
            } else if (couponAmountValue + getCouponValue() < getAmount()) {
                payAction.onCallback(65286, null, "do_pay_order", payType);
            } else if (PayConfig.isPwdSupported() && PreferenceUtils.getInt(activity, "pay_pwd_switch") == 0 && PreferenceUtils.getInt(activity, "qcoin_pwd_switch") == 1) {
                payAction.onCallback(65291, null, "do_pay_order", payType);
            } else if (PayConfig.isPwdSupported() && PreferenceUtils.getInt(activity, "pay_pwd_switch") == 0) {
                // With pay_pwd_switch at 0 and qcoin_pwd_switch not 1, the forgot-password flow is
                // started. Afterwards, password state 1 turns the password input on; any other
                // state exits with resultCode -1.
                ForgetPwdLauncher launcher = new ForgetPwdLauncher(activity);
                launcher.setCallback(new PayCallback() {

                    @Override
                    public void onCallback(int messageCode, View view, Object... args) {
                        if (PayConfig.getPwdState() == 1) {
                            setInputEnabled(true);
                            setPwdVisible(true);
                        } else {
                            resultCode = -1;
                            finishWithResult();
                            activity.finish();
                        }
                    }

                });
                launcher.launch(false);
            } else if (!PayConfig.isPwdSupported() && PreferenceUtils.getInt(activity, "qcoin_pwd_switch") == 0) {
                ToastUtil.show(activity, "暂时不能用360币支付");
            } else if (!PayConfig.isPwdSupported() && PreferenceUtils.getInt(activity, "qcoin_pwd_switch") == 1) {
                payAction.onCallback(65291, null, "do_pay_order", payType);
            }
        }
    }

    /**
     * Writes the amount and coupon into the intent, commits a temporary order built from it, and
     * relaunches the same intent with is_in_sdk_call and function code 1029 before finishing this
     * activity. The commit comes first, so the relaunched intent carries what it wrote.
     */
    public void commitTemporaryOrder() {
        PayLogger.log("PayFloatContent", "" + getAmount());
        intent.putExtra("amount", String.valueOf(getAmount()));

        intent.putExtra("coupon_id", couponId);
        intent.putExtra("coupon_amount", couponAmount);
        new PayOrderBuilder.TemporaryOrder(intent).commit();
        PayLogger.log("PayFloatContent", "PayOrderTemporary.commit.apporder_id:" + intent.getStringExtra("app_order_id"));
        intent.putExtra("is_in_sdk_call", true);
        intent.putExtra("function_code", 1029);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Sends the same confirm message as the SMS dialog's own confirm, with the box attached.
     */
    public void confirmSmsVerify() {
        if (payAction != null) {
            payAction.onCallback(65291, smsVerifyBox, "do_pay_confirm", payType);
        }
    }

    public final void setTemporaryOrder(boolean temporary) {
        this.temporaryOrder = temporary;
    }

    public void refreshAmountViews() {
        String coupon = couponAmount;
        if (!TextUtils.isEmpty(couponAmount) && !TextUtils.isEmpty(couponLimit)) {
            if (getAmount() - Long.parseLong(couponLimit) > 0) {
                coupon = couponAmount;
            }
        }
        // handleActivityResult receives the shared intent first, then the amount view is redrawn
        // from the coupon fields and the amount extra.
        handleActivityResult(activity, intent);
        fixAmountView.setCouponAmount(couponAmount, couponLimit);
        fixAmountView.setAmount(getAmount(), !intent.getBooleanExtra("isRecharge", false));
    }

    /**
     * Recomputes the layout state before applying pwdEnabled, so the input follows the new state.
     */
    public void reloadPayView() {
        onLayoutReady();
        setInputEnabled(pwdEnabled);
    }

    public long getTotalAmount() {
        return getAmount();
    }

    /**
     * Requires the hosting activity to implement ActivityControlHost; otherwise the cast throws
     * ClassCastException.
     */
    public void finishWithResult() {
        ((ActivityControlHost) activity)
                .execCallback(PayIntentUtil.buildResult(resultCode));
    }

    /** Offers the bound cards of the list; the first one is chosen. */
    public void setCardList(ArrayList list) {
        // A null list leaves the current cards and selection as they were.
        if (list == null) {
            return;
        }
        bankCardList.clear();
        for (PayCardItem item : (ArrayList<PayCardItem>) list) {
            if (item.isBound()) {
                bankCardList.add(item);
            }
        }
        // The selection always moves to the first bound card, even if the previous card is still
        // in the list.
        selectedCard = bankCardList.isEmpty() ? null : (PayCardItem) bankCardList.get(0);
    }

    public void setAmountEditable(boolean editable) {
        // These setters check for null because the views exist only after createContentView has
        // run.
        if (fixAmountView != null) {
            fixAmountView.setEnabled(editable);
        }
    }

    public void setCouponEnabled(boolean enabled) {
        if (couponText != null) {
            couponText.setEnabled(enabled);
        }
    }

    public void setBalanceEnabled(boolean enabled) {
        if (balanceLayout != null) {
            balanceLayout.setEnabled(enabled);
        }
    }
}
