/*
 * Downloads per-channel share switches, per-slot tip texts and an app id on a background thread,
 * and caches them in PrefStore under fixed keys. The static getters only read that cache. Channel
 * getters default to true until a fetch writes them; string getters return whatever PrefStore
 * gives for a missing key. The request URL is signed and built by NetworkChecker with a DES key,
 * and the same key decrypts the response. Nothing is stored unless the decrypted JSON has errno 0.
 */
package com.qihoo.gamecenter.sdk.support.share3rd;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.login.plugin.http.HttpClient;
import com.qihoo.gamecenter.sdk.login.plugin.util.AccessTokenStore;
import com.qihoo.gamecenter.sdk.login.plugin.util.NetworkChecker;
import com.qihoo.gamecenter.sdk.login.plugin.util.PrefStore;
import com.qihoo.gamecenter.sdk.support.utils.SupportLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class ShareSwitchFetcher {
    private static final String SWITCH_URL = "https://share-api.example/10/user/getsharewayswitch?";

    /**
     * 获取第三方分享提示文字
     */
    public static String getShareTipText(Context context, String slot) {

        if (TextUtils.isEmpty(slot)) {
            slot = "default";
        }

        return PrefStore.getString(context, "share_tip_text__" + slot);
    }

    /**
     * 获取朋友圈分享是否可用
     */
    public static boolean isWeixinTimelineEnabled(Context context) {

        // Defaults to true until a successful fetch stores a value; after that it is true only if
        // the server sent 1.
        return PrefStore.getBoolean(context, "share_switch_weixintimeline",
                true);
    }

    /**
     * 获取微信好友分享是否可用
     */
    public static boolean isWeixinFriendsEnabled(Context context) {

        return PrefStore.getBoolean(context, "share_switch_weixinfriends", true);
    }

    /**
     * 获取微博分享是否可用
     */
    public static boolean isSinaWeiboEnabled(Context context) {

        return PrefStore.getBoolean(context, "share_switch_sinaweibo", true);
    }

    /**
     * 获取短信分享是否可用
     */
    public static boolean isSmsEnabled(Context context) {

        return PrefStore.getBoolean(context, "share_switch_sms", true);
    }

    /**
     * 获取拷贝分享是否可用
     */
    public static boolean isCopyEnabled(Context context) {

        return PrefStore.getBoolean(context, "share_switch_copy", true);
    }

    /**
     * 获取微信应用id
     */
    public static String getWeixinAppId(Context context) {

        return PrefStore.getString(context, "share_weixin_appid");
    }

    /**
     * Each call starts a new thread and returns at once, with no completion callback. Results show
     * up only through the static getters after the thread writes them.
     */
    public void fetchShareSwitch(final Context context) {

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                SupportLog.info("ShareSwitchFetcher",
                        "begin fetch share switch...");
                String appKey = DisplayUtils.getAppId(context);
                String salt = NetworkChecker.createNonce();
                List<NetworkChecker.SignedParam> cloudparams = new ArrayList<NetworkChecker.SignedParam>();
                cloudparams.add(new NetworkChecker.SignedParam("appid", appKey));
                cloudparams.add(new NetworkChecker.SignedParam("nonce", salt));
                final String accessToken = AccessTokenStore.getAccessToken();
                List<NetworkChecker.SignedParam> cloudTokens = new ArrayList<NetworkChecker.SignedParam>();
                cloudTokens.add(new NetworkChecker.SignedParam(
                        "access_token", accessToken));
                final String sdkver = NetworkChecker.getSdkVersion();
                cloudTokens.add(new NetworkChecker.SignedParam("sdkver",
                        sdkver));
                final String desKey = NetworkChecker.getDesKey();
                // desKey is used both to build the request here and to decrypt the response below,
                // so both steps need the same key.
                String url = NetworkChecker.buildUrl(SWITCH_URL,
                        cloudparams, cloudTokens, cloudTokens, desKey);
                SupportLog.info("ShareSwitchFetcher", "appid=" + appKey);
                SupportLog.info("ShareSwitchFetcher", "nonce=" + salt);
                SupportLog.info("ShareSwitchFetcher", "url=" + url);
                String result = HttpClient.get(context, url);
                SupportLog.info("ShareSwitchFetcher", "result=" + result);
                // An empty response leaves every cached value unchanged.
                if (!TextUtils.isEmpty(result)) {
                    String serverRet = NetworkChecker.decrypt(result, desKey);
                    SupportLog.info("ShareSwitchFetcher", "server_ret: ",
                            serverRet);
                    try {

                        JSONObject newResObj = new JSONObject(serverRet);
                        // A missing errno defaults to -1, so that response is treated as a failure
                        // and nothing is stored.
                        int errno = newResObj.optInt("errno", -1);

                        if (0 == errno) {

                            // getJSONObject throws when data or shareWays is missing. That happens
                            // before any write, so the catch below leaves all switches unchanged.
                            JSONObject data = newResObj.getJSONObject("data");
                            JSONObject shareWays = data.getJSONObject("shareWays");

                            // A channel counts as enabled only when its value is exactly 1. A
                            // missing key, 0 or 2 all store false, which turns the channel off.
                            boolean weixin_timeline = (1 == shareWays
                                    .optInt("weixin_timeline", 0));
                            boolean weixin_friends = (1 == shareWays
                                    .optInt("weixin_friends", 0));
                            boolean sina_weibo = (1 == shareWays
                                    .optInt("sina_weibo", 0));
                            boolean sms = (1 == shareWays
                                    .optInt("sms", 0));
                            boolean copy = (1 == shareWays
                                    .optInt("copy", 0));
                            // 存储分享开关
                            PrefStore.putBoolean(context,
                                    "share_switch_weixintimeline", weixin_timeline);
                            PrefStore.putBoolean(context,
                                    "share_switch_weixinfriends", weixin_friends);
                            PrefStore.putBoolean(context,
                                    "share_switch_sinaweibo", sina_weibo);
                            PrefStore.putBoolean(context,
                                    "share_switch_sms", sms);
                            PrefStore.putBoolean(context,
                                    "share_switch_copy", copy);

                            // 获取分享提示文字
                            JSONObject shareWords = data.optJSONObject("shareWords");
                            if (null != shareWords) {

                                Iterator<String> iterator = shareWords.keys();
                                if (null != iterator) {

                                    while (iterator.hasNext()) {

                                        // 拿到slot
                                        String slot = iterator.next();
                                        if (!TextUtils.isEmpty(slot)) {

                                            // 拿到提示文字
                                            String tipText = shareWords.optString(slot);
                                            if (!TextUtils.isEmpty(tipText)) {

                                                SupportLog.info("ShareSwitchFetcher", "==> slot: ", slot, " tip: ", tipText);

                                                PrefStore.putString(context, "share_tip_text__" + slot, tipText);
                                            }
                                        }
                                    }
                                }
                            }

                            // 存储微信应用AppId
                            String weixin_appid = data.optString("wxid", "");
                            PrefStore.putString(context, "share_weixin_appid", weixin_appid);

                        }
                    } catch (Throwable e) {
                        SupportLog.error("ShareSwitchFetcher",
                                "parse share switch data error!", e);
                        e.printStackTrace();
                    }
                    // Sits outside the try, so it is logged even after a parse error.
                    SupportLog.info("ShareSwitchFetcher",
                            "fetch share switch fine!");
                }
            }
        });
        thread.start();
    }
}
