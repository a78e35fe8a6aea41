/*
 * Shows a balance line and, when the flag is set, a promotion notice for the wallet window.
 * startQuery runs one BalanceQueryTask with the current account's id and token. It calls the
 * listener before the query and again after it, then writes the balance prefixed by the coin type.
 * The prefix is read only when the result arrives, so setCoinType must be called before then.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.account.AccountState;
import com.qihoo.gamecenter.sdk.common.async.AsyncCallbacks;
import com.qihoo.gamecenter.sdk.pay.task.ActivityInfoTask;
import com.qihoo.gamecenter.sdk.pay.task.BalanceQueryTask;

/** The wallet's content: the balance of the coin type and the promotion notice. */
public class QihooWalletContent extends LinearLayout {

    public interface WalletListener {
        void onQueryStart();

        void onQueryResult(String orderId, long count, boolean exchange, String... params);
    }

    private final Activity activity;
    private final TextView balanceText;
    private WalletListener listener;
    private String coinType;

    public QihooWalletContent(Activity activity, ActivityInfoTask.OrderInfo orderInfo) {
        super(activity);
        this.activity = activity;
        setOrientation(VERTICAL);
        balanceText = new TextView(activity);
        addView(balanceText);
        if (orderInfo != null && "1".equals(orderInfo.getNoticeFlag())) {
            TextView notice = new TextView(activity);
            notice.setText(orderInfo.getNotice());
            addView(notice);
        }
    }

    public void setOnQueryListener(WalletListener listener) {
        this.listener = listener;
    }

    public void setCoinType(String type) {
        coinType = type;
    }

    public void startQuery() {
        if (listener != null) {
            listener.onQueryStart();
        }
        new BalanceQueryTask(activity, new AsyncCallbacks.Callback<BalanceQueryTask.BalanceResult>() {
            @Override
            public void onResult(int code, String msg, BalanceQueryTask.BalanceResult result) {
                // On failure the listener gets count 0. In this call the order id is always empty
                // and exchange is always false.
                boolean ok = code == 0 && result != null && result.isSuccess();
                // For example, coinType 360bi and an amount of 12 display as 360bi余额：12元.
                balanceText.setText(ok ? coinType + "余额：" + result.getAmount() + "元" : "余额查询失败");
                if (listener != null) {
                    listener.onQueryResult("", ok ? result.getAmount() : 0, false);
                }
            }
        }).execute(AccountState.getQihooUserId(), AccountState.getAccessToken());
    }
}
