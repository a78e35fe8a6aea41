/*
 * Builds the whole payment screen inside one FrameLayout. A white column holds a header and a
 * pay-type selector, placed beside or above a PayFixContainer, and a password overlay and a popup
 * menu are stacked over it in the order they are added. The container drives the flow by sending
 * action codes through a PayCallback. This view turns those codes into showing or hiding the
 * password overlay, or into swapping all content for a success layout. The one Intent carries the
 * launch extras to every child, and it is also written to (order id, recharge extras) before a
 * success layout reads it. Back presses, the quit dialog and activity results all go through the
 * container's pay state and methods.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.account.AccountState;
import com.qihoo.gamecenter.sdk.common.res.ResourceLookup;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.common.utils.NetworkUtils;
import com.qihoo.gamecenter.sdk.common.utils.ToastUtil;
import com.qihoo.gamecenter.sdk.pay.PayOrderBuilder;
import com.qihoo.gamecenter.sdk.pay.PayParams;
import com.qihoo.gamecenter.sdk.pay.PayViewId;
import com.qihoo.gamecenter.sdk.pay.accountsetting.view.PayPwdManageView;
import com.qihoo.gamecenter.sdk.pay.callback.PayTypeChangeCallback;
import com.qihoo.gamecenter.sdk.pay.component.PayDialog;
import com.qihoo.gamecenter.sdk.pay.component.PayPwdInputorView;
import com.qihoo.gamecenter.sdk.pay.component.PopupMenuView;
import com.qihoo.gamecenter.sdk.pay.config.PayConfig;
import com.qihoo.gamecenter.sdk.pay.request.PayResultQuery;
import com.qihoo.gamecenter.sdk.pay.util.PayCallback;
import com.qihoo.gamecenter.sdk.pay.util.PayIntentUtil;
import com.qihoo.gamecenter.sdk.pay.util.PayLogger;
import com.qihoo.gamecenter.sdk.pay.util.PayTypeHelper;
import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessageManager;
import com.qihoo.stat.QHStatDo;

import java.util.ArrayList;

public class PayCenter extends FrameLayout {

    private Activity activity;
    private PayTypeView payTypeView;
    private PayHeaderView headerView;
    private PayPwdInputorView pwdInputorView;
    private APayContainer payContainer;
    private PaySuccessLayoutView paySuccessLayout;
    private PayPwdManageView payPwdManageView;
    private PopupMenuView popupMenu;
    private RelativeLayout containerLayout;
    private LinearLayout contentLayout;
    private SubmitedOrderView submitedOrderView;
    /**
     * Raw coupon list taken from the constructor and handed to the PayFixContainer when it is
     * built.
     */
    private ArrayList couponList;
    private PaySuccessView paySuccessView;
    /**
     * Stays null until the first onPayTypeChanged call, so a success layout built before any
     * pay-type change gets null here.
     */
    private PayParams payType;
    /**
     * Set by the recharge success layout through action 65293; onActivityResult forwards it to the
     * container for request codes it does not handle itself.
     */
    private String biPayOrder;
    /**
     * Shared with every child view, and mutated with putExtra/putExtras by the success methods, so
     * later readers of the same Intent see those extras.
     */
    private Intent intent;
    private void handleRequestCode(int requestCode) {

    }

    /**
     * Shows a toast when the network check fails; otherwise it only closes the password overlay.
     */
    OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!NetworkUtils.isNetworkAvailable(activity)) {
                ToastUtil.show(activity, "网络环境不通");
            } else {
                hidePwdInputor();
            }
        }
    };

    /**
     * 支付完成后界面
     *
     * @param info
     */
    private final void showPaySuccessLayout(PayResultQuery.PayResultItem info, final String orderid) {
        // contentLayout was added directly to this view, so its parent is this PayCenter and the
        // call removes every child, including the password overlay and popup menu. Afterwards
        // hidePwdInputor and the popup check in onBackPressed see a null parent and skip them.
        ViewParent parent = contentLayout.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup)parent).removeAllViews();
        }
        // Built once on the first success and reused, so its orientation mode is fixed from the
        // flag at that moment.
        if (null == paySuccessLayout) {
            paySuccessLayout = new PaySuccessLayoutView(activity, intent, payType);
            paySuccessLayout.setOrientationMode(readScreenOrientationFlag() ? 65282 : 65281);
        }
        // Detaches the reused layout from any old parent, because addView throws
        // IllegalStateException for a child that already has one.
        ViewParent successParent = paySuccessLayout.getParent();
        if (successParent instanceof ViewGroup) {
            ((ViewGroup) successParent).removeAllViews();
        }
        // The order id must be in the Intent before setChangeUi receives it.
        intent.putExtra("commitorderid", orderid);
        PayLogger.log("PayCenter", "currentpayType:"+payType);
        paySuccessLayout.setChangeUi(intent, payType);
        paySuccessLayout.setContentInfo(info, false, true);
        addView(paySuccessLayout);
    }
    private final void showRechargeSuccess(PayResultQuery.PayResultItem info, final String orderid) {
        // The builder is null when no recharge order is pending; then no recharge extras are added
        // and setContentInfo gets false as its second argument.
        PayOrderBuilder builder = PayOrderBuilder.Holder.get();
        PayLogger.log("PayCenter", "PayCenter_ShowPaysuccess");
        if (null != builder) {
            PayLogger.log("PayCenter", "PayCenter_ShowPaysuccess:go in recharge");
            intent.putExtras(buildRechargeBundle(builder));
        }
        // Unlike showPaySuccessLayout, this path tolerates a null contentLayout.
        if (null != contentLayout) {
            ViewParent parent = contentLayout.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup)parent).removeAllViews();
            }
        }
        if (null == paySuccessLayout) {
            paySuccessLayout = new PaySuccessLayoutView(activity, intent, payType);
            paySuccessLayout.setOrientationMode(readScreenOrientationFlag() ? 65282 : 65281);
        }

        ViewParent successParent = paySuccessLayout.getParent();
        if (successParent instanceof ViewGroup) {
            ((ViewGroup) successParent).removeAllViews();
        }
        intent.putExtra("commitorderid", orderid);
        paySuccessLayout.setChangeUi(intent, payType);
        paySuccessLayout.setContentInfo(info, null != builder, false);
        // The listener is replaced on every call; only action 65293 is used, and it expects
        // values[0] to be a String order id.
        paySuccessLayout.setOnPayListener(new PayCallback() {
            @Override
            public void onCallback(int action, View view, Object... values) {
                if (65293 == action) {
                    // 获取支付订单号
                    biPayOrder = (String) values[0];
                }
            }
        });
        addView(paySuccessLayout);
    }

    /**
     * Order matters: initContentViews creates headerView and payContainer, which the popup's close
     * listener and later calls dereference, and the popup is added last so it draws above the
     * content.
     */
    public PayCenter(Activity activity, Intent intent, ArrayList couponList) {
        super(activity);
        this.intent = intent;
        this.activity = activity;
        this.couponList = couponList;
        initContentViews();
        initPopupMenu();
        // Schedules more views to be built about a second later, not now.
        initDelayedViews();
    }

    /**
     * Asks whether to abandon an unfinished payment; it is used when the container's pay state is
     * -1.
     */
    private void showQuitDialog() {
        PayDialog dialog = new PayDialog(activity);
        dialog.initViews(readScreenOrientation() ? 65282 : 65281);

        dialog.setPrimaryButton("确认退出", new OnClickListener() {
            @Override
            public void onClick(View v) {
                QHStatDo.event("360sdk_pay_center_quit_dialog_quit_confirm", null);
                // Drops any pending recharge order so it is not reused after the activity
                // finishes.
                if (null != PayOrderBuilder.Holder.get()) {
                    PayOrderBuilder.Holder.clear();
                }
                finishPay();
                activity.finish();
            }
        }, new int[]{-1073741753, -1073741752});
        dialog.setSecondaryButton("继续支付", new OnClickListener() {
            @Override
            public void onClick(View v) {
                QHStatDo.event("360sdk_pay_center_quit_dialog_go_pay", null);
            }
        }, -1073741751, -1073741750);

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });

        // The message is sized to 300dp wide with wrapped height, converted to pixels for this
        // display.
        dialog.setContentViewSize(dialog.createTextView("支付尚未完成，是否结束支付？", Gravity.CENTER),
                DisplayUtils.dipToPx(activity, 300.0f), LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.setBackgroundRes(-1073741734);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setDefaultSize(false);

        dialog.show();

        QHStatDo.event("360sdk_pay_center_quit_dialog_show", null);
    }

    /**
     * Reads the same extra and default (true) as readScreenOrientationFlag.
     */
    private final boolean readScreenOrientation() {
        return intent.getBooleanExtra("screen_orientation", true);
    }

    /**
     * 提供的用来初始化的方法
     */
    private void initContentViews() {
        contentLayout = new LinearLayout(activity);
        contentLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                .MATCH_PARENT));
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setBackgroundColor(Color.WHITE);
        addView(contentLayout);
        // Added after contentLayout so it overlays it when visible; it stays GONE until the
        // container sends action 65316.
        pwdInputorView = new PayPwdInputorView(activity, readScreenOrientationFlag() ? 65282 : 65281);
        pwdInputorView.setVisibility(View.GONE);
        addView(pwdInputorView);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout
                .LayoutParams.WRAP_CONTENT);
        TextView amountTextView = new TextView(activity);
        amountTextView.setLayoutParams(params);
        amountTextView.setGravity(Gravity.CENTER);
        amountTextView.setPadding(0, DisplayUtils.dipToPx(activity, 8.0f), 0, DisplayUtils.dipToPx(activity, 8.0f));
        amountTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(getContext(), 16.0f));
        // The amount extra is divided by 100 for display; for example "1500" gives 1500 % 100 == 0
        // and shows "15".
        Long amount = DisplayUtils.parseLong(intent.getStringExtra("amount"));
        if (amount % 100 == 0) {
            amountTextView.setText(Html.fromHtml(String.format("<big><b><font color='#fb6a00'>%1$s</font></b></big><font color='#666666'>%2$s</font>", String.valueOf(amount / 100), "元")));
            // 数字加入到字体样式
        } else {
            // Non-round amounts keep two decimals, for example 1550 becomes 1550/100.0 = 15.5.
            amountTextView.setText(Html.fromHtml(String.format("<big><b><font color='#fb6a00'>%1$s</font></b></big><font color='#666666'>%2$s</font>", String.valueOf((double)Math.round(amount)/100), "元")));
        }
        pwdInputorView.setAmountView(amountTextView);
        pwdInputorView.initViews();
        pwdInputorView.setCServiceIsGone();
        pwdInputorView.setBtnTip("");
        pwdInputorView.setBtnEnabled(true);
        pwdInputorView.setPayAction(new PayCallback() {
            @Override
            public void onCallback(int action, View view, Object... values) {
                switch (action) {
                    // The overlay is hidden (and its input cleared) first; the type and password
                    // were already passed in values, so clearing does not lose them.
                    case 65315:
                        hidePwdInputor();
                        int payType = DisplayUtils.castArg(0, values, Integer.class);
                        String pwd = DisplayUtils.castArg(1, values, String.class);
                        if (null != payContainer) {
                            payContainer.payWithPassword(payType, pwd);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        headerView = new PayHeaderView(activity, intent);
        headerView.setTitleTxt(ResourceLookup.getString(ResourceLookup.StringIds.recharge_center));
        headerView.setBackBtn(new PayHeaderView.OnHeaderClickListener() {
            @Override
            public void onClick(View v) {
                QHStatDo.event("360sdk_pay_center_back_button_click", null);
                // interceptBack always returns false, so this check never stops the back flow.
                if (PayCenter.this.interceptBack())
                    return;
                // State -1 means payment is not finished, so the user is asked before leaving; any
                // other state finishes immediately.
                if (payContainer.getPayState() == -1) {
                    showQuitDialog();
                } else {
                    finishPay();
                    activity.finish();
                }
            }
        });
        headerView.setMenuBtn(new PayHeaderView.OnHeaderClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the keyboard through the tapped button's window token so it does not
                // cover the popup.
                hideSoftInput(v);
                QHStatDo.event("360sdk_account_manage_click", null);
                popupMenu.show();
            }
        });
        contentLayout.addView(headerView);
        containerLayout = new RelativeLayout(activity);
        containerLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                .MATCH_PARENT));
        contentLayout.addView(containerLayout);
        payTypeView = new PayTypeView(intent, activity);
        // The enum ordinal is the view id, which is what the RIGHT_OF rule below looks up.
        payTypeView.setId(PayViewId.PAY_NAVIGATION_ID.ordinal());
        payTypeView.setBackgroundColor(0XFFF4F4F4);
        payTypeView.setPayTypes(PayTypeHelper.getPayTypes(activity, intent));
        payTypeView.setPayTypeItemChangesCallBack(new PayTypeChangeCallback() {
            @Override
            public void onItemChanged(PayParams payParams) {
                DisplayUtils.hideKeyboard(activity);
                onPayTypeChanged(payParams, intent);
            }
        });


        // When the flag is true, the selector is a 90dp column added to containerLayout and the
        // container sits to its right; otherwise the selector is handed to the container instead
        // of being added here.
        if (readScreenOrientationFlag()) {
            containerLayout.addView(payTypeView);
            RelativeLayout.LayoutParams tParams = new RelativeLayout.LayoutParams(DisplayUtils.dipToPx(activity, 90.0f), RelativeLayout.LayoutParams.MATCH_PARENT);
            payTypeView.setLayoutParams(tParams);

            // 高度匹配父，宽度也匹配父
            RelativeLayout.LayoutParams cParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            cParams.addRule(RelativeLayout.RIGHT_OF, PayViewId.PAY_NAVIGATION_ID.ordinal());
            // Null pay-type view: in this branch the selector lives in containerLayout, not inside
            // the container.
            payContainer = new PayFixContainer(activity, intent, null, couponList, null);
            payContainer.setLayoutParams(cParams);

        } else {
            LinearLayout.LayoutParams sParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout
                    .LayoutParams.WRAP_CONTENT);
            payTypeView.setLayoutParams(sParams);
            payContainer = new PayFixContainer(activity, intent, null, couponList, payTypeView);
            payContainer.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        }
        // Action codes: 65292 shows the pay success layout, 65293 the recharge success layout,
        // 65316 opens the password overlay reset and enabled, 65317 and 65318 close it.
        payContainer.setOnBtnClickListener(new PayCallback() {
            @Override
            public void onCallback(int action, View view, Object... values) {
                switch (action) {
                    case 65292:
                        // values[0] must be a PayResultQuery.PayResultItem and values[1] a String,
                        // or the casts throw ClassCastException.
                        showPaySuccessLayout((PayResultQuery.PayResultItem) values[0], (String) values[1]);
                        break;
                    case 65293:
                        showRechargeSuccess((PayResultQuery.PayResultItem) values[0], (String) values[1]);
                        break;
                    case 65316:
                        pwdInputorView.setBtnTip("");
                        pwdInputorView.setBtnEnabled(true);
                        pwdInputorView.setVisibility(VISIBLE);
                        break;
                    case 65317:
                    case 65318:
                        hidePwdInputor();
                        break;
                    default:
                        break;
                }

            }
        });
        containerLayout.addView(payContainer);
    }

    /**
     * 添加弹出菜单
     */
    private void initPopupMenu() {
        // Fills the whole view and is added after the content and overlay, so it is drawn on top
        // of both.
        popupMenu = new PopupMenuView(activity, intent, readScreenOrientationFlag());
        popupMenu.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                .MATCH_PARENT));
        popupMenu.setOnItemClickListener(new PopupMenuView.OnItemClickListener() {
            @Override
            public void onItemClick(String itemcode, int dot) {
                // Item codes are matched case-insensitively. "cancel" does nothing, and any code
                // not matched goes to PayIntentUtil.openMenuItem.
                if ("service".equalsIgnoreCase(itemcode)) {
                    QHStatDo.event("360sdk_account_manage_customer_service", null);
                    // 清除所有的系统消息红点
                    final String packageName = activity.getPackageName();
                    // This local intent shadows the field, which is why the customer-service call
                    // below names PayCenter.this.intent.
                    Intent intent = new Intent("action_no_new_service_message");
                    intent.putExtra("packagename", packageName);
                    activity.sendBroadcast(intent);
                    SystemMessageManager.getInstance(activity).setHasNewMessage(false);
                    // Passes "2" when the menu item carried a positive dot count and "0"
                    // otherwise.
                    PayIntentUtil.openCustomerService(activity, PayCenter.this.intent, dot > 0 ? "2" : "0");
                } else {
                    if ("cancel".equalsIgnoreCase(itemcode)) {

                    } else if ("paypwd".equalsIgnoreCase(itemcode)) {
                        // The manage view is created on first use; later taps refresh it with the
                        // current password state and account from PayConfig.
                        if (null == payPwdManageView) {
                            payPwdManageView = new PayPwdManageView(activity, intent);
                        } else {
                            payPwdManageView.refresh(PayConfig.getPwdState(), PayConfig.getPwdAccount());
                        }
                    } else {
                        PayIntentUtil.openMenuItem(activity, intent, itemcode);
                    }
                }

            }
        });
        popupMenu.setOnCloseListener(new PopupMenuView.OnCloseListener() {
            @Override
            public void onClose() {
                // Refreshes the header each time the popup closes, after any menu action.
                headerView.refresh();
            }
        });
        addView(popupMenu);
    }


    /**
     * 刷新切换支付方式的界面
     */
    private void refreshPayTypeLayout() {
        // Mirrors the layout branch in initContentViews: the side column refreshes itself, while
        // in the other mode the container takes the selector's header view.
        if (readScreenOrientationFlag()) {
            payTypeView.refreshLayout();
        } else {
            View alipayHeader = payTypeView.getHeaderView();
            payContainer.setPayTypeHeader(alipayHeader);
        }
    }

    /**
     * 延迟加载的界面
     */
    private void initDelayedViews() {
        // Runs about 1000 ms after construction on the view's message queue, so paySuccessView and
        // submitedOrderView are null until then.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                paySuccessView = new PaySuccessView(activity, intent);
                paySuccessView.setBackgroundColor(Color.WHITE);
                paySuccessView.setOrientationMode(readScreenOrientationFlag() ? 65282 : 65281);
                paySuccessView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                        .MATCH_PARENT));
                submitedOrderView = new SubmitedOrderView(activity, intent);
                submitedOrderView.setOrientationMode(!readScreenOrientationFlag() ? 65281 : 65282);
                submitedOrderView.setBackgroundColor(Color.WHITE);
                submitedOrderView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                        .MATCH_PARENT));
            }
        }, 1000);
    }

    private void checkSuccessViewsAttached() {
        if ((null != paySuccessView && containerLayout.indexOfChild(paySuccessView) != -1
                || null != submitedOrderView && containerLayout.indexOfChild(submitedOrderView) != -1)
                && !AccountState.isLoggedIn()) {
        }
    }

    private final boolean readScreenOrientationFlag() {
        return intent.getBooleanExtra("screen_orientation", true);
    }

    /**
     * Copies the pending order from the builder into extras, with fixed values: function code
     * 1025, isRecharge false and bank code "MOBILE_ZFB".
     */
    protected Bundle buildRechargeBundle(PayOrderBuilder builder) {
        Bundle bundle = new Bundle();
        bundle.putInt("function_code", 1025);
        bundle.putBoolean("isRecharge", false);
        bundle.putBoolean("screen_orientation", builder.getScreenOrientation());
        bundle.putString("access_token", builder.getAccessToken());
        bundle.putString("qihoo_user_id", builder.getQihooUserId());
        bundle.putString("amount", builder.getPayAmount());
        bundle.putString("coupon_amount", builder.getCouponAmount());
        bundle.putString("coupon_id", builder.getCouponId());
        bundle.putString("bank_code", "MOBILE_ZFB");
        bundle.putString("rate", builder.getRate());
        bundle.putString("product_name", builder.getProductName());
        bundle.putString("product_id", builder.getProductId());
        bundle.putString("notify_uri", builder.getNotifyUri());
        bundle.putString("app_name", builder.getAppName());
        bundle.putString("app_user_name", builder.getAppUserName());
        bundle.putString("app_user_id", builder.getAppUserId());
        bundle.putString("app_ext_1", builder.getAppExt1());
        bundle.putString("app_ext_2", builder.getAppExt2());
        bundle.putString("app_order_id", builder.getAppOrderId());
        // 折扣券ID
        bundle.putString("coupon_id", builder.getCouponId());
        // 折扣券金额
        bundle.putString("coupon_amount", builder.getCouponAmount());
        return bundle;
    }

    /**
     * 处理界面返回结果
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request codes 0x4, 0x6b and 0x1 are handled here; every other code is delegated to
        // the container.
        switch (requestCode) {
            case 0x4:
                handleRequestCode(resultCode);
                break;
            case 0x6b:
                headerView.refresh();
                break;
            case 0x1:
                break;
            default:
                // The saved order id is passed first so the container already has it when it
                // processes the result.
                if (!TextUtils.isEmpty(biPayOrder)) {
                    payContainer.setQihooBiPayorder(biPayOrder);
                }
                payContainer.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    protected final void hideSoftInput(View v) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // With a null view, this PayCenter's own window token is used.
        inputMethodManager.hideSoftInputFromWindow(null == v ? this.getWindowToken() : v.getWindowToken(), 0);
    }

    /**
     * 支付方式改变的回调
     *
     * @param payParams
     */
    public void onPayTypeChanged(PayParams payParams, Intent intent) {
        PayLogger.log("PayCenter","currentPayTypeChanges currentpayType:"+payParams);
        // Kept so that a success layout built later receives the latest pay type.
        payType = payParams;
        payContainer.setQihooPayType(payParams);
        payContainer.requestFocus();
    }

    /**
     * Always returns false after the check, so callers never treat the back action as consumed
     * here.
     */
    public boolean interceptBack() {
        checkSuccessViewsAttached();
        return false;
    }

    /**
     * 隐藏密码框
     *
     * @return
     */
    public boolean hidePwdInputor() {
        // Returns true only when an attached, visible overlay was actually hidden; after a success
        // layout has replaced the content, the overlay has no parent and this returns false.
        boolean result = true;
        if (null != pwdInputorView && null != pwdInputorView.getParent() && pwdInputorView.getVisibility() == VISIBLE) {
            pwdInputorView.setVisibility(GONE);
            pwdInputorView.clearInput();
        } else {
            result = false;
        }
        return result;
    }

    /**
     * 返回键或者是点击返回按钮
     *
     * @return
     */
    public boolean onBackPressed() {
        // Back is handled in priority order: close the password overlay, else dismiss a visible
        // popup, else consult the container's pay state.
        boolean result = false;
        if (hidePwdInputor()) {
            // PIN码输入框显示，那么直接隐藏即可
        } else if (null != popupMenu && null != popupMenu.getParent() && popupMenu.getVisibility() == VISIBLE) {
            // 弹出菜单提示
            popupMenu.dismiss();
        } else {
            // 返回
            if (payContainer.getPayState() == -1) {
                QHStatDo.event("360sdk_pay_center_system_back_click", null);
                showQuitDialog();
            } else {
                checkSuccessViewsAttached();
                // A non-null paySuccessLayout means a success screen was shown, so it handles the
                // back action; otherwise the payment is finished directly.
                if (paySuccessLayout != null) {
                    paySuccessLayout.onBackClick(null);
                } else {
                    // 完成支付
                    finishPay();
                }
                // True only on this path; closing the overlay, dismissing the popup or showing the
                // quit dialog all return false.
                result = true;
            }

        }
        return result;
    }

    public void finishPay() {
        payContainer.finishPay();
    }

    /**
     * 刷新页面
     */
    public void refresh() {
        // Refreshes the container first, then the header.
        payContainer.refresh();
        headerView.refresh();
    }

    public void setCouponInfoList(ArrayList couponlist) {
        if (null != payContainer) {
            payContainer.setCouponInfoList(couponlist);
        }
    }

    /**
     * 更新用户输入的金额信息
     *
     * @param amount
     */
    public void setUserInputAmount(long amount) {
        if (null != payContainer) {
            payContainer.setUserInputAmount(amount);
        }
        // Runs even when payContainer is null, and its non-flag branch dereferences payContainer,
        // so it relies on the constructor having built it.
        refreshPayTypeLayout();
    }

}
