package com.qihoo.gamecenter.sdk.social.plugin.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/** Invite settings of the app: meta-data "INVITE_EXTRA_TEXT" (boolean) lets the caller's text lead the SMS. */
public class InviteConfig {
	private static final InviteConfig INSTANCE = new InviteConfig();

	public static InviteConfig getInstance() {
		return INSTANCE;
	}

	public boolean isExtraTextEnabled(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			return info.metaData != null && info.metaData.getBoolean("INVITE_EXTRA_TEXT", false);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
