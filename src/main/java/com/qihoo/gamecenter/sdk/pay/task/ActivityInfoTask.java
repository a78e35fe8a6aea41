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
    protected String[] params(String[] values) {
        return new String[]{"id", at(values, 0), "key", at(values, 1), "place", at(values, 2)};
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
        public String getNow() { return json.optString("now"); }

        public ActivityItem[] getItems() {
            JSONArray list = json.optJSONArray("items");
            ActivityItem[] items = new ActivityItem[list == null ? 0 : list.length()];
            for (int i = 0; i < items.length; i++) {
                items[i] = new ActivityItem(list.optJSONObject(i));
            }
            return items;
        }

        /** Notice start. */
        public String getNoticeStart() { return json.optString("notice_start"); }
        /** Notice end. */
        public String getNoticeEnd() { return json.optString("notice_end"); }
        /** "1" when the notice shows. */
        public String getNoticeFlag() { return json.optString("notice_flag"); }
        /** Notice text. */
        public String getNotice() { return json.optString("notice"); }
    }

    /** One promotion item: image URL, link URL and its period. */
    public static class ActivityItem {
        private final JSONObject json;

        ActivityItem(JSONObject json) {
            this.json = json;
        }

        public String getImage() { return json.optString("image"); }
        public String getLink() { return json.optString("link"); }
        public String getStart() { return json.optString("start"); }
        public String getEnd() { return json.optString("end"); }
    }
}
