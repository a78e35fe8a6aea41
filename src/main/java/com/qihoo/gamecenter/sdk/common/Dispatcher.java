package com.qihoo.gamecenter.sdk.common;

import android.content.Context;
import android.content.Intent;

/** Routes a function code to its launcher. */
public interface Dispatcher {

	/** Runs an in-SDK task (ActivityLauncher.InSdkTask) from the caller's context. */
	void execute(Context context, int functionCode, Intent intent, IDispatcherCallback callback);

	/** Opens the screen (ActivityLauncher.OutSdkTask) of the code in the host activity. */
	void startOutSDK(ActivityHost host, int functionCode, Intent intent);
}
