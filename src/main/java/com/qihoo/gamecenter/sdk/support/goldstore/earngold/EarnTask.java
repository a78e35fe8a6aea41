/*
 * Holds one earn-gold task as the server sent it. The is* checks compare its type string against
 * fixed values. For download tasks, the condition string is split on '|' into a main text and an
 * extra text. The first call to either getter caches the split, and later calls reuse it, so
 * changing condition afterwards does not change the texts.
 */
package com.qihoo.gamecenter.sdk.support.goldstore.earngold;

import android.text.TextUtils;

import java.util.ArrayList;

public class EarnTask {
	
	public String id = null;
	public String type = null;
	public String icon = null;
	public String title = null;
	public String award = null;
	public ArrayList<String> details = new ArrayList<String>();
	public String condition = null;

	// 完成状态
	public boolean accomplished = false;
	// 条件命中数量
	public int current = -1;
	// 条件满足总量
	public int total = -1;
	
	private String[] detailCache = null;
	
	/**
	 * A task counts as valid only if both type and title are non-empty; the loader drops tasks
	 * that fail this check.
	 */
	public boolean isValid() {
		return !TextUtils.isEmpty(type) && !TextUtils.isEmpty(title);
	}
	
	public boolean isDownloadType() {
		return "download".equals(type);
	}
	
	public boolean isLoginTimeslot() {
		return "login_timeslot".equals(type);
	}
	
	public boolean isOnline() {
		return "online".equals(type);
	}
	
	public boolean isInviteDaily() {
		return "invite_daily".equals(type);
	}

	/**
	 * For condition "a|b" this returns "b" and getMainText returns "a". For "a" this returns null.
	 * Non-download types always return null.
	 */
	public String getExtraText() {
		String text = null;
		if (isDownloadType() && !TextUtils.isEmpty(condition)) {
			if (detailCache == null) {
				detailCache = condition.split("\\|");
			}
			if (detailCache != null && detailCache.length > 1) {
				text = detailCache[1];
			}
		}
		return text;
	}
	
	public String getMainText() {
		String text = null;
		if (isDownloadType() && !TextUtils.isEmpty(condition)) {
			if (detailCache == null) {
				detailCache = condition.split("\\|");
			}
			if (detailCache != null && detailCache.length > 0) {
				text = detailCache[0];
			}
		}
		return text;
	}
}
