/*
 * Builds the recharge form and keeps the balance current through BalanceQueryTask, telling the
 * optional query listener when each query starts and finishes. setPayType triggers the first
 * query, so setOnQueryListener must come before it to hear that start. The recharge button starts
 * the container activity for result with a copy of the incoming intent. The host must forward
 * results to setOnresult, which queries again, and must call release to cancel the latest pending
 * query.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.async.AsyncCallbacks;
import com.qihoo.gamecenter.sdk.common.utils.ToastUtil;
import com.qihoo.gamecenter.sdk.pay.component.PayAmountSelectorGrid;
import com.qihoo.gamecenter.sdk.pay.task.ActivityInfoTask;
import com.qihoo.gamecenter.sdk.pay.task.BalanceQueryTask;

/**
 * The platform-coin recharge form: the balance, the promotion notice, an amount grid and the
 * recharge button, which opens the cashier (1025) as a recharge of the chosen amount. When the
 * cashier returns, the balance is queried again.
 */
public class QihooBiChargeHeader extends LinearLayout {

    public interface OnQueryListener {
        void onQueryStart();

        void onQueryFinish(String msg, long amount, boolean success, String... extras);
    }

    /**
     * setOnresult matches this request code to recognise the cashier's return.
     */
    private static final int REQUEST_RECHARGE = 1;

    private final Activity activity;
    private final Intent intent;
    private final TextView balanceText;
    private final PayAmountSelectorGrid grid;
    private OnQueryListener queryListener;
    private String payType;
    private BalanceQueryTask task;

    public QihooBiChargeHeader(Activity activity, Intent intent, ActivityInfoTask.OrderInfo orderInfo) {
        super(activity);
        this.activity = activity;
        this.intent = intent;
        setOrientation(VERTICAL);
        balanceText = new TextView(activity);
        addView(balanceText);
        // The notice appears only when order info exists and its flag equals the string "1"
        // exactly.
        if (orderInfo != null && "1".equals(orderInfo.getNoticeFlag())) {
            TextView notice = new TextView(activity);
            notice.setText(orderInfo.getNotice());
            addView(notice);
        }
        grid = new PayAmountSelectorGrid(activity);
        grid.setUnit("元");
        grid.setPayAmountDataArray(new String[]{"1000", "3000", "5000", "10000", "50000", "其他"});
        addView(grid);
        Button charge = new Button(activity);
        charge.setText("立即充值");
        charge.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                recharge();
            }
        });
        addView(charge);
    }

    public void setOnQueryListener(OnQueryListener listener) {
        queryListener = listener;
    }

    /** Sets the coin type and queries its balance. */
    public void setPayType(String type) {
        payType = type;
        queryBalance();
    }

    private void queryBalance() {
        if (queryListener != null) {
            queryListener.onQueryStart();
        }
        // Each query replaces task, so release cancels only the most recent one.
        task = new BalanceQueryTask(activity, new AsyncCallbacks.Callback<BalanceQueryTask.BalanceResult>() {
            @Override
            public void onResult(int code, String msg, BalanceQueryTask.BalanceResult result) {
                // Success needs all three conditions: code 0, a non-null result, and the result's
                // own success flag. Otherwise the listener gets amount 0 and false.
                boolean ok = code == 0 && result != null && result.isSuccess();
                balanceText.setText(ok ? "余额：" + result.getAmount() + "元" : "余额查询失败");
                if (queryListener != null) {
                    queryListener.onQueryFinish(msg, ok ? result.getAmount() : 0, ok);
                }
            }
        });
        // The user id and token come from the launching intent, not from the account state as in
        // QihooWalletContent.
        task.execute(intent.getStringExtra("qihoo_user_id"), intent.getStringExtra("access_token"));
    }

    private void recharge() {
        int amount = grid.getSelectedAmount();
        // A zero or negative amount means no valid choice, so a toast is shown and no cashier is
        // opened.
        if (amount <= 0) {
            ToastUtil.show(activity, "请选择充值金额");
            return;
        }
        // Copying the intent carries over every extra of the launching intent, and the keys put
        // below override any with the same name.
        Intent cashier = new Intent(intent);
        cashier.setClassName(activity, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
        cashier.putExtra("function_code", 1025);
        cashier.putExtra("is_in_sdk_call", true);
        cashier.putExtra("isRecharge", true);
        cashier.putExtra("amount", String.valueOf(amount));
        // When no coin type was set (null or empty), the literal product name 360bi is used
        // instead.
        cashier.putExtra("product_name", TextUtils.isEmpty(payType) ? "360bi" : payType);
        cashier.putExtra("pay_type_definition", new String[]{"BANK_QUICKPAY", "zfb", "JCARD", "MOBILE_CARD"});
        activity.startActivityForResult(cashier, REQUEST_RECHARGE);
    }

    public void release() {
        if (task != null) {
            task.cancel(true);
        }
    }

    public void setOnresult(int requestCode, int resultCode, Intent data) {
        // The balance is queried again whatever the result code, so a cancelled recharge still
        // refreshes it.
        if (requestCode == REQUEST_RECHARGE) {
            queryBalance();
        }
    }
}
