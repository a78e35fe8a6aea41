/*
 * A LinearLayout that lists the user's phone contacts, lets the user filter them by keyword and
 * sends an invite to a contact tapped in the list. reloadFriends checks the contacts permission
 * and either shows the authorization view or calls loadFriends. loadFriends dispatches a request,
 * and its callback passes the JSON result to showContacts, which fills the shared contacts list
 * behind the adapter. A row click goes through checkPermissionAndInvite to doInviteFriend, which
 * marks the contact pending in InviteRecordManager and lets the callback replace or clear that
 * mark. A Handler carries delayed search and hide-letter messages, which release discards.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.invitefriend;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.utils.ToastUtil;
import com.qihoo.gamecenter.sdk.login.plugin.util.AccessTokenStore;
import com.qihoo.gamecenter.sdk.social.plugin.ActionDispatcher;
import com.qihoo.gamecenter.sdk.social.plugin.PluginStrings;
import com.qihoo.gamecenter.sdk.social.plugin.util.AppInfoUtils;
import com.qihoo.gamecenter.sdk.social.plugin.util.ContactsAuthManager;
import com.qihoo.gamecenter.sdk.social.plugin.util.ContactsPermissionPrefs;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.social.plugin.util.PinyinUtil;
import com.qihoo.gamecenter.sdk.social.plugin.util.PluginLogger;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.FriendEntry;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.FriendListRequest;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.FriendListViewFactory;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.InviteRecordManager;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.controls.OnlineLoadingView;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.dialog.ContactsPermissionDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One OnClickListener serves the clear button, the search button and every adapter row, and
 * onClick tells them apart by identity or by the row's tag.
 */
public class InviteContactsFriendSubView extends LinearLayout implements View.OnClickListener {
    private Activity activity;
    private Intent intent;
    /**
     * The same instance is handed to the adapter in initListView, so the pending and invited marks
     * recorded here are the ones the rows draw.
     */
    private InviteRecordManager inviteRecord = new InviteRecordManager();
    /**
     * Holds true when the last shown result came from an empty keyword, and the scroll letter hint
     * is shown only then.
     */
    private boolean isNotSearching = true;
    /**
     * One list is reused for the view's lifetime: showContacts clears and refills it, and the
     * adapter keeps a reference to this same object.
     */
    private ArrayList contacts = new ArrayList();
    private InviteFriendAdapter contactsAdapter;
    /**
     * Set only by a user touch-scroll and reset on each load and result, so list changes caused by
     * reloading never pop up the letter hint.
     */
    protected boolean hasScrolled;
    /**
     * Counts only invites answered with status 1, from the time this view was created.
     */
    private int inviteCount = 0;
    private ListView contactListView;
    private View contentLayout;
    private View authContainer;
    private TextView letterHint;
    private EditText searchInput;
    private View clearButton;
    private View searchBar;
    private View emptyView;
    private ImageView emptyImage;
    private InviteFriendContactsAuthView authView;
    private Button searchButton;
    /**
     * Message 1 runs a search whose keyword is carried in obj, and message 2 hides the letter
     * hint; both may arrive with a delay.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Delayed messages can arrive after the activity has started finishing, and in that
            // case they are dropped.
            if (activity.isFinishing()) {
                return;
            }
            switch (msg.what) {
                case 2: // 隐藏字母提示
                    hideLetterHint();
                    break;
                case 1: // 搜索
                    String keyword = (String) msg.obj;
                    // The message carries the keyword as it was when it was posted. If the user
                    // has typed since, for example clearing the box posts "" and the user then
                    // types "a" within 200 ms, searchKeyword no longer matches and the outdated
                    // load is skipped.
                    if (searchKeyword.equals(keyword)) {
                        loadFriends(searchKeyword, true);
                    }
                    // The keyboard is hidden even when the load was skipped.
                    DisplayUtils.hideKeyboard(activity);
                    break;
            }
        }
    };
    /**
     * Always the latest trimmed text of the search box, written by afterTextChanged.
     */
    private String searchKeyword = "";
    protected OnlineLoadingView loadingView = null;
    private InviteSubCallback subCallback = null;
    private OnlineLoadingView.OnRetryListener retryListener = new OnlineLoadingView.OnRetryListener() {
        @Override
        public void onRetry() {
            reloadFriends(true);
        }
    };
    /**
     * Set when a search is submitted, so that emptying the box afterwards reloads the full list
     * once.
     */
    private boolean searchTriggered = false;


    public InviteContactsFriendSubView(Activity activity, Intent intent) {
        super(activity);
        this.activity = activity;
        this.intent = intent;
        initLayout(activity);
    }

    /**
     * Packs the invite extras. function_code holds the same code that doInviteFriend passes to
     * dispatch.
     */
    private Intent buildInviteIntent(String sms, String phone, String nick, boolean screenOrientation) {
        Intent intent = new Intent();
        intent.putExtra("function_code", 517);
        intent.putExtra("phone", phone);
        intent.putExtra("sms", sms);
        intent.putExtra("nick_name", nick);
        intent.putExtra("screen_orientation", screenOrientation);
        intent.putExtra("is_in_sdk_call", true);
        return intent;
    }

    /**
     * Stacks three layers in a FrameLayout, where later children draw on top: the content column
     * (search header and list frame holding the empty text), an overlay view, and the
     * scroll-wrapped auth view. findViews must run after addView, because it finds factory-created
     * children by id inside this tree.
     */
    private void initLayout(Context context) {
        setOrientation(VERTICAL);
        FrameLayout rootLayout = new FrameLayout(context);
        rootLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));

        LinearLayout contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.addView(FriendListViewFactory.createSearchHeader(context));
        FrameLayout frameLayout = (FrameLayout) FriendListViewFactory.createListFrame(context);
        emptyView = createEmptyTextView(context);
        frameLayout.addView(emptyView);
        contentLayout.addView(frameLayout);
        rootLayout.addView(contentLayout);
        rootLayout.addView(FriendListViewFactory.createOverlayView(context));

        authView = new InviteFriendContactsAuthView(context);
        ScrollView authContainer = new ScrollView(context);
        authContainer.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        // The auth view starts hidden. showAuthView and reloadFriends later switch it together
        // with its container.
        authView.setVisibility(View.GONE);
        authContainer.addView(authView);
        rootLayout.addView(authContainer);
        addView(rootLayout);

        this.authContainer = authContainer;
        this.contentLayout = contentLayout;

        findViews();
    }

    /**
     * Asks through a dialog only while the stored preference says so. Granting stops further asks
     * and refusing keeps asking, but the invite proceeds in both cases.
     */
    private void checkPermissionAndInvite(final InviteFriendInfo friend) {
        if (ContactsPermissionPrefs.shouldAskPermission(activity)) {
            new ContactsPermissionDialog(activity, new ContactsPermissionDialog.OnResultListener() {
                @Override
                public void onResult(boolean hasPermission) {
                    if (hasPermission) {
                        ContactsPermissionPrefs.setAskPermission(activity, false);
                    } else {
                        ContactsPermissionPrefs.setAskPermission(activity, true);
                    }
                    doInviteFriend(friend);
                }
            }).show();
        } else {
            doInviteFriend(friend);
        }
    }

    /**
     * Loads contacts that match keyword. The keyword is wrapped in % signs and each % inside it
     * gets a slash prefix, so "a%b" is sent as "%a/%b%" and an empty keyword as "%%". The focus
     * argument is only passed through to showContacts.
     */
    private void loadFriends(final String keyword, final boolean focus) {
        showLoading();
        hasScrolled = false;
        Intent intent = FriendListRequest.buildContactsRequest(AppInfoUtils.getAppKey(activity, this.intent), AccessTokenStore.getAccessToken(), "%" + keyword.replace("%", "/%") + "%", this.intent.getBooleanExtra("screen_orientation", false), this.intent.getBooleanExtra("exclud_other_game_friends", false));
        IDispatcherCallback callback = new IDispatcherCallback() {
            @Override
            public void onFinished(String data) {
                PluginLogger.debug("Plugin.InviteContactsFriendSubView", new Object[]{"onFinished result : " + data});
                try {
                    JSONObject json = new JSONObject(data);
                    // A missing errno is treated as 0.
                    int errorNo = json.optInt("errno", 0);
                    if (errorNo == 0) {
                        JSONArray jsonArray = json.optJSONArray("data");
                        // A success reply without a data array falls through to the failure
                        // handling below.
                        if (jsonArray != null) {
                            showContacts(jsonArray, keyword, focus);
                            return;
                        }
                    } else if (4001 == errorNo) { // 登录过期
                        // An expired login shows its message only through subCallback when one is
                        // set, and the empty view stays hidden.
                        if (subCallback != null) {
                            subCallback.showEmptyMessage("您的登录已经过期，请重新登录游戏。");
                        }
                        loadingView.stopLoading();
                        return;
                    }
                } catch (JSONException e) {
                }
                // Reached on a JSON parse error, on errno 0 without a data array, and on any errno
                // other than 4001.
                emptyView.setVisibility(View.VISIBLE);
                loadingView.stopLoading();
                ToastUtil.show(activity, "通讯录读取失败，请重试", Toast.LENGTH_SHORT, Gravity.BOTTOM);
            }
        };

        ActionDispatcher dispatcher = new ActionDispatcher();
        dispatcher.dispatch(activity, 518, intent, callback);
    }

    /**
     * The alert's callback does nothing; the dialog is informational only.
     */
    private void showFriendLimitDialog(Context context) {
        DisplayUtils.showAlertDialog(context, intent, "好友数量达到上限", "唔，您的360平台好友达到上限了", "确定", new IDispatcherCallback() {
            @Override
            public void onFinished(String data) {}
        });
    }

    /**
     * Sends one invite. When the network check fails it returns before anything is marked pending.
     * Otherwise it dispatches the request and marks the contact pending, and every path through
     * the callback removes that pending mark again.
     */
    private void doInviteFriend(final InviteFriendInfo friend) {
        PluginLogger.debug("Plugin.InviteContactsFriendSubView", "doInviteFriend Entry! phone = ", friend.phone);
        if (!DisplayUtils.checkNetwork(activity, PluginStrings.getString(PluginStrings.ResourceKey.network_not_connected), null)) {
            PluginLogger.debug("Plugin.InviteContactsFriendSubView", new Object[]{"net work inavailable return"});
            return;
        }
        // The invite message text comes from the intent that opened this view.
        String sms = this.intent.getStringExtra("sms");
        boolean screenOrientation = this.intent.getBooleanExtra("screen_orientation", false);
        Intent intent = buildInviteIntent(sms, friend.phone, friend.nickName, screenOrientation);

        IDispatcherCallback callback = new IDispatcherCallback() {
            @Override
            public void onFinished(String data) {
                // An empty response skips straight to the generic network toast below.
                if (!TextUtils.isEmpty(data)) {
                    try {
                        JSONObject dataJson = new JSONObject(data);
                        int errno = dataJson.optInt("errno");
                        if (errno == 0) {
                            // getJSONObject throws when "data" is missing, and the JSONException
                            // catch then leads to the network toast.
                            JSONObject resultJson = dataJson.getJSONObject("data");
                            int status = resultJson.optInt("status", -1);
                            String msg = resultJson.optString("msg", "未知错误!");

                            // Only this branch moves the contact from pending to invited and
                            // increments inviteCount.
                            if (1 == status) { // 成功
                                inviteRecord.removePending(activity.getPackageName(), friend.userId, friend.phone, null);
                                inviteRecord.addInvited(activity.getPackageName(), friend.userId, friend.phone, null);
                                contactsAdapter.notifyDataSetChanged();
                                ++inviteCount;
                                return;
                            } else if (0 == status) { // 失败
                                ToastUtil.show(activity, "请求失败，稍后再试", Toast.LENGTH_SHORT, Gravity.BOTTOM);
                                inviteRecord.removePending(activity.getPackageName(), friend.userId, friend.phone, null);
                                contactsAdapter.notifyDataSetChanged();
                                return;
                            } else if (2 == status) { // 自己好友数已达上限
                                showFriendLimitDialog(activity);
                                inviteRecord.removePending(activity.getPackageName(), friend.userId, friend.phone, null);
                                contactsAdapter.notifyDataSetChanged();
                                return;
                            } else if (3 == status) { // 对方好友数超限
                                ToastUtil.show(activity, "邀请失败，对方好友数已达上限", Toast.LENGTH_SHORT, Gravity.BOTTOM);
                                inviteRecord.removePending(activity.getPackageName(), friend.userId, friend.phone, null);
                                contactsAdapter.notifyDataSetChanged();
                                return;
                            } else if (4 == status) { // 已经是好友了
                                ToastUtil.show(activity, "邀请失败，你们已经是好友了", Toast.LENGTH_SHORT, Gravity.BOTTOM);
                                inviteRecord.removePending(activity.getPackageName(), friend.userId, friend.phone, null);
                                contactsAdapter.notifyDataSetChanged();
                                return;
                            } else {
                                ToastUtil.show(activity, "ec: " + status + " msg: " + msg, Toast.LENGTH_SHORT, Gravity.BOTTOM);
                                inviteRecord.removePending(activity.getPackageName(), friend.userId, friend.phone, null);
                                contactsAdapter.notifyDataSetChanged();
                                return;
                            }
                        } else if (4001 == errno) { // 登录过期
                            ToastUtil.show(activity, "您的登录已经过期，请重新登录游戏。", Toast.LENGTH_SHORT, Gravity.BOTTOM);
                            inviteRecord.removePending(activity.getPackageName(), friend.userId, friend.phone, null);
                            contactsAdapter.notifyDataSetChanged();
                            return;
                        }
                    } catch (JSONException e) {
                    } catch (Exception e) {
                        PluginLogger.error("Plugin.InviteContactsFriendSubView", "", e);
                    }
                }

                // Reached on an empty response, a parse failure, or an errno other than 0 and
                // 4001.
                ToastUtil.show(activity, "网络不给力，请稍后再试！", Toast.LENGTH_SHORT, Gravity.BOTTOM);
                inviteRecord.removePending(activity.getPackageName(), friend.userId, friend.phone, null);
                contactsAdapter.notifyDataSetChanged();
            }
        };

        ActionDispatcher actionDispatcher = new ActionDispatcher();
        actionDispatcher.dispatch(activity, 517, intent, callback);

        // The pending mark lets the adapter draw this row as in progress until one of the callback
        // branches removes it.
        inviteRecord.addPending(activity.getPackageName(), friend.userId, friend.phone, null);
        contactsAdapter.notifyDataSetChanged();
    }

    /**
     * Each call queues another hide after 1000 ms and does not remove the hides already queued, so
     * a hide queued for an earlier letter can remove a later letter before its own second is up.
     */
    private void showLetterHint(final String letter) {
        letterHint.setVisibility(View.VISIBLE);
        letterHint.setText(letter);

        Message message = handler.obtainMessage(2);
        handler.sendMessageDelayed(message, 1000L);
    }

    /**
     * The text is centred horizontally, sits 44 dp below the top and has 10 dp of padding on each
     * side. findViews sets its text.
     */
    private View createEmptyTextView(Context context) {
        TextView tv = new TextView(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -2);
        // The -2 sizes are WRAP_CONTENT.
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.topMargin = DisplayUtils.dipToPx(context, 44.0F);
        tv.setLayoutParams(params);
        tv.setPadding(DisplayUtils.dipToPx(context, 10.0F), 0, DisplayUtils.dipToPx(context, 10.0F), 0);
        return tv;
    }

    /**
     * The search input stays disabled and the search bar stays hidden until showContacts receives
     * at least one contact.
     */
    private void findViews() {
        initListView();
        clearButton = findViewById(10000054);
        searchInput = (EditText) findViewById(10000053);
        searchBar = findViewById(10000052);
        ((TextView) emptyView).setText("您的通讯录空空如也，从推荐好友页面加好友吧～");
        emptyImage = (ImageView) findViewById(10000127);
        letterHint = (TextView) findViewById(10000056);

        searchInput.setEnabled(false);
        searchBar.setVisibility(View.GONE);
        searchButton = (Button) findViewById(10000058);
        loadingView = (OnlineLoadingView) findViewById(10000021);

        // The loading view is initialized before its retry listener is attached.
        loadingView.initView();
        loadingView.setOnClickListener(retryListener);
        initListeners();
    }

    /**
     * While the user scrolls the unfiltered list, shows the first character of the topmost visible
     * contact's nickname after PinyinUtil converts it and it is upper-cased.
     */
    private void initListView() {
        contactListView = (ListView) findViewById(10000055);

        contactListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // The full nickname is compared, not just its letter, so two consecutive names
            // starting with the same character both re-show the same letter.
            String lastNickname = "";

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (hasScrolled && contactsAdapter != null && isNotSearching) {
                    Object obj = contactsAdapter.getItem(firstVisibleItem);
                    if ((obj != null) && (obj instanceof InviteFriendInfo)) {
                        InviteFriendInfo friend = (InviteFriendInfo) obj;
                        if (!friend.nickName.equals(lastNickname)) {
                            lastNickname = friend.nickName;
                            // An empty nickname has no first character, so no hint is shown for
                            // it.
                            if (lastNickname.length() > 0) {
                                String letter = lastNickname.substring(0, 1);
                                String pinyin = PinyinUtil.toPinyin(activity, letter);
                                showLetterHint(pinyin.toUpperCase());
                            }
                        }
                    }
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                PluginLogger.debug("Plugin.InviteContactsFriendSubView", new Object[]{"onScrollStateChanged  : " + scrollState});
                // The hint is hidden as soon as scrolling stops.
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    hasScrolled = true;
                }
                if (scrollState == SCROLL_STATE_IDLE) {
                    hideLetterHint();
                }
            }
        });

        // The adapter gets the shared invite record and this view as its row click listener before
        // it is attached to the list.
        contactsAdapter = new InviteFriendAdapter(activity, contactListView, 100, true);
        contactsAdapter.setInviteRecord(inviteRecord);
        contactsAdapter.setClickListener(this);
        contactsAdapter.notifyDataSetInvalidated();
        contactListView.setAdapter(contactsAdapter);
    }

    private void initListeners() {
        clearButton.setOnClickListener(this);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text is trimmed, so input made only of spaces counts as empty.
                String keyword = s.toString().trim();
                searchKeyword = keyword;
                // 搜索过后清空输入框时重新加载全部联系人
                if (TextUtils.isEmpty(searchKeyword) && searchTriggered) {
                    // The 200 ms delay lets the handler's keyword check drop this reload if the
                    // user types again first.
                    Message message = handler.obtainMessage(1, keyword);
                    handler.sendMessageDelayed(message, 200L);
                    // Cleared so that emptying the box again does not repeat the reload.
                    searchTriggered = false;
                }
                // The clear and search buttons are shown only while there is text.
                if (TextUtils.isEmpty(keyword)) {
                    clearButton.setVisibility(View.GONE);
                    searchButton.setVisibility(View.GONE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                    searchButton.setVisibility(View.VISIBLE);
                }
            }
        });
        // It is matched in onEditorAction below.
        searchInput.setImeOptions(EditorInfo.IME_ACTION_DONE);

        // The Done key posts the search without delay, unlike the reload that runs when the box is
        // emptied.
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                boolean flag = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Message message = handler.obtainMessage(1, searchKeyword);
                    handler.sendMessage(message);
                    searchTriggered = true;
                    flag = true;
                }
                // Returning true consumes the Done action; any other action is left to default
                // handling.
                return flag;
            }
        });

        // After authorization the full list reloads. Clearing the text also queues an
        // empty-keyword reload through afterTextChanged when a search was active.
        authView.setCallback(new InviteFriendContactsAuthView.Callback() {
            @Override
            public void onAuthorized() {
                reloadFriends(true);
                searchInput.setText("");
            }
        });
        searchButton.setOnClickListener(this);
    }

    private void hideLetterHint() {
        letterHint.setVisibility(View.GONE);
    }

    /**
     * Hides the empty text so that it does not show behind the spinner.
     */
    public void showLoading() {
        emptyView.setVisibility(View.GONE);
        loadingView.startLoading();
    }

    /**
     * Reloads only when data.contactsSettingChanged is true. Malformed JSON or a missing data
     * object is ignored.
     */
    public void refreshIfSettingChanged(String data) {
        try {
            JSONObject resultJson = new JSONObject(data);
            JSONObject jsonData = resultJson.getJSONObject("data");
            if (jsonData.optBoolean("contactsSettingChanged", false)) {
                reloadFriends(true);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Keeps only entries whose type is "contacts". An empty array and an array with no contacts
     * entries both end in the empty view; otherwise the list and the search bar are shown.
     */
    protected void showContacts(JSONArray jsonArray, String keyword, boolean focus) throws JSONException {
        if (TextUtils.isEmpty(keyword)) {
            isNotSearching = true;
        } else {
            isNotSearching = false;
        }
        contacts.clear();
        hideLetterHint();
        if (jsonArray.length() == 0) {
            showEmptyView();
            hasScrolled = false;
            loadingView.stopLoading();
        } else {
            for (int i = 0; i < jsonArray.length(); ++i) {
                JSONObject jsonItem = jsonArray.getJSONObject(i);
                FriendEntry entry = FriendEntry.parse(jsonItem);
                if (entry.type.equals("contacts")) {
                    InviteFriendInfo friend = new InviteFriendInfo();
                    friend.avatar = entry.avatar;
                    friend.nickName = entry.nickName;
                    friend.phone = entry.phone;
                    friend.userId = entry.userId;
                    contacts.add(friend);
                }
            }

            if (contacts.size() <= 0) {
                showEmptyView();
                hasScrolled = false;
                loadingView.stopLoading();
            } else {
                // The first non-empty result enables searching, which findViews disabled.
                searchBar.setVisibility(View.VISIBLE);
                searchInput.setEnabled(true);
                loadingView.stopLoading();
                hasScrolled = false;
                emptyView.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                contactListView.setVisibility(View.VISIBLE);

                // Compared by identity: after the first call the adapter already holds this same
                // list, so later calls only notify it.
                if (contactsAdapter.getItems() != contacts) {
                    contactsAdapter.setItems(contacts);
                }
                contactsAdapter.notifyDataSetInvalidated();
                contactsAdapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * Always reloads with an empty keyword and leaves the search text as it is. total only decides
     * whether input focus is cleared first.
     */
    public void reloadFriends(boolean total) {
        if (!ContactsAuthManager.getInstance().hasPermission(activity)) {
            showAuthView();
        } else {
            if (total) {
                DisplayUtils.clearInputFocus(activity);
            }
            authView.setVisibility(View.GONE);
            authContainer.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
            loadFriends("", false);
        }
    }


    /**
     * Stops the spinner so that it does not keep running behind the auth view.
     */
    public void showAuthView() {
        loadingView.stopLoading();
        contentLayout.setVisibility(View.GONE);
        authView.setVisibility(View.VISIBLE);
        authContainer.setVisibility(View.VISIBLE);
    }


    /**
     * Hides the list and the empty image while showing the empty text.
     */
    public void showEmptyView() {
        contentLayout.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.VISIBLE);
        contactListView.setVisibility(View.GONE);
        emptyImage.setVisibility(View.GONE);
    }


    /**
     * Only sets the adapter's force-refresh flag; the null check guards the time before
     * initListView has run.
     */
    public void refreshAdapter() {
        if (contactsAdapter != null) {
            contactsAdapter.setForceRefresh(true);
        }
    }

    public int getInviteCount() {
        return inviteCount;
    }

    /**
     * Clicks from views that are neither button and carry no InviteFriendInfo tag are ignored.
     */
    @Override
    public void onClick(View v) {
        if (v == clearButton) {
            searchInput.setText("");
        } else if (searchButton == v) {
            // Has the same effect as pressing Done in the search box.
            Message message = handler.obtainMessage(1, searchKeyword);
            handler.sendMessage(message);
            searchTriggered = true;
        } else {
            Object tag = v.getTag();
            if ((tag instanceof InviteFriendInfo)) {
                checkPermissionAndInvite((InviteFriendInfo) tag);
            }
        }
    }

    /**
     * Drops queued search and hide-letter messages so none of them runs after the view is
     * discarded.
     */
    public void release() {
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * subCallback is used only for the expired-login message in loadFriends, and null is allowed.
     */
    public void setSubCallback(InviteSubCallback subCallback) {
        this.subCallback = subCallback;
    }
}
