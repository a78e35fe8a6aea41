package com.qihoo.gamecenter.sdk.support.bbs;

import android.app.Activity;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.protocols.ProtocolConfigs;

/** Opens a web page inside the SDK: the customer-service screen (2049) on the given address. */
public final class BbsLauncher {

    private BbsLauncher() {
    }

    public static void open(Activity activity, Intent intent, String url, String source) {
        intent.setClassName(activity, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
        intent.putExtra("function_code", ProtocolConfigs.FUNC_CODE_BBS);
        intent.putExtra("url", url);
        intent.putExtra("source", source);
        intent.putExtra("is_in_sdk_call", true);
        activity.startActivity(intent);
    }
}
