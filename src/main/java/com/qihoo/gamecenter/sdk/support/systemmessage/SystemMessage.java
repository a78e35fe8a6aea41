/*
 * Parses one server message into public fields. read is not in the JSON and starts false, and
 * extra values are looked up only when asked for.
 */
package com.qihoo.gamecenter.sdk.support.systemmessage;

import org.json.JSONObject;

/**
 * One system message as the server sends it: {"id","title","summary","time","detail_url",
 * "extra":{"share_id","slot"}}.
 */
public class SystemMessage {
    public String id;
    public boolean read;
    public String detailUrl;
    public CharSequence title;
    public CharSequence summary;
    public CharSequence time;
    private JSONObject extra;

    public SystemMessage(JSONObject json) {
        id = json.optString("id");
        title = json.optString("title");
        summary = json.optString("summary");
        time = json.optString("time");
        detailUrl = json.optString("detail_url");
        extra = json.optJSONObject("extra");
    }

    public String getExtra(String key) {
        // Returns null when there is no extra object or the key is absent.
        return extra == null ? null : extra.optString(key, null);
    }
}
