/*
 * Holds a single public string constant whose value is the lowercase form of its name.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist;

public class FriendConstants {
	public static final String INVITE_FRIEND = "invite_friend";
}
