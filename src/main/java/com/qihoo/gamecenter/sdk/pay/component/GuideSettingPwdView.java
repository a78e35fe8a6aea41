/*
 * Lays out a fixed column of a tip, a set-password button and a back button, and passes each tap
 * to the matching GuideCallback method; the view keeps no state of its own.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/** After a payment: asks the user to set a mobile pay password, or to go back to the game. */
public class GuideSettingPwdView extends LinearLayout {

    public interface GuideCallback {
        void onSetPwdClick();

        void onBackClick();
    }

    /**
     * The click handlers call the callback without a check, so a null callback throws on the first
     * tap.
     */
    public GuideSettingPwdView(Activity activity, Intent intent, int mode, final GuideCallback callback) {
        super(activity);
        setOrientation(VERTICAL);
        TextView tip = new TextView(activity);
        tip.setText("设置手机支付密码，支付更安全");
        Button set = new Button(activity);
        set.setText("设置手机支付密码");
        set.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onSetPwdClick();
            }
        });
        Button back = new Button(activity);
        back.setText("返回游戏");
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onBackClick();
            }
        });
        // The order of the addView calls is the top-to-bottom order on screen.
        addView(tip);
        addView(set);
        addView(back);
    }
}
