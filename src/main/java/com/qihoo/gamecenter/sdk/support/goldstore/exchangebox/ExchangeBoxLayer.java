/*
 * Shows the result of a gold-store exchange inside a host activity. run keeps the activity and
 * intent in fields, sets up the window, and installs an ExchangeControl on the host. The control's
 * onCreateControl reads the exchange_ok, gift_name, gift_type and gift_code extras from the saved
 * intent. It picks an ExchangeBoxView.ViewType from them and sets the resulting ExchangeBoxView as
 * the activity's content. run must come first, because the control reads the fields that run sets.
 */
package com.qihoo.gamecenter.sdk.support.goldstore.exchangebox;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.ActivityLauncher;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.support.utils.ActivityUtils;
import com.qihoo.gamecenter.sdk.support.utils.SupportLog;

/**
 * Description : 兑换
 */
public class ExchangeBoxLayer implements ActivityLauncher.OutSdkTask {

    /**
     * Shared with the inner control, which reads both fields in its creation callbacks.
     */
    private Activity activity;
    private Intent intent;

    @Override
    public void run(ActivityHost host, Intent intent) {
        this.activity = (Activity) host;
        this.intent = intent;

        // Window features must be requested before any content is set, which only happens later in
        // onCreateControl.
        this.activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.activity.getWindow().requestFeature(Window.FEATURE_PROGRESS);

        ActivityUtils.configureWindow(false, this.activity);

        // The cast needs the host to also be an ActivityControlHost; any Throwable is logged and
        // swallowed, and then no control is installed.
        try {
            ((ActivityControlHost) this.activity).setActivityControl(new ExchangeControl(host));
        } catch (Throwable ex) {
            SupportLog.error("ExchangeBoxLayer", "error on set control", ex.getLocalizedMessage());
            ex.printStackTrace();
        }
    }

    private class ExchangeControl extends BaseActivityControl {

        private View contentView;

        public ExchangeControl(ActivityHost host) {
            super(host);
        }

        protected View createContentView() {
            // These defaults apply only when the intent is null; getStringExtra can still return
            // null for extras that are absent.
            boolean exchangeOk = false;
            String giftName = "";
            String giftType = "";
            String giftCode = "";

            if (intent != null) {
                exchangeOk = intent.getBooleanExtra("exchange_ok", false);
                giftName = intent.getStringExtra("gift_name");
                giftType = intent.getStringExtra("gift_type");
                giftCode = intent.getStringExtra("gift_code");
            }

            // Falls back to the insufficient-gold view unless the exchange succeeded with a known
            // type; e.g. exchange_ok=true with gift_type "Digital" gives VIEW_TYPE_GIFT, while
            // "voucher" or exchange_ok=false keeps VIEW_TYPE_GOLD_ERROR.
            ExchangeBoxView.ViewType viewType = ExchangeBoxView.ViewType.VIEW_TYPE_GOLD_ERROR;
            if (exchangeOk && !TextUtils.isEmpty(giftType)) {
                if (giftType.compareToIgnoreCase("digital") == 0) {
                    viewType = ExchangeBoxView.ViewType.VIEW_TYPE_GIFT;
                } else if (giftType.compareToIgnoreCase("real") == 0) {
                    viewType = ExchangeBoxView.ViewType.VIEW_TYPE_REAL;
                } else if (giftType.compareToIgnoreCase("360coin") == 0) {
                    viewType = ExchangeBoxView.ViewType.VIEW_TYPE_360_GOLD;
                }
            }

            return new ExchangeBoxView(activity, viewType, giftName, giftCode);
        }

        @Override
        public void onBackPressedControl() {
            super.onBackPressedControl();
        }

        @Override
        public void onCreateControl(Bundle savedInstanceState) {
            SupportLog.info("ExchangeBoxLayer", "onCreateControl Entry!");
            super.onCreateControl(savedInstanceState);

            // Without that extra the window background is removed, so only the content view's own
            // background is drawn.
            if (!intent.hasExtra("ui_background_pictrue")) {
                activity.getWindow().setBackgroundDrawable(null);
            }

            // Built only after the base-class setup and the background decision above.
            contentView = createContentView();
            activity.setContentView(contentView);
        }

        @Override
        public void onDestroyControl() {
            SupportLog.info("ExchangeBoxLayer", "onDestroyControl Entry!");
            super.onDestroyControl();
        }


    }


}
