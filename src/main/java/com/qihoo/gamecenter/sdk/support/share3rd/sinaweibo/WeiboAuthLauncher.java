package com.qihoo.gamecenter.sdk.support.share3rd.sinaweibo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.ActivityLauncher;

/**
 * Function code 2071: binds Sina Weibo by opening the authorisation page of the extra
 * weibo_bind_url outside the SDK. The caller hears whether it could be opened.
 */
public class WeiboAuthLauncher implements ActivityLauncher.OutSdkTask {

    @Override
    public void run(ActivityHost host, Intent intent) {
        Activity activity = (Activity) host;
        String url = intent.getStringExtra("weibo_bind_url");
        boolean opened = false;
        if (!TextUtils.isEmpty(url)) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                opened = true;
            } catch (RuntimeException e) {
                opened = false;
            }
        }
        ((ActivityControlHost) host).execCallback("{\"errno\":" + (opened ? 0 : -1) + "}");
        activity.finish();
    }
}
