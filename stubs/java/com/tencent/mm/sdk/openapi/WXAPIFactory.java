// Stand-in for the WeChat app's open API (com.tencent.mm.sdk). It is not the real library: it
// talks to the WeChat app (package com.tencent.mm) only through the package manager and Intents.
// The app's API level is its version code. A share is handed to the app by an ACTION_SEND Intent
// whose extras carry the request; the app's answer comes back as an Intent with the extras
// wx_transaction, wx_err_code and wx_err_str, which handleIntent turns into a response.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

public class WXAPIFactory {

    private static final String WX_PACKAGE = "com.tencent.mm";

    public static IWXAPI createWXAPI(final Context context, final String appId) {
        return new IWXAPI() {
            private String registeredId;

            @Override
            public boolean registerApp(String id) {
                registeredId = TextUtils.isEmpty(id) ? null : id;
                return registeredId != null;
            }

            @Override
            public void unregisterApp() {
                registeredId = null;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (registeredId == null || !isWXAppInstalled() || !(req instanceof SendMessageToWX.Req)) {
                    return false;
                }
                SendMessageToWX.Req send = (SendMessageToWX.Req) req;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setPackage(WX_PACKAGE);
                intent.setType("text/plain");
                intent.putExtra("wx_app_id", registeredId);
                intent.putExtra("wx_caller", context.getPackageName());
                intent.putExtra("wx_transaction", send.transaction);
                intent.putExtra("wx_scene", send.scene);
                intent.putExtra(Intent.EXTRA_SUBJECT, send.message.title);
                intent.putExtra(Intent.EXTRA_TEXT, send.message.description);
                if (send.message.mediaObject instanceof WXWebpageObject) {
                    intent.putExtra("wx_webpage_url", ((WXWebpageObject) send.message.mediaObject).webpageUrl);
                }
                intent.putExtra("wx_thumb", send.message.thumbData);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(intent);
                    return true;
                } catch (RuntimeException e) {
                    return false;
                }
            }

            @Override
            public boolean isWXAppInstalled() {
                return getWXAppSupportAPI() > 0;
            }

            @Override
            public boolean isWXAppSupportAPI() {
                return isWXAppInstalled();
            }

            @Override
            public int getWXAppSupportAPI() {
                try {
                    PackageInfo info = context.getPackageManager().getPackageInfo(WX_PACKAGE, 0);
                    return info.versionCode;
                } catch (Exception e) {
                    return 0;
                }
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra("wx_err_code")) {
                    return false;
                }
                SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
                resp.transaction = intent.getStringExtra("wx_transaction");
                resp.errCode = intent.getIntExtra("wx_err_code", -1);
                resp.errStr = intent.getStringExtra("wx_err_str");
                handler.onResp(resp);
                return true;
            }
        };
    }
}
