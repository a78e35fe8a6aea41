package com.qihoo.gamecenter.sdk.support.share3rd;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.ActivityLauncher;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

/**
 * Function code 2070: the game's WXEntryActivity hands Weixin's answer here. It reaches the share
 * that waits for it (ShareManager); the callback hears whether a registered sharer took it.
 */
public class ShareLauncher3rd implements ActivityLauncher.InSdkTask {

    @Override
    public void start(Context context, Intent intent, IDispatcherCallback callback) {
        WeixinSharer sharer = WeixinSharer.getInstance();
        boolean handled = sharer != null && sharer.isWeixinInstalled();
        if (handled) {
            sharer.handleIntent(intent);
        }
        if (callback != null) {
            callback.onFinished("{\"errno\":" + (handled ? 0 : -1) + "}");
        }
    }
}
