package com.qihoo.gamecenter.sdk.login.plugin.util;

/** Text sizes (dp) of the login plugin's dialogs and pages. */
public final class TextSizes {

	public static final float tipTextSize = 12f;
	public static final float contentTextSize = 14f;
	public static final float buttonTextSize = 16f;
	public static final float MESSAGE = 14f;
	public static final float LINK = 13f;

	private TextSizes() {
	}
}
