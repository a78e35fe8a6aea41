/*
 * Shares a web page link to a WeChat chat or to the timeline through one process-wide instance
 * that owns the registered IWXAPI handle. getOrCreate builds and registers that instance once, and
 * release unregisters and drops it. Each share call re-runs registration (a no-op once it has
 * succeeded), checks that WeChat is installed and supports the API, then sends a WXWebpageObject
 * message. The message thumbnail comes from the given image path or else the app icon, encoded as
 * PNG bytes. Replies arrive when the host passes an incoming intent to handleIntent, which routes
 * onReq and onResp to the listener.
 */
package com.qihoo.gamecenter.sdk.support.share3rd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.bitmap.BitmapLoader;
import com.qihoo.gamecenter.sdk.support.utils.SupportLog;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

public class WeixinSharer implements IWXAPIEventHandler {

    /**
     * Shared instance; createInstance replaces it and release clears it.
     */
    private static WeixinSharer instance = null;

    /**
     * Cached result of canResolveWXEntry, meaningful only once wxEntryChecked is true.
     */
    private static boolean wxEntryReady = false;
    private static boolean wxEntryChecked = false;

    /**
     * Receives WeChat requests and responses delivered through handleIntent.
     */
    public interface ShareListener {
        void onResponse(BaseResp resp);

        void onRequest(BaseReq req);
    }


    private Context context;
    /**
     * Null until registerApi succeeds, and null again after unregisterApi.
     */
    private IWXAPI api;
    private String appId;
    /**
     * Set only after registerApp succeeds, so registration runs at most once per live handle.
     */
    private boolean registered;
    ShareListener listener = null;


    /**
     * Falls back to the app icon when the path yields no bitmap; both sources can fail, giving
     * null.
     */
    private Bitmap loadShareBitmap(String sharePicPath){
        Bitmap srcBmp = loadBitmapFromPath(sharePicPath);
        if(srcBmp == null){
            srcBmp = loadAppIconBitmap();
        }
        return srcBmp;
    }

    /**
     * Does not register with WeChat; createInstance calls registerApi right after construction.
     */
    private WeixinSharer(Context ctx, String appId, ShareListener listener){
        this.context = ctx;
        this.appId = appId;
        registered = false;
        this.listener = listener;
    }


    /**
     * Returns null before getOrCreate or after release.
     */
    public static WeixinSharer getInstance()
    {
        return instance;
    }


    /**
     * When an instance already exists its arguments are ignored, so a different appId or listener
     * needs release first.
     */
    public static WeixinSharer getOrCreate(Context ctx, String appId, ShareListener listener){
        if(instance == null){
            createInstance(ctx, appId, listener);
        }
        return instance;
    }


    /**
     * The check runs once per process; later calls return the cached answer even if the manifest
     * or classes would now give another result.
     */
    public static boolean isWXEntryActivityReady(Context context){
        if(wxEntryChecked){
            return wxEntryReady;
        }
        wxEntryReady = canResolveWXEntry(context);
        wxEntryChecked = true;
        return wxEntryReady;
    }



    /**
     * Returns api.sendReq's result, or false if any step throws; the user's actual outcome arrives
     * later through onResp.
     */
    private boolean sendWebpage(String url, String title, String desc, String imgUrl, boolean isTimeLine){

        try {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = url;

            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = title;
            msg.description = desc;

            Bitmap srcBmp = loadShareBitmap(imgUrl);

            // Without a bitmap the message is sent with no thumbData.
            if(srcBmp != null){
                msg.thumbData = compressThumb(srcBmp);
                if (msg.thumbData != null) {
                    SupportLog.info("WeixinSharer","thumbdata size: ", msg.thumbData.length);
                }else{
                    SupportLog.info("WeixinSharer","thumbdata is null");
                }
            }
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // Yields "webpage" followed by the current millisecond count, so repeated shares get
            // distinct transaction ids.
            req.transaction = makeTransaction("webpage");
            req.message = msg;
            // isTimeLine picks the timeline scene; otherwise the link goes to a one-to-one chat
            // session.
            req.scene = isTimeLine ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
            boolean sendRes = api.sendReq(req);
            SupportLog.info("WeixinSharer","send reg res : ", sendRes);
            return sendRes;
        } catch (Throwable t) {
            SupportLog.error("WeixinSharer", "send web page error!" + t.getLocalizedMessage(),
                    t);
        }
        return false;

    }


    /**
     * Encodes the bitmap as PNG; above 32 KB (32768 bytes) it scales it with
     * ShareUtils.compressBitmap toward 30 KB and re-encodes. For example, a 50000-byte PNG takes
     * the compress branch, while a 20000-byte one is returned as is. The source bitmap is recycled
     * on both branches, so callers must not use it afterwards.
     */
    private byte[] compressThumb(Bitmap srcBmp){
        SupportLog.info("WeixinSharer", "getShareIconThrumbData entry!");

        byte[] results = null;

        if(srcBmp == null){
            return null;
        }


        results = bitmapToPng(srcBmp, false);
        SupportLog.info("WeixinSharer", "stream length: ", results.length);

        if(results != null && results.length> 32 * 1024){
            SupportLog.info("WeixinSharer", "stream length to large, compress");
            Bitmap compressBmp = ShareUtils.compressBitmap(srcBmp, 30 * 1024L);
            // The original can be freed once the scaled copy exists; the copy itself is recycled
            // inside bitmapToPng via the true flag.
            srcBmp.recycle();

            results = bitmapToPng(compressBmp, true);
            SupportLog.info("WeixinSharer", "compressed stream length: ", results.length);
        }else{
            srcBmp.recycle();
        }

        return results;
    }





    /**
     * PNG is lossless, so the quality value 100 has no effect; isRecycle frees the bitmap once its
     * bytes are written.
     */
    private byte[] bitmapToPng(Bitmap srcBitmap, boolean isRecycle){
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        srcBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        if(isRecycle){
            srcBitmap.recycle();
        }
        // The bytes are taken before close; closing a ByteArrayOutputStream does not affect data
        // already copied.
        byte[] result = stream.toByteArray();

        try {
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Takes one of three paths: an invalid path gives null, a picture ShareUtils accepts is loaded
     * unchanged, and anything else is decoded with sampling toward 30 KB. Exceptions are logged
     * and also give null.
     */
    private Bitmap loadBitmapFromPath(String sharePicPath){
        Bitmap srcBmp = null;
        SupportLog.info("WeixinSharer", "getShareBmpFromPath Entry! path = ", sharePicPath);



        try {
            if (false == ShareUtils.isSharePathValid(sharePicPath)) {
                SupportLog.info("WeixinSharer", "file not exist or name invalid");
            } else if (ShareUtils.isSharePicValid(sharePicPath)) {
                SupportLog.info("WeixinSharer", "load file directly");
                srcBmp = BitmapLoader.loadBitmap(sharePicPath, false);
            } else {
                SupportLog.info("WeixinSharer", "load file with compress");
                srcBmp = ShareUtils.decodeSampledBitmap(sharePicPath,  30 * 1024L);
            }
        } catch (Throwable t) {
            SupportLog.error("WeixinSharer", "get Bmp from path error!", t);
            t.printStackTrace();
        }

        return srcBmp;
    }



    /**
     * Unregisters any previous instance before replacing it. A failed registerApi is not reported;
     * the instance is still stored and each share call retries registration.
     */
    private static WeixinSharer createInstance(Context ctx, String appId, ShareListener listener) {
        if (instance != null) {
            instance.unregisterApi();
        }
        instance = new WeixinSharer(ctx, appId, listener);
        instance.registerApi();
        return instance;
    }


    /**
     * Does nothing when no instance exists; afterwards getInstance returns null until getOrCreate
     * runs again.
     */
    public static void release() {
        if (instance != null) {
            instance.unregisterApi();
            instance = null;
        }
    }


    /**
     * Ready only when the class <package>.wxapi.WXEntryActivity loads, extends Activity, resolves
     * through PackageManager and is exported; any exception means not ready. For package
     * com.example.game the class checked is com.example.game.wxapi.WXEntryActivity.
     */
    private static boolean canResolveWXEntry(Context context){
        String clsName = context.getPackageName() + ".wxapi.WXEntryActivity";
        Intent entry = new Intent();
        entry.setClassName(context.getPackageName(), clsName);
        try {
            // The application package name doubles as the Java package, so an entry class placed
            // under another Java package fails here.
            Class<?> activityClass = Class.forName(clsName);
            if (!Activity.class.isAssignableFrom(activityClass)) {
                SupportLog.info("WeixinSharer", "can not find WXEntryActivity class or it is not a activity");
                return false;
            }
            ResolveInfo info = context.getPackageManager().resolveActivity(entry, 0);
            if (info == null) {
                SupportLog.info("WeixinSharer", "can not resolve WXEntryActivty!");
                return false;
            }
        } catch (Throwable t) {
            SupportLog.error("WeixinSharer", "check WXEntryActivty class error! ", t);
            t.printStackTrace();
            return false;
        }

        try {
            PackageManager manager = context.getPackageManager();
            ActivityInfo activityInfo = manager
                    .getActivityInfo(entry.getComponent(), PackageManager.GET_ACTIVITIES);
            if (activityInfo == null) {
                SupportLog.info("WeixinSharer", "can not find WXEntryActivity in manifest!");
                return false;
            }
            // An unexported activity cannot be started by other apps, WeChat included.
            if (!activityInfo.exported) {
                SupportLog.info("WeixinSharer", "WXEntryActivity is not exported!");
                return false;
            }
        } catch (Throwable t) {
            SupportLog.error("WeixinSharer", "check WXEntryActivity in manifest error!", t);
            t.printStackTrace();
            return false;
        }

        SupportLog.info("WeixinSharer", "WXEntryActivity ok!");

        return true;
    }

    /**
     * A null type gives the bare millisecond string.
     */
    private String makeTransaction(String type){
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Returns true at once when already registered. Otherwise it needs a non-empty appId, a
     * non-null handle and a successful registerApp. On any failure registered stays false, so the
     * next call tries again.
     */
    private boolean registerApi(){
        if (!registered) {
            if (TextUtils.isEmpty(appId)) {
                return false;
            }

            api = WXAPIFactory.createWXAPI(context, appId);
            if (api == null) {
                return false;
            }

            boolean res = api.registerApp(appId);
            if (!res) {
                return false;
            }

            registered = true;
        }

        return true;
    }

    /**
     * Clears both the handle and the flag so a later registerApi creates a fresh handle.
     */
    private void unregisterApi(){
        if (registered) {
            if(api != null){
                api.unregisterApp();
                api = null;
            }
            registered = false;
        }
    }



    /**
     * Draws the app icon at its intrinsic size into an ARGB_8888 bitmap. A drawable with no
     * intrinsic size reports -1, createBitmap throws, and null is returned.
     */
    private Bitmap loadAppIconBitmap(){
        Bitmap drawableBitmap = null;
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), 0);
            Drawable appDrawable = appInfo.loadIcon(pm);
            drawableBitmap = Bitmap.createBitmap(appDrawable.getIntrinsicWidth(),
                    appDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(drawableBitmap);
            appDrawable.setBounds(0, 0, appDrawable.getIntrinsicWidth(),
                    appDrawable.getIntrinsicHeight());
            appDrawable.draw(canvas);
        } catch (Throwable t) {
            SupportLog.error("WeixinSharer", "getPackgeIconBmp error!", t);
            drawableBitmap = null;
        }

        return drawableBitmap;
    }




    /**
     * Called by the host's entry activity with its intent; the API parses it and calls back onReq
     * or onResp on this object.
     */
    public void handleIntent(Intent data) {
        api.handleIntent(data, this);
    }

    /**
     * Timeline sharing uses the stricter check, which also covers installation and API support.
     */
    public boolean shareToTimeline(String appUrl, String shareTitle, String shareLabel, String icon) {
        if (!registerApi()) {
            return false;
        }

        if (!isTimelineShareable()) {
            return false;
        }

        return sendWebpage(appUrl, shareTitle, shareLabel, icon, true);
    }


    public boolean shareToSession(String appUrl, String shareTitle, String shareLabel, String icon) {
        if (!registerApi()) {
            return false;
        }

        if (!isWeixinShareable()) {
            return false;
        }

        return sendWebpage(appUrl, shareTitle, shareLabel, icon, false);
    }


    /**
     * Each call registers first if needed, then asks the installed WeChat app.
     */
    public boolean isWeixinShareable(){
        SupportLog.info("WeixinSharer", "can share wx entry!");
        if (!registerApi()) {
            SupportLog.info("WeixinSharer", "init failed!");
            return false;
        }

        if (!api.isWXAppInstalled()) {
            SupportLog.info("WeixinSharer", "wei xin not installed!");
            return false;
        }

        if (!api.isWXAppSupportAPI()) {
            SupportLog.info("WeixinSharer", "wei xin not support this sdk!");
            return false;
        }
        SupportLog.info("WeixinSharer", "can share weixin true");
        return true;
    }


    public boolean isTimelineShareable(){
        SupportLog.info("WeixinSharer", "can share timeline entry!");
        if (!isWeixinShareable()) {
            SupportLog.info("WeixinSharer", "can share weixin false");
            return false;
        }

        // The API level reported by the installed WeChat app, compared against the timeline
        // threshold below.
        int ver = api.getWXAppSupportAPI();
        SupportLog.info("WeixinSharer", "weixin api ver: ", ver);
        // lowest Weixin API version that supports timeline sharing
        if (ver < 553779201 ) {
            SupportLog.info("WeixinSharer", "can not share tl");
            return false;
        } else {
            SupportLog.info("WeixinSharer", "can share tl");
            return true;
        }
    }



    /**
     * Reports false both when registration fails and when WeChat is absent.
     */
    public boolean isWeixinInstalled(){
        if (!registerApi()) {
            return false;
        }
        return api.isWXAppInstalled();
    }


    /**
     * Like isWeixinInstalled, a registration failure reads as unsupported.
     */
    public boolean isApiSupported(){
        if (!registerApi()) {
            return false;
        }
        return api.isWXAppSupportAPI();
    }

    /**
     * Requests are dropped when no listener was given.
     */
    @Override
    public void onReq(BaseReq req) {
        if (listener != null) {
            listener.onRequest(req);
        }
    }

    /**
     * Responses, such as the share result, are dropped when no listener was given.
     */
    @Override
    public void onResp(BaseResp resp) {
        if (listener != null) {
            listener.onResponse(resp);
        }
    }
}
