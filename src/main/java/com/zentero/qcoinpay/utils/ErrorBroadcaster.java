package com.zentero.qcoinpay.utils;

import android.content.Context;
import android.content.Intent;

import com.zentero.qcoinpay.common.ResourceStrings;
import com.zentero.qcoinpay.json.models.ErrorModel;

/**
 * Tells a flow's caller how it ended: a broadcast of action getPackageName()+caller with the int
 * extra set_state and the error extras pc_error_code, uc_error_code and error_msg.
 */
public class ErrorBroadcaster {

	public static final int SET_PWD_SUCCESS = 300;
	public static final int RESET_PWD_SUCCESS = 400;
	public static final int SET_PWD_FAIL = 500;
	public static final int RESET_PWD_FAIL = 600;
	/** Binding a mobile number ended without a number submitted (1500) or after one (1600). */
	public static final int BIND_NOT_SUBMITTED = 1500;
	public static final int BIND_FAIL = 1600;
	public static final int BIND_SUCCESS = 1700;

	public static void broadcastSetPwdResult(Context context, boolean isReset, String caller) {
		send(context, isReset ? RESET_PWD_SUCCESS : SET_PWD_SUCCESS, null, caller);
	}

	public static void broadcastSetPwdError(Context context, ErrorModel error, boolean isReset, String caller) {
		send(context, isReset ? RESET_PWD_FAIL : SET_PWD_FAIL, error, caller);
	}

	public static void broadcastErrorCode(Context context, ErrorModel error, int code, String caller) {
		send(context, code, error, caller);
	}

	public static void broadcastBindResult(Context context, String caller) {
		send(context, BIND_SUCCESS, null, caller);
	}

	/** The user left the bind flow. */
	public static void returnBindMobileCancel(Context context, String caller) {
		ErrorModel error = new ErrorModel();
		error.pcErrorCode = "1400";
		error.errorMsg = ResourceStrings.getString(ResourceStrings.StringKey.user_exit);
		send(context, BIND_FAIL, error, caller);
	}

	private static void send(Context context, int state, ErrorModel error, String caller) {
		Intent intent = new Intent().putExtra("set_state", state);
		if (error != null) {
			ProgressUtil.putErrorToIntent(intent, error);
		}
		ProgressUtil.sendResult(context, intent, caller);
	}
}
