package com.zentero.qcoinpay.utils;

import android.content.Context;
import android.content.Intent;

import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.json.models.SetMPProcessModel;
import com.zentero.qcoinpay.main.BindMobileSmsAct;

public class NavigationUtil {

	/**
	 * Opens the SMS step of binding the number that the mobile step checked with the sign-in
	 * server: the code goes through the same server (if_uc_code "Y"), and Back returns to the
	 * mobile step (backto_bindmb "Y").
	 */
	public static void gotoBindMobileSms(Context context, String mobile, SetMPProcessModel model,
			boolean ifSetPassword, String smsLabel) {
		Intent intent = new Intent(context, QcoinActivity.class);
		intent.putExtra("pagetype", BindMobileSmsAct.class.getName());
		intent.putExtra("phone_num", mobile);
		intent.putExtra("set_mp_process_model", model);
		intent.putExtra("if_set_password", ifSetPassword);
		intent.putExtra("bind_mobile_sms_label", smsLabel);
		intent.putExtra("backto_bindmb", "Y");
		intent.putExtra("if_uc_code", "Y");
		context.startActivity(intent);
	}
}
