package com.qihoo.gamecenter.sdk.social.plugin.utils;

/** Text sizes (dp) of the share rows. */
public class FontSizes {
	public static float titleSize = 14.0f;
	public static float subtitleSize = 11.0f;
	public static float buttonSize = 13.0f;
}
