/*
 * Builds the "pwd/check" request. Only the user id comes from execute; the access token is read
 * from AccountState when params runs inside doInBackground, so the token current at that moment is
 * sent. Each reply becomes a PwdCheckResult.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.app.Activity;

import com.qihoo.gamecenter.sdk.common.account.AccountState;
import com.qihoo.gamecenter.sdk.common.async.AsyncCallbacks;

import org.json.JSONObject;

/** Asks whether the user has set a mobile pay password and a Q-coin password. execute(userId). */
public class PwdCheckTask extends PayAsyncTask<PwdCheckTask.PwdCheckResult> {

    public PwdCheckTask(Activity activity, AsyncCallbacks.Callback<PwdCheckResult> callback) {
        super(activity, callback);
    }

    @Override
    protected String path() {
        return "pwd/check";
    }

    @Override
    protected String[] params(String[] values) {
        return new String[]{"qihoo_user_id", at(values, 0), "access_token", AccountState.getAccessToken()};
    }

    @Override
    protected PwdCheckResult parse(JSONObject json) {
        return new PwdCheckResult(json);
    }

    public static class PwdCheckResult {
        private final JSONObject json;

        PwdCheckResult(JSONObject json) {
            this.json = json;
        }

        /**
         * Both flags read false when their key is absent, so a failed reply looks like no
         * passwords set; check isSuccess first.
         */
        public boolean isSuccess() { return json.optInt("errno", -1) == 0; }
        public boolean isPayPwdOn() { return json.optBoolean("pay_pwd"); }
        public boolean isQcoinPwdOn() { return json.optBoolean("qcoin_pwd"); }
    }
}
