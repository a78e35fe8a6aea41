package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist;

/** A list row's data: the avatar URL that BaseListAdapter loads. */
public class BaseItemInfo {
	public String avatar;
}
