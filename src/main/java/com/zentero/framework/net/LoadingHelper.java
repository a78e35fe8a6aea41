package com.zentero.framework.net;

import android.content.Context;

/** Cancels the pending requests of a screen whose loading view is closed. */
public class LoadingHelper {

	public static void cancel(Context context) {
		HttpConnection.cancel(context);
	}
}
