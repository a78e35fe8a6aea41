/*
 * A single shared checker that reports whether the app currently holds READ_CONTACTS.
 */
package com.qihoo.gamecenter.sdk.social.plugin.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

/** The contacts tab is open once the app holds READ_CONTACTS. */
public class ContactsAuthManager {
	private static final ContactsAuthManager INSTANCE = new ContactsAuthManager();

	public static ContactsAuthManager getInstance() {
		return INSTANCE;
	}

	public boolean hasPermission(Context context) {
		// checkSelfPermission reads the current grant state, so a revoked permission shows up on
		// the next call.
		return context.checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
	}
}
