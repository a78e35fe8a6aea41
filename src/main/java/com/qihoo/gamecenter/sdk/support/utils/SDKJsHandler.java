/*
 * Exposes methods that JavaScript in a WebView can call to open pages in another app, start an app
 * store download, or show a share sheet. Each method hands its work to mWebView.post, so intents
 * and store calls run on the view's thread rather than on the JavaScript bridge thread that calls
 * in. openGameUnion checks the installed version of the package named by GAMEUNION_PNAME, then
 * either opens a target activity chosen by type or falls back to opening the given url. Both
 * openQhAppStoreInSDK overloads delegate to doOpenQhAppStore, which tries the store first and
 * falls back to a download redirect url built from soft_id. Errors are caught and logged, never
 * returned to the page.
 */
package com.qihoo.gamecenter.sdk.support.utils;

import android.content.ComponentName;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.support.goldstore.appstore.AppStoreHelper;

import org.json.JSONObject;

/**
 * SDK webview中提供的js接口类
 */
public class SDKJsHandler {
    private static final String TAG = "";
    /**
     * Used both for the version lookups and as the target package of every explicit intent below.
     */
    private static final String GAMEUNION_PNAME = "";
    /**
     * Supplies the Context for every call and the thread that posted work runs on.
     */
    private WebView mWebView;

    public SDKJsHandler(WebView view) {
        mWebView = view;
    }

    /**
     * 拉起应用商店下载游戏，失败时尝试打开下载链接
     *
     * @param pname 游戏包名
     * @param isDirectDown 是否直接下载
     * @param soft_id 游戏soft id
     */
    private void doOpenQhAppStore(String pname, boolean isDirectDown, long soft_id) {

        // Starts true; every path that cannot open the store sets it to false, which triggers the
        // url fallback below.
        boolean hasOpenedGameUnion = true;
        try {
            // With a package name, a store download opens if the store is available. Without one,
            // the store itself opens, but only if the installed version passes the check below.
            if (!TextUtils.isEmpty(pname)) {
                if (AppStoreHelper.isAppStoreAvailable(mWebView.getContext())) {
                    AppStoreHelper.openAppStoreDownload(mWebView.getContext(), pname, isDirectDown, 107);
                } else {
                    hasOpenedGameUnion = false;
                }
            } else {
                int version = ActivityUtils.getPackageVersionCode(mWebView.getContext(), GAMEUNION_PNAME);
                // && binds tighter than ||, so this reads version <= first bound || (version >=
                // second bound && not blocked); versions at or below the first bound skip the
                // block check.
                if (version <= 109017501 || version >= 109019801 && !ActivityUtils.isBlockedVersion()) {
                    AppStoreLauncher.launchAppStore(mWebView.getContext(), 21);
                } else {
                    hasOpenedGameUnion = false;
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
            SupportLog.error(TAG, "open appstore error", t.getLocalizedMessage());
            // Any exception also falls through to the url fallback rather than failing silently.
            hasOpenedGameUnion = false;
        }

        // 尝试拉起appstoreweb版访问下载链接
        if (!hasOpenedGameUnion) {
            // soft_id is appended as the last query value, so a soft_id of 123 ends the url with
            // sid=123. The url is opened only if something on the device can handle it.
            final String url = "http://api.np.mobilem.360.cn/redirect/down/?from=gamesdk&sid=" + soft_id;
            if (AppStoreHelper.canOpenUrl(mWebView.getContext(), url)) {
                AppStoreHelper.openUrl(mWebView.getContext(), url);
            }
        }
    }

    /**
     * 拉起游戏大厅的对应页面，不支持时打开传入的url
     *
     * @param type 拉起类型：down、gift、weblink、dlink
     * @param jsonParams 拉起游戏大厅需要的参数
     * @param url 无法拉起时打开的链接
     */
    @JavascriptInterface
    public void openGameUnion(final String type, final String jsonParams, final String url) {
        SupportLog.info(TAG, "openGameUnion called! id: ", type, " param: ", jsonParams, " url: ", url);

        try {
            int version = ActivityUtils.getPackageVersionCode(mWebView.getContext(), GAMEUNION_PNAME);
            // Installed versions below the lowest bound and the three listed versions can only
            // take the url fallback; the return skips the type dispatch.
            if (version < 30601
                || version == 40001
                || version == 40101
                || version == 50001) {
                // 降级方案
                mWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        // 判断能否打开传入的url
                        if (AppStoreHelper.canOpenUrl(mWebView.getContext(), url)) {
                            AppStoreHelper.openUrl(mWebView.getContext(), url);
                        }
                    }
                });
                return;
            }

            // Each type starts an explicit activity in that package. jsonParams is passed through
            // unchanged as an extra for down, gift and dlink, and is parsed only for weblink.
            if ("down".equals(type)) {
                mWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Intent i = new Intent("com.qihoo.gameunion.gamedetailactivity.open");
                            ComponentName cn = new ComponentName(GAMEUNION_PNAME,
                                "com.qihoo.gameunion.activity.detailtab.detailmainactivity.GameDetailMianActivity");
                            i.setComponent(cn);
                            // Needed because the WebView's context is not guaranteed to be an
                            // Activity.
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            i.putExtra("soft_id", jsonParams);
                            i.putExtra("run_down", 1);
                            i.putExtra("isopenmain", true);

                            mWebView.getContext().startActivity(i);
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    }
                });
            } else if ("gift".equals(type)) {
                mWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Intent i = new Intent("com.qihoo.gameunion.giftdetail.open");
                            ComponentName cn = new ComponentName(GAMEUNION_PNAME,
                                "com.qihoo.gameunion.activity.gift.giftdetail.GiftDetailActivity");
                            i.setComponent(cn);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            i.putExtra("giftid", jsonParams);
                            i.putExtra("isopenmain", true);

                            mWebView.getContext().startActivity(i);
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    }
                });
            } else if ("weblink".equals(type)) {
                // Parsed before posting, on the calling thread. Malformed JSON goes to the outer
                // catch, so nothing opens, not even the url. A missing key is thrown inside the
                // runnable and caught there.
                final JSONObject object = new JSONObject(jsonParams);
                mWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Intent i = new Intent("com.qihoo.gameunion.simplewebview.open");
                            ComponentName cn = new ComponentName(GAMEUNION_PNAME,
                                "com.qihoo.gameunion.activity.simplewebview.SimpleWebView");
                            i.setComponent(cn);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            i.putExtra("open_url", object.getString("web_url"));
                            i.putExtra("web_title", object.getString("title"));
                            i.putExtra("open_main", true);

                            mWebView.getContext().startActivity(i);
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    }
                });

            } else if ("dlink".equals(type)) {
                // 下载管理页
                mWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Intent i = new Intent("com.qihoo.gameunion.download.open");
                            ComponentName cn = new ComponentName(GAMEUNION_PNAME,
                                "com.qihoo.gameunion.activity.downloadmanager.AppDownloadActivity");
                            i.setComponent(cn);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            i.putExtra("backtomain", 1);
                            i.putExtra("download_json", jsonParams);

                            mWebView.getContext().startActivity(i);
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    }
                });

            } else {
                // An unrecognised type falls back to opening the url, the same way old versions
                // do.
                mWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        // 判断能否打开传入的url
                        if (AppStoreHelper.canOpenUrl(mWebView.getContext(), url)) {
                            AppStoreHelper.openUrl(mWebView.getContext(), url);
                        }
                    }
                });
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * 拉起应用商店下载游戏
     *
     * @param pname 游戏包名
     * @param isDirectDown 是否直接下载
     * @param soft_id 游戏soft id
     */
    @JavascriptInterface
    public void openQhAppStoreInSDK(final String pname, final boolean isDirectDown, final int soft_id) {
        // The int soft_id is widened to long when passed to doOpenQhAppStore, so this overload
        // behaves exactly like the long one.
        SupportLog.info(TAG, "openQhAppStoreInSDK Entry! pname: ", pname, " autoDown: ",
            isDirectDown, "", soft_id);
        if (mWebView != null) {
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    doOpenQhAppStore(pname, isDirectDown, soft_id);
                }
            });
        }
    }

    /**
     * Same behaviour as the int overload, for callers that pass soft_id as a long.
     */
    @JavascriptInterface
    public void openQhAppStoreInSDK(final String pname, final boolean isDirectDown, final long soft_id) {
        SupportLog.info(TAG, "openQhAppStoreInSDK Entry! pname: ", pname, " autoDown: ",
            isDirectDown, "", soft_id);
        if (mWebView != null) {
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    doOpenQhAppStore(pname, isDirectDown, soft_id);
                }
            });
        }
    }

    /**
     * 拉起分享界面
     *
     * @param url 地址
     * @param title 分享的title
     * @param desc 分享的desc
     * @param shareId 分享的配置id
     * @param from 额外参数，只写入日志
     */
    @JavascriptInterface
    public void shareInSDK(final String url, final String title, final String desc, final String shareId, final String from) {
        // from is only written to the log and is not passed on to the share call.
        SupportLog.info(TAG, "shareInSDK entry! url: ", url, " title: ",
            title, " desc: ", desc, " shareid: ", shareId, " extra: ", from);
        // 打开分享组件
        if (mWebView != null) {
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    // The result passed to the callback is only logged, so the page gets no report
                    // of whether the share succeeded.
                    ActivityUtils.share(mWebView.getContext(), url, title, desc, null, null, "7", shareId,
                        new IDispatcherCallback() {
                            @Override
                            public void onFinished(String t) {
                                SupportLog.info(TAG, "share res: ", t);
                            }
                        });
                }
            });

        }
    }
}
