package com.qihoo.gamecenter.sdk.pay.modules;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.utils.PreferenceUtils;
import com.qihoo.gamecenter.sdk.pay.accountsetting.view.PayPwdLimitSetView;
import com.qihoo.gamecenter.sdk.pay.config.PayConfig;
import com.qihoo.gamecenter.sdk.pay.util.PayCallback;
import com.qihoo.gamecenter.sdk.pay.util.PayIntentUtil;
import com.qihoo.gamecenter.sdk.pay.view.PayLayer;

/**
 * Function code 1028, account management: the small no-password limit (PayPwdLimitSetView) as
 * last set, and a save button that runs its confirm, password and submit flow (applyIntent).
 * When the flow ends the screen reports to the game and closes.
 */
public class PayModuleAdapter extends PayLayer {

    @Override
    protected View createView() {
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setBackgroundColor(0xFFFFFFFF);
        final PayPwdLimitSetView limitView = new PayPwdLimitSetView(activity);
        boolean open = PreferenceUtils.getBoolean(activity, "pay_pwd_limit_switch") || PayConfig.isLimitOpen();
        long limit = PreferenceUtils.getLong(activity, "pay_pwd_limit");
        limitView.setParams(open, limit > 0 ? limit : 20000L, null);
        limitView.setOnBtnClickListener(new PayCallback() {
            @Override
            public void onCallback(int code, View view, Object... args) {
                ((ActivityControlHost) activity).execCallback(PayIntentUtil.buildResult(0));
                activity.finish();
            }
        });
        Button save = new Button(activity);
        save.setText("保存");
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                limitView.applyIntent(intent);
            }
        });
        // The limit view asks for the whole height; it takes what the save button leaves.
        column.addView(limitView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        column.addView(save);
        return column;
    }
}
