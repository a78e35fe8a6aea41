/*
 * Shows whether a mobile pay password is set (state 1) or not (any other state) and offers one
 * button whose label and launch flag follow that state. The constructor takes the first state from
 * PayConfig. Each time the launcher calls back, whatever its code, the view reads PayConfig again
 * and redraws through refresh, which also stores the state for the next tap.
 */
package com.qihoo.gamecenter.sdk.pay.accountsetting.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.pay.config.PayConfig;
import com.qihoo.gamecenter.sdk.pay.launcher.ForgetPwdLauncher;
import com.qihoo.gamecenter.sdk.pay.util.PayCallback;

/** Pay-password management: the password state and a button that sets or resets it. */
public class PayPwdManageView extends LinearLayout {

    private final TextView state;
    private final Button action;
    private int pwdState;

    public PayPwdManageView(final Activity activity, Intent intent) {
        super(activity);
        setOrientation(VERTICAL);
        state = new TextView(activity);
        action = new Button(activity);
        action.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ForgetPwdLauncher launcher = new ForgetPwdLauncher(activity);
                launcher.setCallback(new PayCallback() {
                    @Override
                    public void onCallback(int code, View view, Object... args) {
                        refresh(PayConfig.getPwdState(), PayConfig.getPwdAccount());
                    }
                });
                // pwdState is the value last passed to refresh, so the launcher gets true only
                // while the shown state is 1.
                launcher.launch(pwdState == 1);
            }
        });
        addView(state);
        addView(action);
        refresh(PayConfig.getPwdState(), PayConfig.getPwdAccount());
    }

    public void refresh(int pwdState, String account) {
        this.pwdState = pwdState;
        // For example, refresh(1, account) appends the account to the set text and labels the
        // button as forgot-password; refresh(0, account) ignores the account.
        state.setText(pwdState == 1 ? "已设置手机支付密码 " + account : "未设置手机支付密码");
        action.setText(pwdState == 1 ? "忘记密码" : "设置手机支付密码");
    }
}
