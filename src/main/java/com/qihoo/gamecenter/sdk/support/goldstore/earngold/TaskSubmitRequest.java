/*
 * Submits a completed earn-gold task to the server and reports the parsed outcome.
 * requestTaskSubmit builds a keyed request URL from base and business parameters, makes a blocking
 * HTTP call and decrypts the reply with the same key. TaskSubmitResult.parseResult turns that JSON
 * into an error number and award text. submitTaskAsync runs both steps on a new thread and hands
 * the result to the caller's callback on the thread that started it. When an award was granted, it
 * also fires the task-submit broadcast.
 */
package com.qihoo.gamecenter.sdk.support.goldstore.earngold;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.login.plugin.http.HttpClient;
import com.qihoo.gamecenter.sdk.login.plugin.util.AccessTokenStore;
import com.qihoo.gamecenter.sdk.login.plugin.util.NetworkChecker;
import com.qihoo.gamecenter.sdk.support.utils.SupportLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TaskSubmitRequest {

    public static class TaskSubmitResult {
        /**
         * Stays -1 when the reply has no errno; zero means the server accepted the submission.
         */
        public int errno = -1;

        public String award;//本次任务中奖励信息

        public TaskSubmitResult() {
        }

        /**
         * Returns null for an empty reply or for any parse failure. This includes errno 0 with no
         * data object, since getJSONObject then throws. Award is read only when errno is 0 and
         * defaults to an empty string.
         */
        public static TaskSubmitResult parseResult(String jsonStr) {
            TaskSubmitResult result = null;
            if (!TextUtils.isEmpty(jsonStr)) {
                try {
                    final JSONObject json = new JSONObject(jsonStr);
                    TaskSubmitResult parsed = new TaskSubmitResult();
                    parsed.errno = json.optInt("errno", -1);
                    if (parsed.errno == 0) {
                        JSONObject data = json.getJSONObject("data");
                        parsed.award = data.optString("award", "");
                    }
                    result = parsed;
                } catch (Throwable e) {
                    SupportLog.error("TaskSubmitRequest", "IntegralUtils UserInfos parse error", e.getLocalizedMessage());
                }
            }
            return result;
        }
    }

    public interface TaskSubmitCallback {
        public void onResult(TaskSubmitResult result);
    }

    /**
     * 完成特定任务，并提交给服务器验证。
     * 本方法，会阻塞线程，请在子线程中执行。建议调用 submitTaskAsync()
     *
     * @return 服务端返回的JSon串（未解析）
     */
    public static String requestTaskSubmit(final Context context, final String taskid) {
        String result = null;

        if (context == null) {
            return result;
        }

        // Base parameters (the app id and a fresh nonce) and business parameters go in separate
        // lists because buildUrl receives them as separate arguments together with the key.
        final List<NetworkChecker.SignedParam> baseParams = new ArrayList<NetworkChecker.SignedParam>();

        //基础参数
        String appid = DisplayUtils.getAppId(context);
        String nonce = NetworkChecker.createNonce();
        baseParams.add(new NetworkChecker.SignedParam("appid", appid));
        baseParams.add(new NetworkChecker.SignedParam("nonce", nonce));

        final List<NetworkChecker.SignedParam> taskParams = new ArrayList<NetworkChecker.SignedParam>();
        //业务参数
        String token = AccessTokenStore.getAccessToken();
        taskParams.add(new NetworkChecker.SignedParam("access_token", token));
        taskParams.add(new NetworkChecker.SignedParam("taskid", taskid));

        String sdkver = NetworkChecker.getSdkVersion();
        taskParams.add(new NetworkChecker.SignedParam("sdkver", sdkver));

        // The same key goes into building the request and into decrypting the response, so it is
        // fetched once and reused for both.
        String key = NetworkChecker.getDesKey();
        String baseUrl = "http://api.example/10/ucenter/event?";
        String url = NetworkChecker.buildUrl(baseUrl, baseParams, taskParams, taskParams, key);
        SupportLog.info("TaskSubmitRequest", "taskSubmitFromServer url = ", url);
        // A null response skips decryption and is returned as null, which parseResult turns into a
        // null result.
        result = HttpClient.request(context, url, key);
        if (result != null) {
            result = NetworkChecker.decrypt(result, key);
            SupportLog.info("TaskSubmitRequest", "taskSubmitFromServer server ret = ", result);
        }
        return result;
    }

    /**
     * 完成特定任务提交（异步）
     */
    public static boolean submitTaskAsync(final Context context, final String taskid, final TaskSubmitCallback callback) {
        boolean begin = false;
        if (context != null && !TextUtils.isEmpty(taskid)) {
            begin = true;
            // Created on the calling thread, so that thread must have a Looper. The callback and
            // the broadcast later run on that thread, not on the worker thread.
            final Handler handler = new Handler();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String resp = requestTaskSubmit(context, taskid);
                    final TaskSubmitResult result = TaskSubmitResult.parseResult(resp);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onResult(result);
                            }
                            // The broadcast fires only for a success that carried award text.
                            // Errno 0 with an empty award reaches the callback but not the
                            // receivers.
                            if (result != null && result.errno == 0 && !TextUtils.isEmpty(result.award)) {
                                TaskSubmitBroadcast.sendTaskSubmitBroadcast(context);
                            }
                        }
                    });
                }
            }).start();
        }
        // False means nothing was started and the callback will never be called, as with a null
        // context or an empty task id.
        return begin;
    }
}
