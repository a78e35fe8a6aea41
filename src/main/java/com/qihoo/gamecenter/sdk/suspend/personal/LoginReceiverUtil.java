/*
 * Registers and unregisters a receiver for the "action_login_finish" broadcast. Callers pass the
 * same context and receiver to both calls. Each call does nothing when either argument is null.
 */
package com.qihoo.gamecenter.sdk.suspend.personal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

public class LoginReceiverUtil {
	
	
	/**
	 * 注册登录广播
	 * @param context
	 * @param receiver
	 */
	public static void registerLoginReceiver(Context context,BroadcastReceiver receiver){
		if (context != null && receiver != null ){
			IntentFilter filter = new IntentFilter();
			filter.addAction("action_login_finish");
			// At or above the O version code, the receiver is registered with
			// RECEIVER_NOT_EXPORTED. Below it, the overload without flags is used.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				context.registerReceiver(receiver, filter);
			}
		}
	}
	
	
	/**
	 * 反注册登录广播
	 * @param context
	 * @param receiver
	 */
	public static void unregisterLoginReceiver(Context context,BroadcastReceiver receiver){
		if (context != null && receiver != null) {
			// The receiver must have been registered through this context. Otherwise Android's
			// unregisterReceiver throws IllegalArgumentException.
			context.unregisterReceiver(receiver);
		}
	}

}
