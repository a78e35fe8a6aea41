/*
 * Builds a full-screen dim overlay with a white panel docked at the bottom and a hidden progress
 * view above it. The panel holds a button for each allowed channel, followed by a cancel button.
 * Taps are handed to the ShareActions the caller supplies, and a count of added channels tells
 * isAvailable whether anything can be offered. The caller shows and hides the progress view around
 * a share and reads isBusy meanwhile. dismiss hides the panel and notifies the caller on a later
 * pass of the view's message queue.
 */
package com.qihoo.gamecenter.sdk.support.share3rd;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.common.view.ProgressView;
import com.qihoo.gamecenter.sdk.support.share3rd.sharing.ShareManager;

/**
 * The share panel: one button per channel that the manager offers and the caller's extra
 * share_btn_flg (ProtocolKeys.ShareButtonFlg bits, all by default) allows, and a cancel button.
 * A tap outside the panel cancels too.
 */
public class ShareView extends FrameLayout {

    /**
     * Each channel button calls its own method here. The cancel button and taps on the dim area
     * both call onCancel.
     */
    public interface ShareActions {
        void shareToTimeline();

        void shareToFriends();

        void shareToWeibo();

        void shareBySms();

        void copyToClipboard();

        void onCancel();
    }

    /**
     * Called after dismiss has hidden the panel, not during the dismiss call itself.
     */
    public interface DismissCallback {
        void onDismiss();
    }

    private final LinearLayout panel;
    private final ProgressView progressView;
    /**
     * Counts the channel buttons added so far; isAvailable reads it.
     */
    private int channels = 0;

    public ShareView(Activity activity, Intent intent, ShareManager manager, final ShareActions actions) {
        super(activity);
        setBackgroundColor(0x80000000);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                actions.onCancel();
            }
        });
        panel = new LinearLayout(activity);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.WHITE);
        // Because the panel is clickable it takes its own taps, so only taps on the dim area
        // around it reach the overlay's cancel listener.
        panel.setClickable(true);
        int pad = DisplayUtils.dipToPx(activity, 10);
        panel.setPadding(pad, pad, pad, pad);
        addView(panel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        // Without the extra, every bit is set. For example, 0x03 allows only the two Weixin
        // buttons, and each still has to pass the manager's availability check.
        int flags = intent.getIntExtra("share_btn_flg", 0xff);
        if ((flags & 0x01) != 0 && manager.isWeixinTimelineAvailable(activity)) {
            addChannel("微信朋友圈", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    actions.shareToTimeline();
                }
            });
        }
        if ((flags & 0x02) != 0 && manager.isWeixinFriendsAvailable(activity)) {
            addChannel("微信好友", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    actions.shareToFriends();
                }
            });
        }
        if ((flags & 0x04) != 0 && manager.isWeiboAvailable(activity)) {
            addChannel("新浪微博", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    actions.shareToWeibo();
                }
            });
        }
        if ((flags & 0x08) != 0 && manager.isSmsAvailable(activity)) {
            addChannel("短信", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    actions.shareBySms();
                }
            });
        }
        if ((flags & 0x10) != 0 && manager.isCopyAvailable(activity)) {
            addChannel("复制", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    actions.copyToClipboard();
                }
            });
        }
        Button cancel = new Button(activity);
        cancel.setText("取消");
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                actions.onCancel();
            }
        });
        panel.addView(cancel);

        progressView = new ProgressView(activity);
        // Starts hidden. It is added after the panel, so when shown it lies on top of the panel.
        progressView.hide();
        addView(progressView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private void addChannel(String label, OnClickListener listener) {
        Button button = new Button(getContext());
        button.setText(label);
        button.setOnClickListener(listener);
        // The index equals the number of buttons already in the panel, so buttons keep the order
        // in which they are added, and cancel, added last, stays at the bottom.
        panel.addView(button, channels++);
    }

    /**
     * False means no channel passed both its flag bit and the manager's check, leaving only the
     * cancel button.
     */
    public boolean isAvailable() {
        return channels > 0;
    }

    public void showLoading(String message) {
        progressView.setViewTips(message);
        progressView.show();
    }

    public void hideLoading() {
        progressView.hide();
    }

    /**
     * The view is busy exactly while the progress view is visible, that is, between showLoading
     * and hideLoading.
     */
    public boolean isBusy() {
        return progressView.getVisibility() == VISIBLE;
    }

    public void dismiss(final DismissCallback callback) {
        panel.setVisibility(GONE);
        // The callback is posted rather than called at once, so it runs after the current event,
        // such as the click that led to the dismissal, has finished.
        post(new Runnable() {
            @Override
            public void run() {
                callback.onDismiss();
            }
        });
    }
}
