/*
 * Builds signed, encrypted requests to two server endpoints, one for bulletin info and one for the
 * user profile, then decrypts each reply and parses it as JSON. Each synchronous fetch gets one
 * key and uses it to build the URL, send the request and decrypt the reply. The async wrappers run
 * a fetch on a new thread and post the result back through a Handler made on the caller's thread.
 * Image downloads and their path lookup are handed to ImageDownloadHelper.
 */
package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import android.content.Context;
import android.os.Handler;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.login.plugin.http.HttpClient;
import com.qihoo.gamecenter.sdk.login.plugin.util.AccessTokenStore;
import com.qihoo.gamecenter.sdk.login.plugin.util.NetworkChecker;
import com.qihoo.gamecenter.sdk.login.plugin.util.NetworkChecker.SignedParam;
import com.qihoo.gamecenter.sdk.support.utils.ImageDownloadHelper;
import com.qihoo.gamecenter.sdk.support.utils.SupportLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BulletinTasks
{
    /**
     * Receives a parsed result, or null when the request or parsing failed; the async fetches call
     * it on the thread that invoked them.
     */
    public static interface BulletinCallback
    {
        public void onResult(JSONObject jo);
    }

    /**
     * Blocks the calling thread for the whole request; returns null when there is no reply or the
     * decrypted reply is not a JSON object.
     */
    public static JSONObject fetchBulletinInfo(final Context context)
    {
        List<SignedParam> postParams = new ArrayList<SignedParam>();
        String appid = DisplayUtils.getAppId(context);
        // A fresh nonce is made for every call and sent with the appid in the post parameters.
        String nonce = NetworkChecker.createNonce();
        postParams.add(new SignedParam("appid", appid));
        postParams.add(new SignedParam("nonce", nonce));

        List<SignedParam> getParams = new ArrayList<SignedParam>();
        String match = "1";
        getParams.add(new SignedParam("match", match));
        String sdkVer = NetworkChecker.getSdkVersion();
        getParams.add(new SignedParam("sdkver", sdkVer));
        // The same key must be used for building the URL, sending the request and decrypting the
        // reply, so it is read once per call.
        String DesKey = NetworkChecker.getDesKey();
        String harmfulCheckUrl = NetworkChecker.buildUrl(
                "http://api.gamehub.example/10/popup/activity?", postParams, getParams, getParams, DesKey);

        SupportLog.info("BulletinTasks", "appid=", appid);
        SupportLog.info("BulletinTasks", "nonce=", nonce);
        SupportLog.info("BulletinTasks", "match=" + match);

        JSONObject ret = null;
        String catchup = HttpClient.request(context, harmfulCheckUrl, DesKey);
        SupportLog.info("BulletinTasks", "server ret = ", catchup);
        // Decryption runs only on a non-null reply; a null reply goes straight to parsing, which
        // fails there.
        if (catchup != null)
        {
            catchup = NetworkChecker.decrypt(catchup, DesKey);
            SupportLog.info("BulletinTasks", "decoded server ret = ", catchup);
        }

        // Any failure, including a null or non-JSON body, is caught so that ret stays null and no
        // exception reaches the caller.
        try
        {
            ret = new JSONObject(catchup);
        }
        catch (Throwable e)
        {
            SupportLog.error("BulletinTasks", "fetchBulletinInfo parse error", e.getLocalizedMessage());
        }

        return ret;
    }

    public static JSONObject fetchUserProfile(final Context context)
    {
        List<SignedParam> postParams = new ArrayList<SignedParam>();
        String appid = DisplayUtils.getAppId(context);
        String nonce = NetworkChecker.createNonce();
        postParams.add(new SignedParam("appid", appid));
        postParams.add(new SignedParam("nonce", nonce));

        List<SignedParam> getParams = new ArrayList<SignedParam>();
        // The token is read when the request is built, so the profile reflects whichever token is
        // stored at that moment.
        String accessToken = AccessTokenStore.getAccessToken();
        getParams.add(new SignedParam("access_token", accessToken));
        getParams.add(new SignedParam("lite", "1"));
        String sdkVer = NetworkChecker.getSdkVersion();
        getParams.add(new SignedParam("sdkver", sdkVer));
        String DesKey = NetworkChecker.getDesKey();
        String getProfileUrl = NetworkChecker.buildUrl(
                "http://api.gamehub.example/10/user/profile?", postParams, getParams, getParams, DesKey);

        SupportLog.info("BulletinTasks", "getBottomBarUserInfoSync request built");
        SupportLog.info("BulletinTasks", "appid=", appid);
        SupportLog.info("BulletinTasks", "nonce=", nonce);

        JSONObject ret = null;
        // Sent with the same key used to build the URL and, below, to decrypt the reply.
        String catchup = HttpClient.request(context, getProfileUrl, DesKey);
        SupportLog.info("BulletinTasks", "getBottomBarUserInfoSync server ret = ", catchup);
        if (catchup != null)
        {
            catchup = NetworkChecker.decrypt(catchup, DesKey);
        }

        try
        {
            ret = new JSONObject(catchup);
        }
        catch (Throwable e)
        {
            SupportLog.error("BulletinTasks", "getBottomBarUserInfoSync parse res error",
                    e.getLocalizedMessage());
        }

        return ret;
    }

    /**
     * isLocal and url are passed to the helper unchanged; a null callback is allowed and the
     * result is then dropped.
     */
    public static void downloadBulletinPic(final Context context, boolean isLocal, final String url, final BulletinCallback callback)
    {
        ImageDownloadHelper.downloadImage(context, isLocal, url, new ImageDownloadHelper.ImageDownloadCallback()
        {
            @Override
            public void onResult(JSONObject jo)
            {
                if (callback != null)
                {
                    callback.onResult(jo);
                }
            }
        });
    }

    public static void fetchUserProfileAsync(final Context context, final BulletinCallback callback)
    {
        // A no-argument Handler binds to the calling thread's Looper, so this must be called from
        // a thread that has one, and the result is delivered back there.
        final Handler handler = new Handler();

        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // Runs on the new thread, so the blocking request stays off the caller's thread.
                final JSONObject ret = fetchUserProfile(context);

                if (callback != null)
                {
                    // A null result is still posted, so the callback must handle null.
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            callback.onResult(ret);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Same pattern as fetchUserProfileAsync: fetch on a new thread, then post the result to the
     * caller's Looper when a callback is given.
     */
    public static void fetchBulletinInfoAsync(final Context context, final BulletinCallback callback)
    {
        final Handler handler = new Handler();

        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                final JSONObject ret = fetchBulletinInfo(context);

                if (callback != null)
                {
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            callback.onResult(ret);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Reads the local file path out of a download result given to a BulletinCallback.
     */
    public static String getPicPath(JSONObject jo)
    {
        return ImageDownloadHelper.getDownloadImagePath(jo);
    }
}
