package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.ActivityLauncher;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;

/**
 * Hosts a pay screen in the container activity the way QihooBiLayer does: an activity control
 * sets the screen as the content when the activity is created and calls onShown once, on the
 * first window-focus change (when the screen has its size).
 */
public abstract class PayLayer implements ActivityLauncher.OutSdkTask {

    protected Activity activity;
    protected Intent intent;
    private boolean shown;

    @Override
    public void run(ActivityHost host, Intent intent) {
        this.activity = (Activity) host;
        this.intent = intent;
        ((ActivityControlHost) host).setActivityControl(new BaseActivityControl(host) {
            @Override
            public void onCreateControl(Bundle savedInstanceState) {
                super.onCreateControl(savedInstanceState);
                activity.setContentView(createView());
            }

            @Override
            public void onWindowFocusChangedControl(boolean hasFocus) {
                super.onWindowFocusChangedControl(hasFocus);
                if (!shown) {
                    shown = true;
                    onShown();
                }
            }

            @Override
            public void onActivityResultControl(int requestCode, int resultCode, Intent data) {
                super.onActivityResultControl(requestCode, resultCode, data);
                onResult(requestCode, resultCode, data);
            }

            @Override
            public void onBackPressedControl() {
                if (!onBack()) {
                    super.onBackPressedControl();
                }
            }
        });
    }

    protected abstract View createView();

    protected void onShown() {
    }

    protected void onResult(int requestCode, int resultCode, Intent data) {
    }

    /** True when the screen handled back itself; otherwise the activity closes. */
    protected boolean onBack() {
        return false;
    }
}
