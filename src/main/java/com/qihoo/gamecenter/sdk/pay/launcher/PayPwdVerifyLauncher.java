/*
 * Sends the pay password from an intent to the server's pwd/verify path in one PayAsyncTask and
 * maps the reply onto a PayDelegate.PayResult for the listener. launch calls onStart at once. The
 * task's params build three name/value pairs from the intent, and parse passes the JSON through
 * unchanged. The callback then maps errno to a result.
 */
package com.qihoo.gamecenter.sdk.pay.launcher;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.async.AsyncCallbacks;
import com.qihoo.gamecenter.sdk.pay.PayDelegate;
import com.qihoo.gamecenter.sdk.pay.task.PayAsyncTask;

import org.json.JSONObject;

/**
 * Verifies the mobile pay password of the intent (pay_pwd, qihoo_user_id, access_token) with the
 * pay server. The listener hears onStart, then onResult(result, message, extra): on
 * VERIFY_MOBILE_PAY_PWD_SUCCESS extra is the verified password's token, otherwise the server's
 * message. Server codes: 2545 wrong password, 2544 locked, 1008 QT invalid.
 */
public class PayPwdVerifyLauncher {

    private final Context context;

    public PayPwdVerifyLauncher(Context context) {
        this.context = context;
    }

    public void launch(final Intent intent, final PayDelegate.PayListener listener) {
        // Called before the task starts, so the listener hears onStart before any result.
        listener.onStart();
        new PayAsyncTask<JSONObject>(context, new AsyncCallbacks.Callback<JSONObject>() {
            @Override
            public void onResult(int code, String msg, JSONObject json) {
                // A non-zero task code or a null reply becomes LOCERROR, with the task's message
                // as both message and extra; errno is not read then.
                if (code != 0 || json == null) {
                    listener.onResult(PayDelegate.PayResult.LOCERROR, msg, msg);
                    return;
                }
                String message = json.optString("errmsg");
                // A missing errno defaults to -1 and lands in FAILURE; for example, the reply
                // {"errmsg":"x"} gives FAILURE with "x" twice.
                switch (json.optInt("errno", -1)) {
                    case 0:
                        listener.onResult(PayDelegate.PayResult.VERIFY_MOBILE_PAY_PWD_SUCCESS, message,
                                json.optString("pwd_token"));
                        break;
                    case 2545:
                        listener.onResult(PayDelegate.PayResult.MOBILE_PAY_PWD_ERROR, message, message);
                        break;
                    case 2544:
                        listener.onResult(PayDelegate.PayResult.MOBILE_PAY_PWD_ERROR_LOCK, message, message);
                        break;
                    case 1008:
                        listener.onResult(PayDelegate.PayResult.QT_INVALID, message, message);
                        break;
                    default:
                        listener.onResult(PayDelegate.PayResult.FAILURE, message, message);
                        break;
                }
            }
        }) {
            @Override
            protected String path() {
                return "pwd/verify";
            }

            @Override
            protected String[] params(String[] values) {
                // Name, value pairs in order; an extra that the intent lacks gives null here.
                return new String[]{"qihoo_user_id", intent.getStringExtra("qihoo_user_id"),
                        "access_token", intent.getStringExtra("access_token"),
                        "pay_pwd", intent.getStringExtra("pay_pwd")};
            }

            @Override
            protected JSONObject parse(JSONObject json) {
                return json;
            }
        }.execute();
    }
}
