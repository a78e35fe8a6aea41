package com.qihoo.gamecenter.sdk.suspend.personal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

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
			context.registerReceiver(receiver, filter);
		}
	}
	
	
	/**
	 * 反注册登录广播
	 * @param context
	 * @param receiver
	 */
	public static void unregisterLoginReceiver(Context context,BroadcastReceiver receiver){
		if (context != null && receiver != null) {
			// Android throws if this receiver was never registered on the same context, so pair
			// each call with registerLoginReceiver.
			context.unregisterReceiver(receiver);
		}
	}

}
