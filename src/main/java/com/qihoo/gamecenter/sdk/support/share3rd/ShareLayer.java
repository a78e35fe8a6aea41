/*
 * Runs a sharing screen inside a host activity. run() stores the launch intent and activity, sets
 * window features, validates the caller's share extras and passes them to a ShareManager in
 * share(), then installs a ShareControl as the host's activity control. ShareControl builds the
 * ShareView on create. Each share action shows a loading state, records a click and asks
 * ShareManager to share, and its listener turns the outcome into an errno. Most ending paths go
 * through finishWithErrno or finishWithResult, which send a JSON string, or null on cancel, to the
 * host's execCallback and finish the activity, dismissing the view first when it exists.
 */
package com.qihoo.gamecenter.sdk.support.share3rd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Window;

import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.ActivityLauncher;
import com.qihoo.gamecenter.sdk.common.utils.ToastUtil;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.support.share3rd.sharing.ShareEvent;
import com.qihoo.gamecenter.sdk.support.share3rd.sharing.ShareManager;
import com.qihoo.gamecenter.sdk.support.share3rd.sharing.StateHolder;
import com.qihoo.gamecenter.sdk.support.utils.ActivityUtils;
import com.qihoo.gamecenter.sdk.support.utils.SupportLog;

import org.json.JSONObject;

public class ShareLayer implements ActivityLauncher.OutSdkTask {

    /**
     * Launch intent, read for share extras in share() and for the background extra in
     * onCreateControl.
     */
    private Intent intent;
    private Activity activity;
    /**
     * Stays null until onCreateControl runs; finishWithResult uses that null to decide whether a
     * dismiss must come before the callback.
     */
    private ShareView shareView = null;
    private ShareManager shareManager;
    /**
     * Set in onDestroyControl; the share actions and their listeners check it together with
     * isFinishing() so late results do not touch a torn-down view or call back twice.
     */
    private boolean finished = false;
    /**
     * Set by the first postResult call; later calls return early, so a too-long title and a
     * too-long desc together still queue only one deferred finish.
     */
    private boolean resultPosted = false;

    /**
     * Outcome of checkPicture: message names only the first check that failed and stays null when
     * valid.
     */
    private static class ImageCheckResult {

        boolean valid = false;
        String message = null;
    }

    /**
     * A null or empty path is reported valid. Otherwise the checks run in order (suffix,
     * existence, byte size, pixel count) and stop at the first failure. For example, "a.bmp" fails
     * on its suffix without touching the file system, and the size check only runs on a file
     * already known to exist.
     */
    private ImageCheckResult checkPicture(String picPath) {

        ImageCheckResult result = new ImageCheckResult();
        result.valid = true;

        if (!TextUtils.isEmpty(picPath)) {
            // 检查后缀
            if (!ShareUtils.hasImageSuffix(picPath)) {
                result.valid = false;
                result.message = "\u6587\u4ef6\u540d\u79f0\u4e0d\u5408\u6cd5\uff0c\u4ec5\u652f\u6301jpg\u3001png\u3001gif\u683c\u5f0f";
            } else if (!ShareUtils.fileExists(picPath)) {
                // 检查是否存在
                result.valid = false;
                result.message = "\u6587\u4ef6\u4e0d\u5b58\u5728";
            } else if (!ShareUtils.isFileSizeValid(picPath)) {
                // 检查长度
                result.valid = false;
                result.message = "\u6587\u4ef6\u957f\u5ea6\u4e0d\u5408\u6cd5\uff0c\u4e0d\u8981\u8d85\u8fc75M";
            } else if (!ShareUtils.isResolutionValid(picPath)) {
                // 检查尺寸
                result.valid = false;
                result.message = "\u5c3a\u5bf8\u4e0d\u5408\u6cd5\uff0c\u4e0d\u8981\u8d85\u8fc71280x720";
            }
        }

        return result;
    }

    private void share() {

        String linkUrl = null;
        String title = null;
        String desc = null;
        String picPath = null;
        String iconUrl = null;

        if (null != intent) {

            title = intent.getStringExtra("share_title");
            desc = intent.getStringExtra("share_desc");
            String sharePic = intent.getStringExtra("share_pic");
            String shareIcon = intent.getStringExtra("share_icon");
            String shareUrl = intent.getStringExtra("share_url");

            // 调用者自带分享参数处理
            // title检查
            if (!TextUtils.isEmpty(title)) {
                // A 513-character title toasts and queues a -1 result; 512 passes. Execution still
                // continues to setShareData, and the queued result finishes the activity later.
                if (title.length() > 512) {
                    showToast("\u5206\u4eabtitle\u957f\u5ea6\u4e0d\u5408\u6cd5");
                    postResult(-1);
                }
            }

            // desc检查
            if (!TextUtils.isEmpty(desc)) {
                if (desc.length() > 1024) {
                    showToast("\u5206\u4eabdesc\u957f\u5ea6\u4e0d\u5408\u6cd5");
                    postResult(-1);
                }
            }

            // 分享图片检查
            if (!TextUtils.isEmpty(sharePic)) {
                // 检查是不是有效的图片
                ImageCheckResult result = checkPicture(sharePic);
                // 若检查不通过，提示用户
                if (!result.valid) {
                    // A rejected picture is dropped: picPath stays null, so sharing goes on
                    // without it rather than failing.
                    showToast("\u6307\u5b9a\u7684\u5206\u4eab\u56fe\u7247" + result.message);
                } else {
                    picPath = sharePic;
                }
            }

            if (!TextUtils.isEmpty(shareIcon)) {
                // 检查是不是有效的图片
                ImageCheckResult result = checkPicture(shareIcon);
                // 若检查不通过，提示用户
                if (!result.valid) {
                    // The icon check only warns; unlike the picture, the icon path is passed on
                    // below whether or not it passed.
                    showToast("\u6307\u5b9a\u7684\u5206\u4eab\u56fe\u6807" + result.message);
                }
            }
            // 图标无论检查结果如何都会传入
            iconUrl = shareIcon;
            // 链接不做检查
            linkUrl = shareUrl;
        }

        String slot = intent.getStringExtra("share_slot");
        String extId = intent.getStringExtra("share_id");

        // 设置分享数据
        shareManager.setShareData(activity, linkUrl, title, desc, picPath,
                iconUrl, slot, extId);

        // ToastUtil.show is called directly here instead of through showToast. The label is shown
        // only when the state is enabled and the label is non-empty.
        StateHolder stateHolder = shareManager.getState(activity);
        // 仅在进入分享时给予提示
        if (stateHolder.enabled) {
            if (!TextUtils.isEmpty(stateHolder.label)) {
                ToastUtil.show(activity, stateHolder.label);
            }
        }
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must run on a thread that has
     * one. The post delays finishWithErrno until the current message is done. For example,
     * onCreateControl still reaches setContentView after calling postResult(-1).
     */
    private void postResult(final int errno) {

        // only the first failure is reported; the callback and finish run once
        if (resultPosted) {
            return;
        }
        resultPosted = true;
        Handler handler = new Handler();
        handler.post(new Runnable() {

            @Override
            public void run() {

                finishWithErrno(errno);
            }
        });
    }

    /**
     * Not guarded by resultPosted; the share listeners call it directly, once per action.
     */
    private void finishWithErrno(int errno) {

        String result = buildResultJson(errno);

        finishWithResult(result);
    }

    /**
     * A null result reaches the host's execCallback as null, which onCancel uses for "no
     * feedback". When the view exists, loading is hidden and the callback and finish wait for the
     * view's dismiss callback.
     */
    private void finishWithResult(final String result) {

        SupportLog.info("ShareLayer", "destroy on res: ", result);
        if (null == shareView) {
            ((ActivityControlHost) activity).execCallback(result);
            activity.finish();
        } else {


            shareView.hideLoading();
            shareView.dismiss(new ShareView.DismissCallback() {

                @Override
                public void onDismiss() {

                    ((ActivityControlHost) activity).execCallback(result);
                    activity.finish();
                }
            });
        }
    }

    /**
     * Maps errno to errmsg and shared: 1 gives "shared" and true, 0 gives "ok" and false, and
     * anything else gives "failed" and false. For example, -1 gives errno -1, the current
     * share_way, errmsg "failed" and shared false. Any exception makes it return null, which then
     * goes to the host as a null callback.
     */
    private String buildResultJson(int errno) {

        String result = null;
        try {
            JSONObject jobj = new JSONObject();
            jobj.put("errno", errno);
            jobj.put("share_way", shareManager.getShareWay());
            if (1 == errno) {
                jobj.put("errmsg", "shared");
                jobj.put("shared", true);
            } else if (0 == errno) {
                jobj.put("errmsg", "ok");
                jobj.put("shared", false);
            } else {
                jobj.put("errmsg", "failed");
                jobj.put("shared", false);
            }
            result = jobj.toString();
        } catch (Throwable e) {
            SupportLog.error("ShareLayer", "gen result error!", e);
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Goes through runOnUiThread so ShareManager listeners can call it from any thread.
     */
    private void showToast(final String msg) {

        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                ToastUtil.show(activity, msg, 1);
            }
        });
    }

    /**
     * Lifecycle control for the host activity. It is also the ShareView.ShareActions target,
     * because onCreateControl passes this control into the ShareView constructor.
     */
    private class ShareControl extends BaseActivityControl implements
            ShareView.ShareActions {

        public ShareControl(ActivityHost activityHost) {

            super(activityHost);
        }

        @Override
        public void shareToTimeline() {

            // Ignores taps once the layer is destroyed or the activity is finishing, so no second
            // share starts after a result.
            if (!finished && !activity.isFinishing()) {
                shareView.showLoading("\u5904\u7406\u4e2d\u2026\u2026");
                shareManager.trackClick("360sdk_social_share_click",
                        "weixin_timeline", "0", null);
                // 分享到朋友圈
                shareManager.shareToTimeline(activity,
                        new ShareManager.ShareListener() {
                            @Override
                            public void onResult(ShareEvent event) {
                                // Checked again because the activity can finish or be destroyed
                                // while the external share is in progress.
                                if (!finished && !activity.isFinishing()) {
                                    shareView.hideLoading();

                                    if (event == null) {
                                        finishWithErrno(-1);
                                    } else {
                                        if (!TextUtils.isEmpty(event.message)) {
                                            showToast(event.message);
                                        }
                                        // For timeline, friends and weibo, success reports 1
                                        // (shared) and any other outcome reports -1.
                                        finishWithErrno(event.isSuccess() ? 1 : -1);
                                    }
                                }
                            }
                        });
            }
        }

        @Override
        public void shareToFriends() {

            if (!finished && !activity.isFinishing()) {
                shareView.showLoading("\u5904\u7406\u4e2d\u2026\u2026");
                shareManager
                        .trackClick("360sdk_social_share_click",
                                "weixin_friends", "0",
                                null);
                // 分享给微信好友
                shareManager.shareToFriends(activity,
                        new ShareManager.ShareListener() {
                            @Override
                            public void onResult(ShareEvent event) {
                                if (!finished && !activity.isFinishing()) {
                                    shareView.hideLoading();

                                    if (event == null) {
                                        finishWithErrno(-1);
                                    } else {
                                        if (!TextUtils.isEmpty(event.message)) {
                                            showToast(event.message);
                                        }
                                        finishWithErrno(event.isSuccess() ? 1 : -1);
                                    }
                                }
                            }
                        });
            }
        }

        @Override
        public void shareToWeibo() {

            if (!finished && !activity.isFinishing()) {
                shareView.showLoading("\u5904\u7406\u4e2d\u2026\u2026");
                shareManager.trackClick("360sdk_social_share_click",
                        "sina_weibo", "0", null);
                // 分享到微博
                shareManager.shareToWeibo(activity,
                        new ShareManager.ShareListener() {
                            @Override
                            public void onResult(ShareEvent event) {

                                if (!finished && !activity.isFinishing()) {
                                    shareView.hideLoading();

                                    if (event == null) {
                                        finishWithErrno(-1);
                                    } else {
                                        if (!TextUtils.isEmpty(event.message)) {
                                            showToast(event.message);
                                        }
                                        finishWithErrno(event.isSuccess() ? 1 : -1);
                                    }
                                }
                            }
                        });
            }
        }

        @Override
        public void shareBySms() {

            if (!finished && !activity.isFinishing()) {
                shareView.showLoading("\u5904\u7406\u4e2d\u2026\u2026");
                shareManager.trackClick("360sdk_social_share_click",
                        "sms", "0", null);
                // 短信分享
                shareManager.shareBySms(activity,
                        new ShareManager.ShareListener() {
                            @Override
                            public void onResult(ShareEvent event) {

                                if (!finished && !activity.isFinishing()) {
                                    shareView.hideLoading();

                                    if (event == null) {
                                        finishWithErrno(-1);
                                    } else {
                                        if (!TextUtils.isEmpty(event.message)) {
                                            showToast(event.message);
                                        }
                                        // SMS does not report a confirmed share: a sent or unknown
                                        // outcome reports 0 ("ok", shared false), and only
                                        // cancellation reports -1.
                                        finishWithErrno(event.isCancelled() ? -1 : 0);
                                    }
                                }
                            }
                        });
            }
        }

        @Override
        public void copyToClipboard() {

            if (!finished && !activity.isFinishing()) {
                shareView.showLoading("\u5904\u7406\u4e2d\u2026\u2026");
                shareManager.trackClick("360sdk_social_share_click",
                        "clipboard", "0", null);
                // 复制到剪贴板
                shareManager.copyToClipboard(activity,
                        new ShareManager.ShareListener() {
                            @Override
                            public void onResult(ShareEvent event) {

                                if (!finished && !activity.isFinishing()) {
                                    shareView.hideLoading();

                                    if (event == null) {
                                        finishWithErrno(-1);
                                    } else {
                                        if (!TextUtils.isEmpty(event.message)) {
                                            showToast(event.message);
                                        }
                                        // Same mapping as SMS: anything but cancellation reports
                                        // 0.
                                        finishWithErrno(event.isCancelled() ? -1 : 0);
                                    }
                                }
                            }
                        });
            }
        }

        @Override
        public void onCancel() {

            // 不做任何反馈
            finishWithResult(null);
        }

        @Override
        public void onActivityResultControl(int requestCode, int resultCode,
                                            Intent data) {

            super.onActivityResultControl(requestCode, resultCode, data);
        }

        /**
         * Back always dismisses the view. The host is called back with null and finished only if
         * the view is not busy once the dismissal completes.
         */
        @Override
        public void onBackPressedControl() {

            shareView.dismiss(new ShareView.DismissCallback() {
                @Override
                public void onDismiss() {

                    if (!shareView.isBusy()) {
                        ((ActivityControlHost) activity).execCallback(null);
                        activity.finish();
                    }
                }
            });
        }

        /**
         * The window background is cleared unless the caller supplied "ui_background_pictrue". If
         * the view reports it is unavailable, a failure is queued but the content view is still
         * set; the deferred finishWithErrno then dismisses that view.
         */
        @Override
        public void onCreateControl(Bundle savedInstanceState) {

            super.onCreateControl(savedInstanceState);
            SupportLog.info("ShareLayer", "onCreateControl Entry");
            // 如果调用者没有指定背景，则去掉窗口背景
            if (!intent.hasExtra("ui_background_pictrue")) {
                activity.getWindow().setBackgroundDrawable(null);
            }

            shareView = new ShareView(activity, intent, shareManager,
                    this);
            if (!shareView.isAvailable()) {
                showToast("\u5206\u4eab\u7ec4\u4ef6\u6682\u4e0d\u53ef\u7528");
                postResult(-1);
            }

            activity.setContentView(shareView);
        }

        /**
         * Releases WeixinSharer's shared instance and sets finished, so any share listener that
         * fires afterwards does nothing.
         */
        @Override
        public void onDestroyControl() {

            super.onDestroyControl();

            // 释放特定实例
            WeixinSharer.release();

            finished = true;
        }

        @Override
        public void onPauseControl() {

            super.onPauseControl();
        }

        @Override
        public void onResumeControl() {

            super.onResumeControl();
            // Forwards every resume to shareManager.resume with the current activity.
            shareManager.resume(activity);
        }
    }

    /**
     * Order matters. requestWindowFeature must come before any setContentView, which happens later
     * in onCreateControl. shareManager must exist before share() and buildResultJson use it.
     * share() runs before the control is installed, which is why its failures go through the
     * deferred postResult. A failure in setActivityControl is only logged.
     */
    @Override
    public void run(ActivityHost host, Intent intent) {

        SupportLog.info("ShareLayer", "run Entry!");
        this.intent = intent;
        this.activity = (Activity) host;

        // 根据传入参数设定屏幕方向
        ActivityUtils.setScreenOrientation(intent.getExtras()
                .getBoolean("screen_orientation", true), activity);

        // 请求去掉标题
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 请求进度条
        activity.requestWindowFeature(Window.FEATURE_PROGRESS);

        shareManager = new ShareManager();

        // 分享操作
        share();

        try {
            ((ActivityControlHost) host)
                    .setActivityControl(new ShareControl(host));
        } catch (Throwable e) {
            SupportLog.error("ShareLayer", "", e);
        }
    }
}
