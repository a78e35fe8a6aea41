package com.qihoo.gamecenter.sdk.pay.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.qihoo.gamecenter.sdk.login.plugin.account.BindPhoneModule;
import com.qihoo.gamecenter.sdk.pay.config.PayConfig;
import com.qihoo.gamecenter.sdk.pay.util.PayCallback;
import com.zentero.qcoinpay.config.QcoinConfig;

/**
 * Opens the Q-coin module's mobile pay-password pages (set, or reset when forgotten). When they
 * close, the module's result broadcast carries man_state (700 password set, 800 not set); it
 * updates PayConfig and reaches the callback as onCallback(man_state, null).
 */
public class ForgetPwdLauncher {

    static final String CALLER = "sdk_pwd_caller";

    private final Context context;
    private PayCallback callback;

    public ForgetPwdLauncher(Context context) {
        this.context = context;
    }

    public void setCallback(PayCallback callback) {
        this.callback = callback;
    }

    /** Opens the pages for the logged-in user; forgot (the user has a password) offers its reset. */
    public void launch(boolean forgot) {
        BindPhoneModule.setQcoinUser();
        QcoinConfig.hasMobilePwd = forgot ? "Y" : "N"; // the page offers reset to one who has a password
        final Context app = context.getApplicationContext();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent data) {
                app.unregisterReceiver(this);
                int state = data.getIntExtra("man_state", 900);
                if (state == 700) {
                    PayConfig.setPayState(1);
                } else if (state == 800) {
                    PayConfig.setPayState(0);
                }
                if (callback != null) {
                    callback.onCallback(state, null);
                }
            }
        }, new IntentFilter(context.getPackageName() + CALLER), Context.RECEIVER_NOT_EXPORTED);
        Intent intent = new Intent();
        intent.setClassName(context, "com.zentero.qcoinpay.QcoinActivity");
        intent.putExtra("pagetype", "com.zentero.qcoinpay.main.MimaManAct");
        intent.putExtra("man_caller", CALLER);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
