package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist;

import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.login.plugin.util.AccessTokenStore;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Invites of this run, per app and signed-in user: sent ("invited") and awaiting the server
 * ("pending"). A user is keyed by user id, or by phone when there is no user id, so both tabs see
 * one record.
 */
public class InviteRecordManager {
	private static final Set<String> invited = Collections.synchronizedSet(new HashSet<String>());
	private static final Set<String> pending = Collections.synchronizedSet(new HashSet<String>());

	private static String key(String pkg, String userId, String phone) {
		return pkg + "|" + AccessTokenStore.getQid() + "|" + (TextUtils.isEmpty(userId) ? "p" + phone : userId);
	}

	public boolean isInvited(String pkg, String userId, String phone, String extra) {
		return invited.contains(key(pkg, userId, phone));
	}

	public boolean isInviting(String pkg, String userId, String phone, String extra) {
		return pending.contains(key(pkg, userId, phone));
	}

	public void recordInvite(String pkg, String userId, String phone, String extra) {
		addInvited(pkg, userId, phone, extra);
	}

	public void addInvited(String pkg, String userId, String phone, String extra) {
		invited.add(key(pkg, userId, phone));
	}

	public void addPending(String pkg, String userId, String phone, String extra) {
		pending.add(key(pkg, userId, phone));
	}

	public void removePending(String pkg, String userId, String phone, String extra) {
		pending.remove(key(pkg, userId, phone));
	}
}
