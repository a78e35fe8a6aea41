package com.qihoo.gamecenter.sdk.social.plugin;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.pay.DispatcherPay;

/**
 * Runs a function that opens no SDK screen (Matrix.execute and the social screens): the social
 * codes go to the social module (SocialActions), the others to DispatcherPay.execute.
 */
public class ActionDispatcher {

	public void dispatch(Context context, int functionCode, Intent intent, IDispatcherCallback callback) {
		if (!SocialActions.handle(context, functionCode, intent, callback)) {
			new DispatcherPay().execute(context, functionCode, intent, callback);
		}
	}
}
