package com.qihoo.gamecenter.sdk.social.plugin.util;

/** Text sizes (dp) of the friend-list screens. */
public class Dimens {
	public static float textSizeNormal = 14.0f;
}
