/*
 * Builds and runs the invite-friends screen. It holds a two-tab pager with a recommended-friends
 * view and a contacts view, a message layer over the tabs, a count bar below them, a share button
 * with a red dot in the title, and overlays for a one-time share guide and a progress indicator.
 * Both sub views report through the one shared subCallback, which drives the progress overlay, the
 * count bar and the message layer. When the screen is closed or backed out of, the summed invite
 * counts of both tabs go back to the host as a JSON string.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.invitefriend;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.common.view.ProgressView;
import com.qihoo.gamecenter.sdk.common.view.ViewPagerTabView;
import com.qihoo.gamecenter.sdk.login.plugin.util.AccessTokenStore;
import com.qihoo.gamecenter.sdk.login.plugin.util.NetworkChecker;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.FriendListViewFactory;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.controls.BaseControl;
import com.qihoo.gamecenter.sdk.social.plugin.resource.PluginHelper;
import com.qihoo.gamecenter.sdk.social.plugin.util.Dimens;
import com.qihoo.gamecenter.sdk.social.plugin.util.LogUtil;
import com.qihoo.gamecenter.sdk.social.plugin.util.PluginUtils;
import com.qihoo.gamecenter.sdk.social.plugin.util.PrefUtils;

import org.json.JSONObject;

public class InviteFriendsMultiTabControl extends BaseControl implements View.OnClickListener {
    private ViewPagerTabView tabView;
    private InviteRecommendFriendSubView recommendView;
    private InviteContactsFriendSubView contactsView;
    private View infoBar;
    private TextView countText;
    private View shareButton;
    /**
     * Only created when the stored guide flag is unset, and set back to null on dismissal, so
     * every use checks for null first.
     */
    private ShareGuideView guideView = null;
    private ImageView redDot;
    private boolean destroyed;
    /**
     * The not-logged-in layout, which is also the general message layer; showMessage writes into
     * its label and reveals it.
     */
    private View emptyView;
    /**
     * Created in createOverlayViews; subCallback checks it for null because the sub views hold the
     * callback from createContent onward.
     */
    private ProgressView progressView = null;
    private PluginHelper pluginHelper;
    /**
     * Looks the tab label up by a fixed view id. It colours the selected label orange and
     * unselected ones grey. Leaving a tab also hides the soft keyboard through that tab's content
     * window token, so a keyboard opened in one tab does not stay up over the other.
     */
    private ViewPagerTabView.OnTabChangeListener tabListener = new ViewPagerTabView.OnTabChangeListener() {
        public void onTabSelected(int index, ViewPagerTabView.Tab tabHolder) {
            if (tabHolder != null && tabHolder.tabView != null) {
                TextView label = (TextView) tabHolder.tabView.findViewById(10000060);
                if (label != null) {
                    label.setTextColor(Color.parseColor("#ff7e00"));
                }
            }
        }

        public void onTabUnselected(int index, ViewPagerTabView.Tab tabHolder) {
            if (tabHolder != null && tabHolder.tabView != null) {
                TextView label = (TextView) tabHolder.tabView.findViewById(10000060);
                if (label != null) {
                    label.setTextColor(0xFF666666);
                }
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(tabHolder.contentView.getWindowToken(), 0); //强制隐藏键盘
            }
        }
    };

    /**
     * pluginHelper must exist before any content is built, since createContent and
     * createShareButton use it for drawables and images.
     */
    public InviteFriendsMultiTabControl(ActivityHost host, Intent data) {
        super(host, data);
        pluginHelper = PluginHelper.getInstance(activity);
    }

    /**
     * A null or empty msg keeps the label's current text, initially the not-logged-in notice, but
     * still shows the layer; the count bar is hidden in both cases. This touches views, so callers
     * off the UI thread go through showEmptyMessage.
     */
    private void showMessage(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            TextView label = (TextView) emptyView.findViewById(10000020);
            if (label != null) {
                label.setText(msg);
            }
        }
        emptyView.setVisibility(View.VISIBLE);
        infoBar.setVisibility(View.GONE);
    }

    /**
     * Both sub views are created first, so the tab holders can wrap them and both share
     * subCallback. The tab frame stacks the pager, the message layer and the loading view in that
     * order, so each later child draws above the earlier ones.
     */
    private View createContent(Context c) {
        recommendView = new InviteRecommendFriendSubView(activity, intent);
        recommendView.setSubCallback(subCallback);
        contactsView = new InviteContactsFriendSubView(activity, intent);
        contactsView.setSubCallback(subCallback);
        infoBar = FriendListViewFactory.createCountBar(activity);
        countText = (TextView) infoBar.findViewById(10000064);
        // Stays hidden until updateInviteCount first reports numbers.
        infoBar.setVisibility(View.GONE);

        LinearLayout rootView = new LinearLayout(c);
        rootView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        rootView.setOrientation(LinearLayout.VERTICAL);
        rootView.setBackgroundColor(Color.WHITE);

        FrameLayout tabRootView = new FrameLayout(c);
        // Weight 1 lets the frame take all height left over after the count bar, which is added
        // below it later.
        tabRootView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        rootView.addView(tabRootView);

        tabView = new ViewPagerTabView(activity, 10000059, tabListener);
        tabView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        View recommendTabLabel = FriendListViewFactory.createTabLabel(activity, "推荐好友");
        View contactTabLabel = FriendListViewFactory.createTabLabel(activity, "通信录");
        ViewPagerTabView.Tab recommendTabHolder = new ViewPagerTabView.Tab(recommendTabLabel, recommendView);
        ViewPagerTabView.Tab contactsTabHolder = new ViewPagerTabView.Tab(contactTabLabel, contactsView);
        tabView.addTab(recommendTabHolder);
        tabView.addTab(contactsTabHolder);
        // buildTabs has to follow both addTab calls; the recommended tab is then selected as the
        // first visible one.
        tabView.buildTabs();
        tabView.setCurrentTab(0);
        tabRootView.addView(tabView);

        RelativeLayout noLoginLayout = new RelativeLayout(c);
        noLoginLayout.setId(10000019);
        noLoginLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        noLoginLayout.setBackgroundColor(Color.parseColor("#e5e5e5"));
        noLoginLayout.setVisibility(View.GONE);
        tabRootView.addView(noLoginLayout);
        TextView noLoginMsg = new TextView(c);
        noLoginMsg.setId(10000020);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        lp.topMargin = DisplayUtils.dipToPx(c, 136.6f);
        noLoginMsg.setLayoutParams(lp);
        noLoginMsg.setCompoundDrawablePadding(DisplayUtils.dipToPx(c, 20));
        pluginHelper.setCompoundDrawables(noLoginMsg, 0, 0x40000003, 0, 0);
        noLoginMsg.setGravity(Gravity.CENTER_HORIZONTAL);
        noLoginMsg.setText("您还没有登录，不能邀请好友");
        noLoginMsg.setTextColor(0xFF666666);
        noLoginMsg.setTextSize(1, Dimens.textSizeNormal);
        noLoginLayout.addView(noLoginMsg);
        // emptyView and noLoginLayout are the same view, so showMessage reuses this layout for
        // every message.
        emptyView = noLoginLayout;

        // Added last to the frame, so it covers both the pager and the message layer.
        View loadingView = FriendListViewFactory.createLoadingView(c);
        tabRootView.addView(loadingView);

        rootView.addView(infoBar);

        return rootView;
    }

    /**
     * Adds the invite counts of whichever sub views exist; for example 2 from contacts and 3 from
     * recommended give invite_count 5. If building the JSON throws, a fixed JSON without
     * invite_count is sent instead, so the host gets a callback either way. The cast requires the
     * hosting activity to be an ActivityControlHost.
     */
    private void notifyResult() {
        String ret = null;
        try {
            int inviteCount = 0;
            if (contactsView != null) {
                inviteCount += contactsView.getInviteCount();
            }
            if (recommendView != null) {
                inviteCount += recommendView.getInviteCount();
            }
            JSONObject json = new JSONObject();
            json.put("errno", 0);
            json.put("errmsg", "finish");
            json.put("invite_count", inviteCount);
            ret = json.toString();
        } catch (Throwable e) {
            LogUtil.error("Plugin.InviteFriendsMultiTabControl", "notifyResult error", e);
            e.printStackTrace();
            ret = "{\"errno\":0, \"errmsg\":\"finish\"}";
        }
        ((ActivityControlHost) activity).execCallback(ret);
    }

    /**
     * Builds a 26 dp square container with the button centred in it and a small red dot pinned to
     * its top right corner. The dot's visibility is keyed by the current qid, so each account sees
     * it until that account taps the button once.
     */
    private View createShareButton(Context c) {
        LinearLayout rootView = new LinearLayout(c);
        rootView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        rootView.setOrientation(LinearLayout.HORIZONTAL);
        rootView.setDuplicateParentStateEnabled(true);

        RelativeLayout redDotContainer = new RelativeLayout(c);
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(DisplayUtils.dipToPx(c, 26), DisplayUtils.dipToPx(c, 26));
        lp2.gravity = Gravity.CENTER_VERTICAL;
        lp2.rightMargin = DisplayUtils.dipToPx(c, 10);
        redDotContainer.setLayoutParams(lp2);
        redDotContainer.setDuplicateParentStateEnabled(true);
        redDotContainer.setClickable(true);
        rootView.addView(redDotContainer);

        Button btn = new Button(c);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(DisplayUtils.dipToPx(c, 26), DisplayUtils.dipToPx(c, 26));
        lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        btn.setLayoutParams(lp);
        pluginHelper.setBackgroundSelector(btn, 0x40000029, 0x40000028, 0);
        redDotContainer.addView(btn);
        shareButton = btn;
        // The control itself is the listener, and onClick tells this button apart by identity.
        shareButton.setOnClickListener(InviteFriendsMultiTabControl.this);

        redDot = new ImageView(c);
        RelativeLayout.LayoutParams reddotLayoutParams = new RelativeLayout.LayoutParams(DisplayUtils.dipToPx(c, 6.67f), DisplayUtils.dipToPx(c, 6.67f));
        reddotLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        reddotLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        redDot.setLayoutParams(reddotLayoutParams);
        redDot.setScaleType(ImageView.ScaleType.FIT_XY);
        pluginHelper.setImage(redDot, 0x4000000B);
        redDotContainer.addView(redDot);

        // the red dot disappears once the user has opened the settings
        if (PrefUtils.getBoolean(activity, "invite_title_setting_clicked_" + AccessTokenStore.getQid())) {
            redDot.setVisibility(View.GONE);
        }

        return rootView;
    }

    /**
     * Only the share button is handled. The dot is hidden and the per-account flag saved before
     * the SDK activity starts, so the dot stays gone even if that activity never reports back. The
     * new intent copies this screen's orientation extra (true when absent), passes function code
     * 529 as is, and marks the call as coming from inside the SDK. The result string is handed to
     * contactsView.refreshIfSettingChanged.
     */
    @Override
    public void onClick(View v) {
        if (shareButton == v) {
            redDot.setVisibility(View.GONE);
            PrefUtils.putBoolean(activity, "invite_title_setting_clicked_" + AccessTokenStore.getQid(), true);

            Intent intent = new Intent();
            intent.putExtra("screen_orientation", super.intent.getBooleanExtra("screen_orientation", true));
            intent.putExtra("function_code", 529);
            intent.putExtra("is_in_sdk_call", true);
            NetworkChecker.startSdkActivity(activity, intent, new IDispatcherCallback() {
                @Override
                public void onFinished(String data) {
                    if (contactsView != null) {
                        contactsView.refreshIfSettingChanged(data);
                    }
                }
            });
        }
    }

    /**
     * Runs only while the guide overlay exists and the recommend tab's share view has a first-item
     * rectangle. The rectangle keeps its size, but its position is replaced by the share view's
     * screen position minus the root's, which makes it relative to the root. For example, a share
     * view at (40, 300) with the root at (0, 75) places the guide at (40, 225).
     */
    private void showShareGuide() {
        if (guideView != null && recommendView != null) {
            ShareSubView shareView = recommendView.getShareView();
            if (shareView != null && shareView.getFirstItemRect() != null) {
                Rect itemRect = shareView.getFirstItemRect();
                int[] viewPos = new int[2];
                shareView.getLocationOnScreen(viewPos);
                int[] rootPos = new int[2];
                getRootLocationOnScreen(rootPos);
                viewPos[0] -= rootPos[0];
                viewPos[1] -= rootPos[1];
                int w = itemRect.width();
                int h = itemRect.height();
                itemRect.left = viewPos[0];
                itemRect.right = itemRect.left + w;
                itemRect.top = viewPos[1];
                itemRect.bottom = itemRect.top + h;
                if (itemRect != null) {
                    guideView.showAt(itemRect, getContentRoot());
                    // This key has no qid in it, so once the guide has been shown it is skipped
                    // for every account.
                    PrefUtils.putBoolean(activity, "invite_rcmd_share_guide_showed", true);
                }
            }
        }
    }

    @Override
    protected void bindViews() {
    }

    @Override
    protected View createContentView(Context c) {
        return createContent(c);
    }

    @Override
    protected View[] createHeaderViews(Context c) {
        return null;
    }

    /**
     * The guide is built only when the stored flag is unset, so the first slot of the returned
     * array can be null. The progress overlay covers the whole area with a translucent dark
     * background and starts hidden; subCallback shows and hides it.
     */
    @Override
    protected View[] createOverlayViews(Context c) {
        boolean guideShown = PrefUtils.getBoolean(c, "invite_rcmd_share_guide_showed");
        if (!guideShown) {
            guideView = new ShareGuideView(c);
            guideView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing the field after dismissal keeps onDestroyControl and showShareGuide
                    // from using the dismissed view.
                    if (guideView != null) {
                        guideView.dismiss();
                        guideView = null;
                    }
                }
            });
        }
        progressView = new ProgressView(c);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        progressView.setLayoutParams(lp);
        progressView.setBackgroundColor(Color.argb(80, 40, 40, 40));
        progressView.setViewTips("处理中……");
        progressView.setVisibility(View.GONE);
        return new View[]{guideView, progressView};
    }

    /**
     * The window is set up before the base class builds the screen. recommendView and contactsView
     * are assigned only in createContent, which is reached through createContentView, so both must
     * already exist when the load calls at the end run.
     */
    @Override
    public void onCreateControl(Bundle savedInstanceState) {
        PluginUtils.setupWindow(activity.getWindow());
        super.onCreateControl(savedInstanceState);
        setTitle("邀请好友");
        setTitleRightView(createShareButton(activity));

        recommendView.loadData(false);
        contactsView.reloadFriends(true);
    }

    /**
     * Shared by both sub views. The count and message methods post their work to the UI thread,
     * while the progress methods act on the overlay directly.
     */
    private InviteSubCallback subCallback = new InviteSubCallback() {
        @Override
        public void showLoading(String tips) {
            if (progressView != null) {
                // An empty tip falls back to the default processing text, so a tip from an earlier
                // call is never left showing.
                if (!TextUtils.isEmpty(tips)) {
                    progressView.setViewTips(tips);
                } else {
                    progressView.setViewTips("处理中……");
                }
                progressView.show();
            }
        }

        @Override
        public void hideLoading() {
            if (progressView != null) {
                progressView.hide();
            }
        }

        @Override
        public void updateInviteCount(final int currentTotal, final int limit) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String content = String.format("您拥有Nimbus平台好友：<font color=\"#ff7e00\">%s</font>个（上限<font color=\"#ff7e00\">%s</font>）",
                            String.valueOf(currentTotal), String.valueOf(limit));
                    countText.setText(Html.fromHtml(content));
                    countText.setEms(15);
                    countText.setSingleLine();
                    countText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    countText.setSelected(true);
                    countText.setFocusable(true);
                    countText.setMarqueeRepeatLimit(1);
                    infoBar.setVisibility(View.VISIBLE);
                }
            });
        }

        @Override
        public void showEmptyMessage(final String msg) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showMessage(msg);
                }
            });

        }
    };

    /**
     * Both sub views are released and a still-open guide is dismissed. The null checks cover
     * teardown before content creation.
     */
    @Override
    public void onDestroyControl() {
        super.onDestroyControl();
        destroyed = true;

        if (contactsView != null) {
            contactsView.release();
        }

        if (recommendView != null) {
            recommendView.release();
        }


        if (guideView != null) {
            guideView.dismiss();
            guideView = null;
        }
    }

    /**
     * Hands the activity to recommendView on every resume, including the first.
     */
    @Override
    public void onResumeControl() {
        super.onResumeControl();

        if (recommendView != null) {
            recommendView.attachShareContext(activity);
        }
    }

    @Override
    public void onStartControl() {
        super.onStartControl();
    }

    /**
     * The result is sent before the base class closes the screen, so the host always receives the
     * counts on close.
     */
    @Override
    protected void onClose() {
        notifyResult();
        super.onClose();
    }


    /**
     * Back is ignored while the progress overlay is on screen. Otherwise the counts are reported
     * first and then the base back handling runs.
     */
    @Override
    public void onBackPressedControl() {
        if (!progressView.isShown()) {
            notifyResult();
            super.onBackPressedControl();
        }
    }

    /**
     * An instance flag, separate from the stored preference and from the local of the same name in
     * createOverlayViews. It allows one showShareGuide attempt per control, even when that attempt
     * shows nothing.
     */
    boolean guideShown = false;

    @Override
    public void onWindowFocusChangedControl(boolean hasFocus) {
        super.onWindowFocusChangedControl(hasFocus);

        // the guide needs laid-out views, so it is shown on the first focus change
        if (!guideShown) {
            guideShown = true;
            showShareGuide();
        }
    }
}
