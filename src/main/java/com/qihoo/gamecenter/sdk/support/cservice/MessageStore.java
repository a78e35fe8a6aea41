package com.qihoo.gamecenter.sdk.support.cservice;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.account.AccountState;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;

/**
 * The customer-service server's addresses, and the unsent text of each question (preferences).
 */
public class MessageStore {

    static final String BASE_URL = "https://mgame.example/feedback/";

    /**
     * The posts of a question: with more 1 the page before lastPostId, else the posts after it
     * (after 0: the newest page).
     */
    public static String buildRepliesUrl(Context context, int questionId, int lastPostId, int more) {
        return BASE_URL + "replies.json?tid=" + questionId + "&last_id=" + lastPostId + "&more=" + more + "&"
                + userParams(context);
    }

    static String userParams(Context context) {
        return "app_key=" + DisplayUtils.getAppKey(context) + "&user_id=" + AccountState.getUserId();
    }

    public static String loadDraft(Context context, int questionId) {
        return prefs(context).getString("draft_" + questionId, "");
    }

    public static void saveDraft(Context context, int questionId, String text) {
        prefs(context).edit().putString("draft_" + questionId, text).apply();
    }

    public static void clearDraft(Context context, int questionId) {
        prefs(context).edit().remove("draft_" + questionId).apply();
    }

    private static android.content.SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("support_cservice", Context.MODE_PRIVATE);
    }
}
