package com.qihoo.gamecenter.sdk.pay.task;

import android.app.Activity;

import com.qihoo.gamecenter.sdk.common.async.AsyncCallbacks;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the promotion shown on the recharge, wallet and set-password windows. execute(user or
 * app, token or channel, place "2").
 */
public class ActivityInfoTask extends PayAsyncTask<ActivityInfoTask.OrderInfo> {

    public ActivityInfoTask(Activity activity, AsyncCallbacks.Callback<OrderInfo> callback) {
        super(activity, callback);
    }

    @Override
    protected String path() {
        return "activity/info";
    }

    @Override
    protected String[] params(String[] v) {
        return new String[]{"id", at(v, 0), "key", at(v, 1), "place", at(v, 2)};
    }

    @Override
    protected OrderInfo parse(JSONObject json) {
        return json.optInt("errno", -1) == 0 ? new OrderInfo(json) : null;
    }

    /** The promotion: server time, notice period, notice flag and text, and its items. */
    public static class OrderInfo {
        private final JSONObject json;

        OrderInfo(JSONObject json) {
            this.json = json;
        }

        /** The server's time now. */
        public String a() { return json.optString("now"); }

        public ActivityItem[] c() {
            JSONArray list = json.optJSONArray("items");
            ActivityItem[] items = new ActivityItem[list == null ? 0 : list.length()];
            for (int i = 0; i < items.length; i++) {
                items[i] = new ActivityItem(list.optJSONObject(i));
            }
            return items;
        }

        /** Notice start. */
        public String e() { return json.optString("notice_start"); }
        /** Notice end. */
        public String f() { return json.optString("notice_end"); }
        /** "1" when the notice shows. */
        public String g() { return json.optString("notice_flag"); }
        /** Notice text. */
        public String h() { return json.optString("notice"); }
    }

    /** One promotion item: image URL, link URL and its period. */
    public static class ActivityItem {
        private final JSONObject json;

        ActivityItem(JSONObject json) {
            this.json = json;
        }

        public String a() { return json.optString("image"); }
        public String b() { return json.optString("link"); }
        public String c() { return json.optString("start"); }
        public String d() { return json.optString("end"); }
    }
}
