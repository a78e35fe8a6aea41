package com.qihoo.gamecenter.sdk.common;

import android.content.Context;
import android.content.Intent;

/** The two kinds of launcher that the dispatcher starts for a function code. */
public interface ActivityLauncher {

	/** Opens a screen in the host activity (ContainerActivity), called from its onCreate. */
	interface OutSdkTask {
		void run(ActivityHost host, Intent intent);
	}

	/** Runs a task from the game's own context and answers through the callback. */
	interface InSdkTask {
		void start(Context context, Intent intent, IDispatcherCallback callback);
	}
}
