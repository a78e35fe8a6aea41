/*
 * send does all network work on a new plain Thread: it builds a UTF-8 form body of app_key,
 * user_id, content and attach, posts it, and hands the raw reply string back through
 * Activity.runOnUiThread. The Intent given to the constructor is not kept; only the activity is
 * used, for the app key, the downloader and the UI thread.
 */
package com.qihoo.gamecenter.sdk.support.cservice.request;

import android.app.Activity;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.account.AccountState;
import com.qihoo.gamecenter.sdk.common.callback.ActionCallback;
import com.qihoo.gamecenter.sdk.common.download.ImageDownloader;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * Posts a new question to the customer-service server with the account's cookie; the reply text
 * goes to the callback on the main thread (null when the request failed).
 */
public class FeedbackRequest {

    private final Activity activity;

    public FeedbackRequest(Activity activity, Intent intent) {
        this.activity = activity;
    }

    public void send(final ActionCallback callback, final String content, final String attach) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = null;
                try {
                    List<NameValuePair> pairs = new ArrayList<NameValuePair>();
                    pairs.add(new BasicNameValuePair("app_key", DisplayUtils.getAppKey(activity)));
                    pairs.add(new BasicNameValuePair("user_id", AccountState.getUserId()));
                    pairs.add(new BasicNameValuePair("content", content));
                    pairs.add(new BasicNameValuePair("attach", attach));
                    ImageDownloader downloader = ImageDownloader.getInstance(activity);
                    // The cookie is set on the instance returned by getInstance right before
                    // posting, so each send carries the account's cookie as it is at that moment.
                    downloader.setCookie(AccountState.getCookie());
                    result = downloader.post("https://mgame.example/feedback/new.json",
                            new UrlEncodedFormEntity(pairs, "UTF-8"));
                } catch (Exception e) {
                    // Every exception on the way collapses to null, so the callback has a single
                    // failure value to check.
                    result = null;
                }
                // Copied into a final local because the inner Runnable can only capture final
                // variables, and result is reassigned above.
                final String reply = result;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The activity goes to the callback as its second argument.
                        callback.onResult(reply, activity);
                    }
                });
            }
        }).start();
    }
}
