/*
 * Shows a paged list of recommended friends under a share header and lets the user invite each
 * one. loadData sends a request for 15 users at the current offset. The result is posted to
 * handler, parsed into recommendFriends by parseRecommendResult, and applied to the adapter and
 * state view by onLoadFinished. The scroll listener and the footer retry button both go through
 * loadNextPage. The loading, offset and endReached fields are shared by all these paths, and
 * handler message 1 removes the footer once the server reports the end.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.invitefriend;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.qihoo.gamecenter.sdk.social.plugin.ActionDispatcher;
import com.qihoo.gamecenter.sdk.social.plugin.PluginStrings;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.common.utils.NetworkUtils;
import com.qihoo.gamecenter.sdk.social.plugin.util.PluginLogger;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.FriendListViewFactory;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.InviteRecordManager;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.widget.AutoLoadScrollListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class InviteRecommendFriendSubView extends LinearLayout implements View.OnClickListener {
    /**
     * Set when end_state is 1 or absent. It stops further page loads and makes updateFooter remove
     * the footer instead of showing it. Only a full reload through loadData(false) clears it.
     */
    private boolean endReached;
    private Activity activity;
    private Intent intent;

    private InviteSubCallback subCallback;

    /**
     * The same instance is handed to the adapter, so an invite recorded here shows in the rows
     * after the next notify.
     */
    private InviteRecordManager inviteRecord = new InviteRecordManager();

    private InviteFriendsAdapter adapter;

    /**
     * Holds InviteFriendInfo items. After the first successful load the adapter keeps this same
     * list, so appended pages show up on notify alone.
     */
    private ArrayList recommendFriends = new ArrayList();
    /**
     * Server offset for the next request. Zero means no page has arrived yet, and loadNextPage
     * will not continue from zero.
     */
    private int offset = 0;
    private ListView listView;
    private View footerView;
    /**
     * True from the moment a request is sent until onLoadFinished runs. loadData and loadNextPage
     * both refuse to start while it is set, so requests never overlap.
     */
    private boolean loading;
    /**
     * Counts invites actually dispatched; an invite skipped for lack of network is not counted.
     * Read through getInviteCount.
     */
    private int inviteCount = 0;
    private ShareSubView shareView;


    public InviteRecommendFriendSubView(Activity activity, Intent intent) {
        super(activity);
        this.activity = activity;
        this.intent = intent;
        this.initView(activity);
    }

    /**
     * Builds the extras for action 517. qid identifies the invitee, from is fixed to recomm, and
     * screen_orientation is copied from the hosting intent.
     */
    private Intent buildInviteIntent(String qid, boolean screenOrientation) {
        Intent inviteIntent = new Intent();
        inviteIntent.putExtra("function_code", 517);
        inviteIntent.putExtra("qid", qid);
        inviteIntent.putExtra("screen_orientation", screenOrientation);
        inviteIntent.putExtra("from", "recomm");
        inviteIntent.putExtra("is_in_sdk_call", true);
        return inviteIntent;
    }

    /**
     * Without a network this only logs. Otherwise it dispatches the invite, counts it, records it
     * in inviteRecord (which the adapter also holds) and redraws the list.
     */
    private void inviteFriend(InviteFriendInfo friendInfo) {
        PluginLogger.log("Plugin.InviteRecommendFriendSubView", "doInviteFriend qid = ", friendInfo.userId);
        if(!DisplayUtils.checkNetwork(this.mContext, PluginStrings.getString(PluginStrings.ResourceKey.network_not_connected), null)) {
            PluginLogger.log("Plugin.InviteRecommendFriendSubView", new Object[]{"net work inavailable return"});
        } else {
            boolean screenOrientation = this.intent.getBooleanExtra("screen_orientation", false);
            Intent inviteIntent = this.buildInviteIntent(friendInfo.userId, screenOrientation);
            ActionDispatcher dispatcher = new ActionDispatcher();
            dispatcher.dispatch(this.activity, 517, inviteIntent, null);
            ++this.inviteCount;
            this.inviteRecord.recordInvite(this.activity.getPackageName(), friendInfo.userId, null, null);
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Once endReached is set, every call only asks handler to remove the footer, whatever show is.
     * Otherwise showing re-adds the footer if needed and picks either its loading view or its
     * retry view from showLoading. Hiding removes it and also pulls it up by 62dp of negative
     * padding.
     */
    private void updateFooter(boolean show, boolean showLoading) {
        if(this.footerView != null && this.listView != null) {
            if(this.endReached && this.handler != null) {
                this.handler.sendEmptyMessage(1);
            } else if(show) {
                if(this.listView.getFooterViewsCount() <= 0) {
                    this.listView.addFooterView(this.footerView);
                }

                this.footerView.setVisibility(View.VISIBLE);
                View loadingView = this.footerView.findViewById(10000030);
                View retryView = this.footerView.findViewById(10000033);
                loadingView.setVisibility(showLoading?View.VISIBLE:View.GONE);
                retryView.setVisibility(showLoading?View.GONE:View.VISIBLE);
                this.footerView.setPadding(0, 0, 0, 0);
            } else {
                // The parent check skips removal when the footer is not attached to the list.
                if(this.listView.getFooterViewsCount() > 0 && this.footerView.getParent() != null) {
                    this.listView.removeFooterView(this.footerView);
                }

                this.footerView.setPadding(0, -DisplayUtils.dipToPx(this.getContext(), 62.0F), 0, 0);
                this.footerView.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Runs on the UI thread right before onLoadFinished; the UI work that it posts to handler runs
     * after onLoadFinished. Returns true only for
     * errno 0 with well-formed data. A missing field or bad JSON returns false, but users added
     * before the failure stay in recommendFriends.
     */
    private boolean parseRecommendResult(JSONObject result) {
        try {
            PluginLogger.log("Plugin.InviteRecommendFriendSubView", "loadDataFromServerRet, res = ", result);
            // A missing errno defaults to -1, so it counts as a failure.
            int errno = result.optInt("errno", -1);
            if(0 == errno) {
                JSONObject data = result.getJSONObject("data");
                JSONArray users = data.getJSONArray("recommusers");
                int userCount = users.length();
                int fetchedCount = data.optInt("fetched_user_count", 0);
                // The offset advances by the larger of the two counts. For example,
                // fetched_user_count 20 with 12 users returned moves the offset by 20; without
                // that field it moves by 12.
                this.offset += Math.max(fetchedCount, userCount);

                for(int index = 0; index < userCount; ++index) {
                    JSONObject user = users.getJSONObject(index);
                    InviteFriendInfo friendInfo = new InviteFriendInfo();
                    friendInfo.userId = user.getString("qid");
                    friendInfo.avatar = user.getString("avatar");
                    friendInfo.nickName = user.getString("nick");
                    friendInfo.phone = user.getString("phone");
                    friendInfo.description = user.getString("desc");
                    this.recommendFriends.add(friendInfo);
                }

                // A missing end_state defaults to 1, so a response without it ends paging.
                if(1 == data.optInt("end_state", 1)) {
                    this.endReached = true;
                    this.handler.sendEmptyMessage(1);
                }

                // Keep loading while the page is not yet filled and more data is available
                if((this.recommendFriends.size() < 15 || userCount <= 0) && !this.endReached) {
                    // loading is still true from loadData at this point. onLoadFinished resets it
                    // before this runs loadNextPage, which refuses to run while loading is true.
                    this.handler.post(new Runnable() {
                        public void run() {
                            InviteRecommendFriendSubView.this.loading = false;
                            InviteRecommendFriendSubView.this.loadNextPage();
                        }
                    });
                }

                if(this.subCallback != null) {
                    // The counts are read here on the UI thread; only the callback call is
                    // deferred.
                    final int friendNum = data.optInt("friendnum", 0);
                    final int maxFriendNum = data.optInt("maxfriendnum", 0);
                    this.handler.post(new Runnable() {
                        public void run() {
                            InviteRecommendFriendSubView.this.subCallback.updateInviteCount(friendNum, maxFriendNum);
                        }
                    });
                }

                return true;
            }

            // On 4001 a login-expired message goes to the callback. The method still returns
            // false, so onLoadFinished also shows the error state.
            if(4001 == errno && this.subCallback != null) {
                this.subCallback.showEmptyMessage("您的登录已经过期，请重新登录游戏。");
            }
        } catch (Exception e) {
            ;
        }

        return false;
    }

    /**
     * The layout must be added before initViews, because setupListView looks up the list by id
     * inside it.
     */
    private void initView(Context context) {
        this.setOrientation(VERTICAL);
        View layout = FriendListViewFactory.createLayout(context);
        this.addView(layout);
        this.initViews();
    }

    /**
     * Clears loading first, so a page that parsing posted may start afterwards. On success with no
     * items it shows the empty state. On the first page it switches the adapter out of loading
     * mode with a full invalidate. Later pages only notify a change. On failure it shows the error
     * state.
     */
    private void onLoadFinished(boolean success) {
        this.loading = false;
        if(success) {
            if(this.recommendFriends.size() <= 0) {
                this.showEmpty();
            } else {
                if(this.adapter.isLoading()) {
                    this.adapter.setLoading(false);
                    this.adapter.notifyDataSetInvalidated();
                } else {
                    this.adapter.notifyDataSetChanged();
                }

                // This is a reference comparison, so it is true only on the first successful load;
                // after that the adapter already holds recommendFriends.
                if(this.adapter.getItems() != this.recommendFriends) {
                    this.adapter.setItems(this.recommendFriends);
                }
            }
        } else {
            this.showLoadError();
        }

    }

    private void initViews() {
        this.setupListView();
        this.initDefaults();
    }

    /**
     * The adapter starts in loading mode so its state view shows before any data arrives. The
     * footer and the share header are added before setAdapter, which ListView needs on older
     * platform versions.
     */
    private void setupListView() {
        this.listView = (ListView)this.findViewById(10000055);
        this.adapter = new InviteFriendsAdapter(this.activity, this.listView, 100, false);
        this.adapter.setInviteRecord(this.inviteRecord);
        this.adapter.setClickListener(this);
        this.adapter.setLoading(true);
        // Retry from the state view reloads from scratch, but only when the network check passes.
        this.adapter.getStateView().setCallback(new InviteRcmdFriendsDataLoadingStateView.LoadingStateCallback() {
            public void onRetry() {
                if(DisplayUtils.checkNetwork(InviteRecommendFriendSubView.this.getContext(), PluginStrings.getString(PluginStrings.ResourceKey.network_not_connected), null)) {
                    InviteRecommendFriendSubView.this.loadData(false);
                }

            }
        });
        this.adapter.notifyDataSetInvalidated();
        // endReached is checked here, and loadNextPage then checks loading and offset, so
        // scrolling to the bottom never stacks requests.
        this.listView.setOnScrollListener(new AutoLoadScrollListener(this.adapter) {
            protected void onLoadMore() {
                if(!InviteRecommendFriendSubView.this.endReached) {
                    InviteRecommendFriendSubView.this.loadNextPage();
                }

            }
        });
        this.setupFooter();
        // The share header is built from the share_slot and share_id extras. Its loading callbacks
        // are forwarded to subCallback only when one is set.
        shareView = new ShareSubView(getContext(), intent.getStringExtra("share_slot"), intent.getStringExtra("share_id"));
        shareView.setCallback(new ShareSubView.ShareCallback() {
            @Override
            public void showLoading(String msg) {
                if (subCallback != null) {
                    subCallback.showLoading(msg);
                }
            }

            @Override
            public void hideLoading() {
                if (subCallback != null) {
                    subCallback.hideLoading();
                }
            }
        });
        this.listView.addHeaderView(shareView);
        this.listView.setAdapter(this.adapter);
    }

    private void setupFooter() {
        this.footerView = FriendListViewFactory.createFooter(this.activity);
        this.listView.addFooterView(this.footerView);
        View retryButton = this.footerView.findViewById(10000034);
        // The retry button shows the loading footer at once, then starts the next page 500 ms
        // later.
        retryButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                InviteRecommendFriendSubView.this.updateFooter(true, true);
                view.postDelayed(new Runnable() {
                    public void run() {
                        InviteRecommendFriendSubView.this.loadNextPage();
                    }
                }, 500L);
            }
        });
        // The footer starts hidden until a page load shows it.
        this.updateFooter(false, false);
    }

    private void removeFooter() {
        if(this.footerView != null && this.listView != null) {
            this.listView.removeFooterView(this.footerView);
        }

    }

    /**
     * An offset above zero means the first page has arrived, so the first page is loaded only
     * through loadData.
     */
    private void loadNextPage() {
        if(!this.loading && this.offset > 0) {
            this.updateFooter(true, true);
            this.loadData(true);
        }

    }

    private void initDefaults() {
    }

    public ShareSubView getShareView() {
        return this.shareView;
    }

    /**
     * Passes the context to the share header's share manager; nothing happens when there is no
     * share header.
     */
    public void attachShareContext(Context context) {
        if(this.shareView != null) {
            this.shareView.initShareManager(context);
        }

    }

    /**
     * Ignored while a load is running. Without a network it shows the error state and sends
     * nothing. With append false it clears the list, resets offset and endReached, scrolls to the
     * top, re-adds a removed footer and shows the loading state. It then requests 15 users from
     * the current offset.
     */
    public void loadData(boolean append) {
        if(!this.loading) {
            if(!NetworkUtils.isNetworkAvailable(this.activity)) {
                this.loading = false;
                this.showLoadError();
            } else {
                if(!append) {
                    this.recommendFriends.clear();
                    this.adapter.setLoading(true);
                    this.adapter.notifyDataSetInvalidated();
                    this.offset = 0;
                    this.endReached = false;
                    if(this.listView != null) {
                        this.listView.setSelection(0);
                        if(this.listView.getFooterViewsCount() <= 0 && this.footerView != null) {
                            this.listView.addFooterView(this.footerView);
                        }
                    }

                    this.showLoading();
                }

                this.loading = true;
                RecommendFriendsLoader.getInstance().load(this.activity, new RecommendFriendsLoader.RecommendCallback() {
                    public void onRecommendFetched(JSONObject result) {
                        PluginLogger.log("Plugin.InviteRecommendFriendSubView", "onRcmdInvitableFetched Entry! res = ", result);
                        try {
                            Thread.sleep(5000);
                        } catch (Throwable ignored) {
                            ;
                        }

                        // Parsing runs on the UI thread just before onLoadFinished, so a next page
                        // that it posts starts after onLoadFinished has cleared loading.
                        InviteRecommendFriendSubView.this.handler.post(new Runnable() {
                            public void run() {
                                InviteRecommendFriendSubView.this.onLoadFinished(InviteRecommendFriendSubView.this.parseRecommendResult(result));
                            }
                        });
                    }
                }, this.offset, 15);
            }
        }

    }

    public void showLoading() {
        this.adapter.getStateView().showLoading(null);
    }

    public void showLoadError() {
        this.adapter.getStateView().showError();
    }

    public void showEmpty() {
        this.adapter.getStateView().showEmpty();
    }

    public int getInviteCount() {
        return this.inviteCount;
    }

    /**
     * Delegates to the adapter; nothing happens before the adapter exists.
     */
    public void refreshList() {
        if(this.adapter != null) {
            this.adapter.refresh(true);
        }

    }

    /**
     * Created during construction, so it is bound to the constructing thread's looper. Message 1
     * removes the footer unless the activity is finishing.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message message) {
            if(!InviteRecommendFriendSubView.this.activity.isFinishing()) {
                switch(message.what) {
                    case 1:
                        InviteRecommendFriendSubView.this.removeFooter();
                    default:
                }
            }
        }
    };

    /**
     * Adapter rows tag their clickable views with an InviteFriendInfo. Clicks on views with any
     * other tag are ignored.
     */
    public void onClick(View view) {
        if(view.getTag() instanceof InviteFriendInfo) {
            this.inviteFriend((InviteFriendInfo)view.getTag());
        }

    }

    /**
     * Drops pending messages and posted runnables, including a deferred next-page load and
     * invite-count update. Call this when the view is torn down.
     */
    public void release() {
        handler.removeCallbacksAndMessages(null);
    }

    public void setSubCallback(InviteSubCallback callback) {
        subCallback = callback;
    }
}
