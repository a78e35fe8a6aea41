package com.qihoo.gamecenter.sdk.common.util;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.utils.ToastUtil;

/** Shows the message that a server reply carries. */
public final class MessageUtils {

	private MessageUtils() {
	}

	public static void handle(Context context, String message) {
		if (!TextUtils.isEmpty(message)) {
			ToastUtil.show(context, message);
		}
	}
}
