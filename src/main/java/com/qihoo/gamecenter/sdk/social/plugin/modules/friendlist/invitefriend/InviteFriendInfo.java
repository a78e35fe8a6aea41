/*
 * Row data for the invite list; InviteFriendAdapter shows the names and checks userId and phone
 * against invite records.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.invitefriend;

import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.BaseItemInfo;

public class InviteFriendInfo extends BaseItemInfo {
	public String userId;
	public String phone;
	public String nickName;
	public String description;
}
