// Stand-in for the push library's agent (com.qihoo.psdk.QPushAgent), which no registry serves.
// It is not the real library: init only records that push was started for the app, and no push
// message is ever received.
package com.qihoo.psdk;

import android.content.Context;
import android.util.Log;

public final class QPushAgent {

	private QPushAgent() {
	}

	public static void init(Context context) {
		Log.i("QPushAgent", "push stand-in started for " + context.getPackageName());
	}
}
