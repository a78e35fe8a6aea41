/*
 * Turns the host activity into a paged list of system messages. run installs an activity control:
 * on create it builds the title bar and list and requests the first page, and on destroy it marks
 * as read every id the adapter returns. SystemMessageManager supplies pages one at a time, and
 * scrolling to the last row asks for the next one. The loading and more flags allow at most one
 * request at a time and stop requests once a response reports no further pages. Adapter callbacks
 * mark a single message read, start a share, or open a detail page.
 */
package com.qihoo.gamecenter.sdk.support.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.ActivityLauncher;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.common.utils.ToastUtil;
import com.qihoo.gamecenter.sdk.login.plugin.util.NetworkChecker;
import com.qihoo.gamecenter.sdk.protocols.ProtocolConfigs;
import com.qihoo.gamecenter.sdk.support.component.CustomTitleBar;
import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessage;
import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessageManager;
import com.qihoo.gamecenter.sdk.support.systemmessage.ui.SystemMessageAdapter;
import com.qihoo.gamecenter.sdk.support.utils.ActivityUtils;

import java.util.Collections;
import java.util.List;

/**
 * Function code 2057: the user's system messages, a page at a time; the next page loads when the
 * list is scrolled to its end. Opened messages are kept as read.
 */
public class SystemMessageView implements ActivityLauncher.OutSdkTask, SystemMessageAdapter.OnMessageActionListener {

    private Activity activity;
    private SystemMessageManager manager;
    private SystemMessageAdapter adapter;
    /**
     * Index of the page the next request asks for; it advances only after a successful load, so a
     * failed page is requested again.
     */
    private int nextPage = 0;
    /**
     * Cleared when a response reports no further pages; from then on loadNextPage returns at once.
     */
    private boolean more = true;
    /**
     * True while a request is outstanding; onScroll keeps firing while the end is visible, and
     * this flag stops those calls from starting duplicate requests.
     */
    private boolean loading = false;

    @Override
    public void run(ActivityHost host, Intent intent) {
        activity = (Activity) host;
        manager = SystemMessageManager.getInstance(activity);
        // The no-title feature must be requested before any content is set, which happens later in
        // onCreateControl.
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ((ActivityControlHost) host).setActivityControl(new BaseActivityControl(host) {
            @Override
            public void onCreateControl(Bundle savedInstanceState) {
                super.onCreateControl(savedInstanceState);
                activity.setContentView(createView());
                loadNextPage();
            }

            @Override
            public void onDestroyControl() {
                super.onDestroyControl();
                // adapter is created in createView, so this relies on onCreateControl having run
                // first.
                manager.markRead(adapter.getReadIds());
            }
        });
    }

    private LinearLayout createView() {
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        CustomTitleBar titleBar = new CustomTitleBar(activity);
        titleBar.setTitle("系统消息");
        titleBar.setOnBackPressedListener(new CustomTitleBar.OnBackPressedListener() {
            @Override
            public void onBackPressed() {
                activity.finish();
            }
        });
        root.addView(titleBar, new LinearLayout.LayoutParams(-1, DisplayUtils.dipToPx(activity, 36)));
        adapter = new SystemMessageAdapter(activity, this);
        ListView list = new ListView(activity);
        list.setAdapter(adapter);
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                // Triggers once the last row is on screen, e.g. first 10 + visible 5 >= total 15.
                // The total > 0 test stops an empty list (0 + 0 >= 0) from firing a second request
                // before the first page arrives.
                if (total > 0 && first + visible >= total) {
                    loadNextPage();
                }
            }
        });
        // Height 0 with weight 1 gives the list all the space below the title bar.
        root.addView(list, new LinearLayout.LayoutParams(-1, 0, 1.0f));
        return root;
    }

    void loadNextPage() {
        if (loading || !more) {
            return;
        }
        loading = true;
        manager.loadMessages(nextPage, new SystemMessageManager.MessagesCallback() {
            @Override
            public void onLoaded(List<SystemMessage> messages, boolean hasMore) {
                loading = false;
                // A null list means the load failed; nextPage and more stay unchanged, so the next
                // scroll to the end retries the same page.
                if (messages == null) {
                    ToastUtil.show(activity, "获取失败，请稍后重试！");
                    return;
                }
                nextPage++;
                more = hasMore;
                adapter.addMessages(messages);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onItemOpened(String id) {
        // Marks the opened message read at once, besides the bulk marking on destroy.
        manager.markRead(Collections.singleton(id));
    }

    @Override
    public void onShare(String shareId, String slot) {
        // Only slot and share id reach the share screen; url, title, description, pictures and the
        // callback are all null.
        ActivityUtils.share(activity, null, null, null, null, null, slot, shareId, null);
    }

    @Override
    public void onDetail(String url) {
        Intent intent = new Intent();
        intent.putExtra("function_code", ProtocolConfigs.FUNC_CODE_BULLETIN_DETAIL);
        intent.putExtra("url", url);
        intent.putExtra("is_in_sdk_call", true);
        NetworkChecker.startSdkActivity(activity, intent, null);
    }
}
