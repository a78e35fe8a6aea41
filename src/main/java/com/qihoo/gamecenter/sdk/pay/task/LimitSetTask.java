/*
 * Builds the "pwd/limit" request for PayAsyncTask from five execute arguments in a fixed order,
 * each blank when missing. Any reply the server gives becomes a PwdLimitResult; only a failed
 * request leaves the callback with null.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.async.AsyncCallbacks;

import org.json.JSONObject;

/**
 * Sets the small no-password limit. execute(userId, accessToken, amount in fen, "Y" on / "N" off,
 * verified mobile pay password).
 */
public class LimitSetTask extends PayAsyncTask<LimitSetTask.PwdLimitResult> {

    public LimitSetTask(Context activity, AsyncCallbacks.Callback<PwdLimitResult> callback) {
        super(activity, callback);
    }

    @Override
    protected String path() {
        return "pwd/limit";
    }

    @Override
    protected String[] params(String[] values) {
        return new String[]{"qihoo_user_id", at(values, 0), "access_token", at(values, 1), "amount", at(values, 2),
                "open", at(values, 3), "pay_pwd", at(values, 4)};
    }

    @Override
    protected PwdLimitResult parse(JSONObject json) {
        return new PwdLimitResult(json);
    }

    public static class PwdLimitResult {
        private final JSONObject json;

        PwdLimitResult(JSONObject json) {
            this.json = json;
        }

        /**
         * Success needs errno to be exactly 0, and an absent errno reads as -1; errmsg then holds
         * the reason to show.
         */
        public boolean isSuccess() { return json.optInt("errno", -1) == 0; }
        public String getMessage() { return json.optString("errmsg"); }
    }
}
