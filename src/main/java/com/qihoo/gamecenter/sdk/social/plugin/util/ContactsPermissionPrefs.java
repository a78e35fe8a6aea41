package com.qihoo.gamecenter.sdk.social.plugin.util;

import android.content.Context;

/** Whether the contacts dialog is still to be shown before an SMS invite (yes until answered). */
public class ContactsPermissionPrefs {
	private static final String KEY = "contacts_permission_answered";

	public static boolean shouldAskPermission(Context context) {
		return !PrefUtils.getBoolean(context, KEY);
	}

	public static void setAskPermission(Context context, boolean ask) {
		PrefUtils.putBoolean(context, KEY, !ask);
	}
}
