/*
 * Builds the "balance" request for PayAsyncTask and wraps its JSON reply. The first two execute
 * arguments become qihoo_user_id and access_token, blank when missing, and every reply the server
 * gives reaches the callback as a BalanceResult, whatever its errno.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.app.Activity;

import com.qihoo.gamecenter.sdk.common.async.AsyncCallbacks;

import org.json.JSONObject;

/** Queries the user's platform-coin balance. execute(userId, accessToken). */
public class BalanceQueryTask extends PayAsyncTask<BalanceQueryTask.BalanceResult> {

    public BalanceQueryTask(Activity activity, AsyncCallbacks.Callback<BalanceResult> callback) {
        super(activity, callback);
    }

    @Override
    protected String path() {
        return "balance";
    }

    @Override
    protected String[] params(String[] values) {
        return new String[]{"qihoo_user_id", at(values, 0), "access_token", at(values, 1)};
    }

    @Override
    protected BalanceResult parse(JSONObject json) {
        return new BalanceResult(json);
    }

    public static class BalanceResult {
        private final JSONObject json;

        BalanceResult(JSONObject json) {
            this.json = json;
        }

        /**
         * A missing errno reads as -1, so such a reply is not a success, and getErrorCode reports
         * the same -1.
         */
        public boolean isSuccess() { return json.optInt("errno", -1) == 0; }
        /** Whole yuan. */
        public long getAmount() { return json.optLong("balance"); }
        public int getErrorCode() { return json.optInt("errno", -1); }
    }
}
