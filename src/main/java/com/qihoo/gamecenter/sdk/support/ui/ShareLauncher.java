/*
 * Copies the caller's intent, stamps the share function code on the copy, and starts the SDK
 * activity through NetworkChecker with the caller's callback.
 */
package com.qihoo.gamecenter.sdk.support.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.ActivityLauncher;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.login.plugin.util.NetworkChecker;
import com.qihoo.gamecenter.sdk.protocols.ProtocolConfigs;

/**
 * Function code 2052: opens the share screen (2069) with the caller's share extras; the screen's
 * result reaches the callback.
 */
public class ShareLauncher implements ActivityLauncher.InSdkTask {

    private final Context context;

    public ShareLauncher(Context context) {
        this.context = context;
    }

    @Override
    public void start(Context ctx, Intent intent, IDispatcherCallback callback) {
        // Working on a copy leaves the caller's own intent without the function code.
        Intent share = new Intent(intent);
        share.putExtra("function_code", ProtocolConfigs.FUNC_CODE_SHARE);
        // The Context given to start is not used; the constructor's context must be an Activity,
        // or this cast throws.
        NetworkChecker.startSdkActivity((Activity) context, share, callback);
    }
}
