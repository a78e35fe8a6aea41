package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.os.AsyncTask;

import com.qihoo.gamecenter.sdk.common.async.AsyncCallbacks;

import com.qihoo.gamecenter.sdk.pay.request.PayHttp;

import org.json.JSONObject;

/**
 * A pay request run as an AsyncTask: execute(values) sends the request's parameters and hands
 * the parsed reply to the callback on the main thread. Code 0 means the server answered; -1 that
 * the request failed (no network or no reply), and then the result is null.
 */
public abstract class PayAsyncTask<R> extends AsyncTask<String, Void, R> {

    protected final Context context;
    private final AsyncCallbacks.Callback<R> callback;
    private int code;
    private String message;

    protected PayAsyncTask(Context context, AsyncCallbacks.Callback<R> callback) {
        this.context = context;
        this.callback = callback;
    }

    /** The path on the pay server. */
    protected abstract String path();

    /** Names and values of the request parameters, taken from execute's arguments. */
    protected abstract String[] params(String[] values);

    protected abstract R parse(JSONObject json);

    @Override
    protected R doInBackground(String... values) {
        JSONObject json = PayHttp.call(context, path(), params(values == null ? new String[0] : values));
        if (json == null) {
            code = -1;
            message = "network error";
            return null;
        }
        code = 0;
        message = json.optString("errmsg");
        return parse(json);
    }

    @Override
    protected void onPostExecute(R result) {
        if (callback != null) {
            callback.onResult(code, message, result);
        }
    }

    /** The value at index, or "" when absent. */
    protected static String at(String[] values, int index) {
        return values != null && index < values.length && values[index] != null ? values[index] : "";
    }
}
