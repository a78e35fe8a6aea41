/*
 * Wraps a single broadcast action: send delivers it only within this package, register listens for
 * it, and unregister removes the receiver. A null context, or a null receiver where one is needed,
 * turns the call into a no-op.
 */
package com.qihoo.gamecenter.sdk.support.goldstore.homepage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

/**
 * "Gift exchanged" broadcast inside the app, sent by GiftExchanger after a successful exchange.
 */
public class ExchangeBroadcast {

	public final static String BROADCAST_ACTION_EXCHANGE = "broadcast_action_exchange_request";

	public static void send(Context context) {
		if (context != null) {
			// setPackage limits delivery to receivers inside this app.
			context.sendBroadcast(new Intent(BROADCAST_ACTION_EXCHANGE).setPackage(context.getPackageName()));
		}
	}

	public static void register(Context context, BroadcastReceiver receiver) {
		if (context != null && receiver != null) {
			IntentFilter filter = new IntentFilter(BROADCAST_ACTION_EXCHANGE);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				// From Android O the flags overload is used, so the receiver is not exported and
				// other apps cannot send to it.
				context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				context.registerReceiver(receiver, filter);
			}
		}
	}

	public static void unregister(Context context, BroadcastReceiver receiver) {
		if (context != null && receiver != null) {
			try {
				// unregisterReceiver throws IllegalArgumentException for a receiver that is not
				// registered; catching it lets unregister be called more than once.
				context.unregisterReceiver(receiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
