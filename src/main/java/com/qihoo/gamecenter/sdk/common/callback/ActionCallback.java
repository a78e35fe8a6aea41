package com.qihoo.gamecenter.sdk.common.callback;

import android.content.Context;

/** The result of a background request: its reply text (null when it failed). */
public class ActionCallback {

	public void onResult(String result, Context context) {
	}
}
