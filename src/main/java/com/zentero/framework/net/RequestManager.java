package com.zentero.framework.net;

import android.content.Context;

/** Cancels the pending requests of a screen. */
public class RequestManager {

	public static void cancelRequests(Context context) {
		HttpConnection.cancel(context);
	}
}
