/*
 * Copies the extras into a new ShareManager, starts its Weibo share and reports the outcome to the
 * dispatcher callback as errno 0 for success or -1 otherwise.
 */
package com.qihoo.gamecenter.sdk.support.share3rd.sinaweibo;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.ActivityLauncher;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.support.share3rd.sharing.ShareEvent;
import com.qihoo.gamecenter.sdk.support.share3rd.sharing.ShareManager;

/**
 * Function code 519: shares the extras weibo_content (text) and weibo_content_pic (a picture
 * file) to Sina Weibo through the share manager's Weibo channel.
 */
public class WeiboShareLauncher implements ActivityLauncher.InSdkTask {

    /**
     * The share uses the context given at construction, not the one passed to start.
     */
    private final Context context;

    public WeiboShareLauncher(Context context) {
        this.context = context;
    }

    @Override
    public void start(Context ctx, Intent intent, final IDispatcherCallback callback) {
        ShareManager manager = new ShareManager();
        // The title is left null so the app's name is used. share_url becomes the link that is
        // appended to the text.
        manager.setShareData(context, intent.getStringExtra("share_url"), null, intent.getStringExtra("weibo_content"),
                intent.getStringExtra("weibo_content_pic"), null, null, null);
        manager.shareToWeibo(context, new ShareManager.ShareListener() {
            @Override
            public void onResult(ShareEvent event) {
                if (callback != null) {
                    // Success only means that the Weibo app was started.
                    callback.onFinished("{\"errno\":" + (event.isSuccess() ? 0 : -1) + "}");
                }
            }
        });
    }
}
