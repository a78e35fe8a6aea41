package com.qihoo.gamecenter.sdk.suspend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.login.plugin.util.AccessTokenStore;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.FloatWindow;
import com.qihoo.gamecenter.sdk.suspend.personal.LoginReceiverUtil;

/**
 * The floating window of the SDK. Matrix.init starts it: from then on each "action_login_finish"
 * broadcast shows the floating ball while a user is signed in and hides it when none is (the
 * login sends it after signing in, and after signing out); Matrix.destroy's "action_matrix_destroyed"
 * hides it too.
 */
public class QSuspendAgent {
	private static Context appContext;
	private static FloatWindow floatWindow;

	private static final BroadcastReceiver loginReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (TextUtils.isEmpty(AccessTokenStore.getAccessToken()) || "action_matrix_destroyed".equals(intent.getAction())) {
				if (floatWindow != null) {
					floatWindow.hide();
				}
			} else {
				if (floatWindow == null) {
					floatWindow = new FloatWindow(appContext);
				}
				floatWindow.show();
			}
		}
	};

	/** Once per application; a new one (after the game restarts the SDK) gets its own receiver. */
	public static void init(Context context) {
		if (appContext != context.getApplicationContext()) {
			appContext = context.getApplicationContext();
			floatWindow = null;
			LoginReceiverUtil.registerLoginReceiver(appContext, loginReceiver);
			appContext.registerReceiver(loginReceiver, new IntentFilter("action_matrix_destroyed"), Context.RECEIVER_NOT_EXPORTED);
		}
	}
}
