/*
 * Builds the payment screen as an empty FrameLayout, loads the user's bank cards and coupons in a
 * background task, then fills the frame on the main thread. show picks the float or the cashier.
 * showCenter clears the frame, puts the cashier in and drops the float reference. So onResult and
 * onBack go to the float while it exists, and to the cashier after.
 */
package com.qihoo.gamecenter.sdk.pay.modules;

import android.os.AsyncTask;
import android.view.View;
import android.widget.FrameLayout;

import com.qihoo.gamecenter.sdk.pay.CouponItem;
import com.qihoo.gamecenter.sdk.pay.PayParams;
import com.qihoo.gamecenter.sdk.pay.card.PayCardManager;
import com.qihoo.gamecenter.sdk.pay.request.PayHttp;
import com.qihoo.gamecenter.sdk.pay.util.PayCallback;
import com.qihoo.gamecenter.sdk.pay.view.PayCenter;
import com.qihoo.gamecenter.sdk.pay.view.PayFloater;
import com.qihoo.gamecenter.sdk.pay.view.PayLayer;

import java.util.ArrayList;

/**
 * Function code 1025, the payment. After the user's bank cards and coupons are loaded it shows the
 * pay float (PayFloater) when the game's default pay type is a bound bank card (BANK_QUICKPAY)
 * and the user has one, else the cashier (PayCenter), which offers every pay type; the float's
 * "other pay types" opens the cashier.
 */
public class Pay extends PayLayer {

    private FrameLayout frame;
    private PayCenter center;
    private PayFloater floater;
    private ArrayList<CouponItem> coupons;

    @Override
    protected View createView() {
        frame = new FrameLayout(activity);
        // The frame is returned empty at once; show runs only in onPostExecute, after both loads
        // end.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... v) {
                PayCardManager.loadCardList(activity, intent.getStringExtra("qihoo_user_id"),
                        intent.getStringExtra("access_token"));
                // coupons is written here in the background and read by show only after the task
                // finishes.
                coupons = CouponItem.listFromJson(PayHttp.call(activity, "coupons", "qihoo_user_id",
                        intent.getStringExtra("qihoo_user_id"), "access_token", intent.getStringExtra("access_token")));
                return null;
            }

            @Override
            protected void onPostExecute(Void v) {
                show();
            }
        }.execute();
        return frame;
    }

    private void show() {
        String type = intent.getStringExtra("pay_type_default");
        // Both tests must pass: a bound card exists and the type matches ignoring case, so
        // "bank_quickpay" also picks the float.
        if (PayCardManager.boundCard() != null && "BANK_QUICKPAY".equalsIgnoreCase(type)) {
            floater = new PayFloater(activity, intent, new PayParams(type), false);
            // The orientation extra, true when absent, chooses 65282; false chooses 65281.
            floater.setDisplayMode(intent.getBooleanExtra("screen_orientation", true) ? 65282 : 65281);
            floater.setPayItems(PayCardManager.getCardList());
            floater.setCouponList(coupons);
            floater.setListener(new PayCallback() {
                @Override
                public void onCallback(int code, View view, Object... args) {
                    // Only code 65286 from the float acts here; every other code is ignored.
                    if (code == 65286) {
                        showCenter();
                    }
                }
            });
            frame.addView(floater.getFloaterView());
        } else {
            showCenter();
        }
    }

    private void showCenter() {
        // Clearing floater first makes onResult and onBack stop routing to the float.
        floater = null;
        frame.removeAllViews();
        center = new PayCenter(activity, intent, coupons);
        frame.addView(center);
    }

    @Override
    protected void onResult(int requestCode, int resultCode, android.content.Intent data) {
        if (floater != null) {
            floater.handleActivityResult(requestCode, resultCode, data);
        } else if (center != null) {
            center.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected boolean onBack() {
        // With the float showing, back closes it and is consumed. When PayCenter's onBackPressed
        // returns false the press is consumed too. Otherwise, or before anything is shown, false
        // lets the default back run.
        if (floater != null) {
            floater.closePayView();
            return true;
        }
        if (center != null && !center.onBackPressed()) {
            return true;
        }
        return false;
    }
}
