package com.qihoo.gamecenter.sdk.pay.request;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.login.plugin.http.HttpClient;
import com.qihoo.gamecenter.sdk.login.plugin.util.NetworkChecker;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The pay server's signed request (the SDK's NetworkChecker scheme): app id and nonce are signed,
 * the named values go encrypted with the request's key, and the encrypted reply is decrypted to
 * JSON. It blocks, so the pay tasks call it off the main thread.
 */
public final class PayHttp {

    static final String BASE = "https://pay.example/";

    private PayHttp() {
    }

    /** The decrypted JSON reply of path (e.g. "order/query"), or null when the request failed. */
    public static JSONObject call(Context context, String path, String... nameValues) {
        List<NetworkChecker.SignedParam> signed = new ArrayList<NetworkChecker.SignedParam>();
        signed.add(new NetworkChecker.SignedParam("appid", DisplayUtils.getAppId(context)));
        signed.add(new NetworkChecker.SignedParam("nonce", NetworkChecker.createNonce()));
        List<NetworkChecker.SignedParam> params = new ArrayList<NetworkChecker.SignedParam>();
        for (int i = 0; i + 1 < nameValues.length; i += 2) {
            params.add(new NetworkChecker.SignedParam(nameValues[i], nameValues[i + 1] == null ? "" : nameValues[i + 1]));
        }
        String key = NetworkChecker.getDesKey();
        String url = NetworkChecker.buildUrl(BASE + path + "?", signed, params, params, key);
        String body = HttpClient.request(context, url, key);
        if (TextUtils.isEmpty(body)) {
            return null;
        }
        try {
            return new JSONObject(NetworkChecker.decrypt(body, key));
        } catch (JSONException e) {
            return null;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
