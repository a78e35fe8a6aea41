/*
 * Copies one friend-list JSON object into a flat record through parse. optString turns a missing
 * key into an empty string rather than an error; the key "nick" fills nickName and "qid" fills
 * userId.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist;

import org.json.JSONObject;

/** One entry of a friend-list reply (function code 518). */
public class FriendEntry {
	public String type;
	public String avatar;
	public String nickName;
	public String phone;
	public String userId;

	public static FriendEntry parse(JSONObject json) {
		FriendEntry e = new FriendEntry();
		e.type = json.optString("type");
		e.avatar = json.optString("avatar");
		e.nickName = json.optString("nick");
		e.phone = json.optString("phone");
		e.userId = json.optString("qid");
		return e;
	}
}
