/*
 * Keeps the activity intent's "step" extra as a list of parts split on underscores, rebuilding the
 * list on create and again whenever a new intent arrives.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.controls;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;

import java.util.ArrayList;
import java.util.List;

public abstract class StepControl extends WindowControl {
	private List stepList = null;
	private boolean firstLaunch = true;

	public StepControl(ActivityControlHost host, Intent in) {
		super(host, in);
	}

	/**
	 * @description 分割字符串，并保存到ArrayList中
	 * @param string 拼接好的字符串
	 * @param separator 分隔符
	 * @return 分割好的字符串列表
	 */
	private List splitSteps(String string, String separator) {
		// Empty or null input gives an empty list, never null; String.split drops trailing empty
		// parts, so "a_b_" gives [a, b] while "a__b" gives [a, "", b].
		List returnStrs = new ArrayList();
		if (TextUtils.isEmpty(string) || TextUtils.isEmpty(separator)) {
			return returnStrs;
		}
		String[] strs = string.split(separator);
		if (strs.length != 0) {
			for (int i = 0; i < strs.length; i++) {
				returnStrs.add(strs[i]);
			}
		}
		return returnStrs;
	}

	/**
	 * 分割步骤 1.getIntent().getStringExtra() 2.分割步骤
	 */
	private void parseSteps() {
		// Reads the intent the activity currently holds, not the one passed to onNewIntentControl.
		Intent intent = activity.getIntent();
		if (null != stepList) {
			stepList.clear();
		}
		stepList = splitSteps(intent.getStringExtra("step"), "_");
	}

	@Override
	public void onCreateControl(Bundle savedInstanceState) {
		super.onCreateControl(savedInstanceState);
		parseSteps();
	}

	@Override
	public void onNewIntentControl(Intent intent) {
		super.onNewIntentControl(intent);
		parseSteps();
	}

	@Override
	public void onResumeControl() {
		super.onResumeControl();

		firstLaunch = false;
	}
}
