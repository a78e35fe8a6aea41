/*
 * getInstance keeps one manager per application context, each with its own preferences file.
 * loadMessages runs fetchMessages on a new thread and posts the list and next-page flag to the
 * main thread. fetchMessages builds the signed request, sends it, decrypts the reply and parses it
 * into SystemMessage objects. Read state is stored per message id, and checkNewMessages combines
 * the first page with isRead to raise the flag that hasUnreadMessage reports. Callers are
 * responsible for markRead and for clearing the flag.
 */
package com.qihoo.gamecenter.sdk.support.systemmessage;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.login.plugin.http.HttpClient;
import com.qihoo.gamecenter.sdk.login.plugin.util.AccessTokenStore;
import com.qihoo.gamecenter.sdk.login.plugin.util.NetworkChecker;
import com.qihoo.gamecenter.sdk.login.plugin.util.NetworkChecker.SignedParam;
import com.qihoo.gamecenter.sdk.support.utils.SupportLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The user's system messages: fetched a page at a time from the platform (signed request, reply
 * decrypted as the other platform requests), read state and the "new message" flag kept in
 * preferences.
 */
public class SystemMessageManager {

    public interface MessagesCallback {
        /** messages is null when the page could not be fetched; more tells whether a next page exists. */
        void onLoaded(List<SystemMessage> messages, boolean more);
    }

    private static final String LIST_URL = "http://api.gamehub.example/10/message/list?";
    private static SystemMessageManager instance;
    private final Context context;
    private final SharedPreferences prefs;

    private SystemMessageManager(Context context) {
        this.context = context.getApplicationContext();
        prefs = this.context.getSharedPreferences("support_system_message", Context.MODE_PRIVATE);
    }

    public static synchronized SystemMessageManager getInstance(Context context) {
        // A call with a different application context replaces the instance and its preferences.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new SystemMessageManager(context);
        }
        return instance;
    }

    public boolean isRead(String id) {
        // Each id is stored under its own key; for example, id 42 is kept as read_42. An id never
        // marked counts as unread.
        return prefs.getBoolean("read_" + id, false);
    }

    /**
     * Stores each object under its string form and writes them all in one apply.
     */
    public void markRead(Iterable<?> ids) {
        SharedPreferences.Editor editor = prefs.edit();
        for (Object id : ids) {
            editor.putBoolean("read_" + id, true);
        }
        editor.apply();
    }

    public void setHasNewMessage(boolean hasNew) {
        // Within this class only checkNewMessages sets the flag, and only to true.
        prefs.edit().putBoolean("has_new_message", hasNew).apply();
    }

    public boolean hasUnreadMessage() {
        return prefs.getBoolean("has_new_message", false);
    }

    /** Fetches page (from 0) on a thread; the callback runs on the main thread. */
    public void loadMessages(final int page, final MessagesCallback callback) {
        // Bound to the main looper, so the callback reaches the main thread whichever thread calls
        // this.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A one-element array lets the worker hand back the next-page flag along with the
                // list.
                final boolean[] more = new boolean[1];
                final List<SystemMessage> messages = fetchMessages(page, more);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // When messages is null, more is false, because fetchMessages sets the
                        // flag only on success.
                        callback.onLoaded(messages, more[0]);
                    }
                });
            }
        }).start();
    }

    /** Sets the "new message" flag when the first page holds a message that was not read yet. */
    public void checkNewMessages() {
        loadMessages(0, new MessagesCallback() {
            @Override
            public void onLoaded(List<SystemMessage> messages, boolean more) {
                if (messages != null) {
                    for (SystemMessage message : messages) {
                        if (!isRead(message.id)) {
                            // Stops at the first unread message. Nothing here clears the flag, so
                            // a page whose messages are all read leaves an earlier true in place.
                            setHasNewMessage(true);
                            return;
                        }
                    }
                }
            }
        });
    }

    /** The page's messages, null when it could not be fetched; more[0] tells whether a next page exists. */
    List<SystemMessage> fetchMessages(int page, boolean[] more) {
        List<SignedParam> postParams = new ArrayList<SignedParam>();
        postParams.add(new SignedParam("appid", DisplayUtils.getAppId(context)));
        postParams.add(new SignedParam("nonce", NetworkChecker.createNonce()));
        List<SignedParam> getParams = new ArrayList<SignedParam>();
        getParams.add(new SignedParam("access_token", AccessTokenStore.getAccessToken()));
        getParams.add(new SignedParam("page", String.valueOf(page)));
        getParams.add(new SignedParam("sdkver", NetworkChecker.getSdkVersion()));
        // The same key is used to build the URL, for the request and to decrypt the reply.
        String desKey = NetworkChecker.getDesKey();
        String url = NetworkChecker.buildUrl(LIST_URL, postParams, getParams, getParams, desKey);
        String body = HttpClient.request(context, url, desKey);
        try {
            JSONObject json = new JSONObject(NetworkChecker.decrypt(body, desKey));
            // A missing errno counts as -1, so only an explicit 0 is accepted.
            if (json.optInt("errno", -1) != 0) {
                return null;
            }
            JSONObject data = json.getJSONObject("data");
            JSONArray list = data.getJSONArray("messages");
            List<SystemMessage> messages = new ArrayList<SystemMessage>();
            for (int i = 0; i < list.length(); i++) {
                messages.add(new SystemMessage(list.getJSONObject(i)));
            }
            // Only the value 1 means there is a next page; a missing value or any other number
            // means this is the last page.
            more[0] = data.optInt("more", 0) == 1;
            return messages;
        } catch (Throwable e) {
            SupportLog.error("SystemMessageManager", "fetch messages error", e);
            return null;
        }
    }
}
