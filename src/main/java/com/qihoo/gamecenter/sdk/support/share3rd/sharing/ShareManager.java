/*
 * Holds one share's data, set through setShareData, and the name of the last channel used, and
 * turns a channel choice into a ShareEvent for the caller's listener. The Weibo, SMS and clipboard
 * channels report before returning. A Weixin share keeps its listener in a static slot that the
 * shared Weixin listener empties and answers, so a newer Weixin share displaces an older one still
 * waiting. ShareView uses the availability checks to decide which buttons to show.
 */
package com.qihoo.gamecenter.sdk.support.share3rd.sharing;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.support.share3rd.ClipboardUtils;
import com.qihoo.gamecenter.sdk.support.share3rd.ShareSwitchFetcher;
import com.qihoo.gamecenter.sdk.support.share3rd.ShareUtils;
import com.qihoo.gamecenter.sdk.support.share3rd.WeixinSharer;
import com.qihoo.gamecenter.sdk.support.utils.ActivityUtils;
import com.qihoo.stat.QHStatDo;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

import java.util.Collections;

/**
 * Sends the share data to one channel: Weixin timeline or friends (WeixinSharer), Sina Weibo and
 * SMS (their apps, by Intent) or the clipboard. A channel is offered when the server's switch for
 * it is on (ShareSwitchFetcher) and the phone can serve it. Weixin answers later: the answer comes
 * back through function code 2070 (ShareLauncher3rd) and reaches the listener of the last share.
 */
public class ShareManager {

    public interface ShareListener {
        void onResult(ShareEvent event);
    }

    private static final String WEIBO_PACKAGE = "com.sina.weibo";

    /**
     * Static, so every manager shares it, and only one Weixin share can wait for an answer at a
     * time.
     */
    private static ShareListener pendingWeixin = null;

    private static final WeixinSharer.ShareListener WEIXIN_LISTENER = new WeixinSharer.ShareListener() {
        @Override
        public void onResponse(BaseResp resp) {
            ShareListener listener = pendingWeixin;
            pendingWeixin = null;
            if (listener != null) {
                // errCode 0 maps to success, -2 to cancelled and anything else to failed. The slot
                // is emptied before answering, so a repeated answer reaches no one.
                int state = resp.errCode == 0 ? ShareEvent.SUCCESS : resp.errCode == -2 ? ShareEvent.CANCELLED
                        : ShareEvent.FAILED;
                listener.onResult(new ShareEvent(state, resp.errStr));
            }
        }

        // Requests coming from Weixin are ignored.
        @Override
        public void onRequest(BaseReq req) {
        }
    };

    private String link;
    private String title;
    private String desc;
    private String picPath;
    private String iconPath;
    private String slot;
    /**
     * The channel of the last share started, empty until then. It is set before each send, so it
     * is set even when the send fails.
     */
    private String shareWay = "";

    /**
     * Only obtains the Weixin sharer through weixin(); the result is not kept.
     */
    public void init(Context context) {
        weixin(context);
    }

    public void setShareData(Context context, String link, String title, String desc, String picPath,
            String iconPath, String slot, String shareId) {
        this.link = link;
        // An empty title becomes the app's name, and an empty description becomes the default
        // share text.
        this.title = TextUtils.isEmpty(title) ? ShareUtils.getPlainAppName(context) : title;
        this.desc = TextUtils.isEmpty(desc) ? ShareUtils.getShareText(context) : desc;
        this.picPath = picPath;
        this.iconPath = iconPath;
        this.slot = slot;
    }

    /** The tip text the server gives for this share's slot; enabled when there is one. */
    public StateHolder getState(Context context) {
        // The holder keeps its defaults unless the server gives a tip text for slot.
        StateHolder holder = new StateHolder();
        String tip = ShareSwitchFetcher.getShareTipText(context, slot);
        if (!TextUtils.isEmpty(tip)) {
            holder.enabled = true;
            holder.label = tip;
        }
        return holder;
    }

    public void trackClick(String event, String way, String value, Object extra) {
        QHStatDo.event(event, Collections.singletonMap("share_way", way));
    }

    public String getShareWay() {
        return shareWay;
    }

    /**
     * Runs the same preparation as init.
     */
    public void resume(Context context) {
        init(context);
    }

    public boolean isWeixinTimelineAvailable(Context context) {
        // All three conditions must hold: the server switch, the game's WXEntryActivity, and the
        // sharer reporting that timeline shares are possible.
        return ShareSwitchFetcher.isWeixinTimelineEnabled(context) && WeixinSharer.isWXEntryActivityReady(context)
                && weixin(context).isTimelineShareable();
    }

    public boolean isWeixinFriendsAvailable(Context context) {
        return ShareSwitchFetcher.isWeixinFriendsEnabled(context) && WeixinSharer.isWXEntryActivityReady(context)
                && weixin(context).isWeixinShareable();
    }

    public boolean isWeiboAvailable(Context context) {
        return ShareSwitchFetcher.isSinaWeiboEnabled(context) && ActivityUtils.isInstalled(context, WEIBO_PACKAGE);
    }

    public boolean isSmsAvailable(Context context) {
        // The channel is offered only when some app on the phone handles an smsto: Intent;
        // otherwise resolveActivity returns null.
        return ShareSwitchFetcher.isSmsEnabled(context)
                && smsIntent().resolveActivity(context.getPackageManager()) != null;
    }

    public boolean isCopyAvailable(Context context) {
        return ShareSwitchFetcher.isCopyEnabled(context);
    }

    public void shareToTimeline(Context context, ShareListener listener) {
        shareToWeixin(context, true, listener);
    }

    public void shareToFriends(Context context, ShareListener listener) {
        shareToWeixin(context, false, listener);
    }

    public void shareToWeibo(Context context, ShareListener listener) {
        shareWay = "sina_weibo";
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(WEIBO_PACKAGE);
        intent.putExtra(Intent.EXTRA_TEXT, getText());
        if (TextUtils.isEmpty(picPath)) {
            intent.setType("text/plain");
        } else {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + picPath));
        }
        // Success means only that the Weibo activity started; whether anything was posted is not
        // known here.
        listener.onResult(new ShareEvent(start(context, intent) ? ShareEvent.SUCCESS : ShareEvent.FAILED, null));
    }

    public void shareBySms(Context context, ShareListener listener) {
        shareWay = "sms";
        Intent intent = smsIntent();
        intent.putExtra("sms_body", getText());
        listener.onResult(new ShareEvent(start(context, intent) ? ShareEvent.SUCCESS : ShareEvent.FAILED, null));
    }

    public void copyToClipboard(Context context, ShareListener listener) {
        shareWay = "clipboard";
        boolean copied = ClipboardUtils.copyText(context, getText());
        listener.onResult(new ShareEvent(copied ? ShareEvent.SUCCESS : ShareEvent.FAILED, copied ? "复制成功！" : "复制失败！"));
    }

    private void shareToWeixin(Context context, boolean timeline, ShareListener listener) {
        shareWay = timeline ? "weixin_timeline" : "weixin_friends";
        // The listener is stored before the send, so the answer can find it.
        pendingWeixin = listener;
        // The picture is used as Weixin's thumbnail when there is one; otherwise the icon is used.
        String thumb = TextUtils.isEmpty(picPath) ? iconPath : picPath;
        WeixinSharer sharer = weixin(context);
        boolean sent = timeline ? sharer.shareToTimeline(link, title, desc, thumb)
                : sharer.shareToSession(link, title, desc, thumb);
        // A refused send will get no answer, so the slot is emptied and the listener hears failure
        // straight away.
        if (!sent) {
            pendingWeixin = null;
            listener.onResult(new ShareEvent(ShareEvent.FAILED, null));
        }
    }

    private WeixinSharer weixin(Context context) {
        // Uses the application context, the app id from the server switches and the single static
        // listener, so every manager routes answers the same way.
        return WeixinSharer.getOrCreate(context.getApplicationContext(), ShareSwitchFetcher.getWeixinAppId(context),
                WEIXIN_LISTENER);
    }

    private String getText() {
        // For example, title "Game", desc "Join me" and link L give "Game Join me L". With no
        // link, the text ends after the description.
        return TextUtils.isEmpty(link) ? title + " " + desc : title + " " + desc + " " + link;
    }

    private static Intent smsIntent() {
        // An smsto: Uri with no number opens the SMS app with the recipient left empty.
        return new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
    }

    private static boolean start(Context context, Intent intent) {
        try {
            // NEW_TASK is needed when the context is not an activity, for example the application
            // context that WeiboShareLauncher may pass in.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
