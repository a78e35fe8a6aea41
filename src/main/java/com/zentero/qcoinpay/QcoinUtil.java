package com.zentero.qcoinpay;

import android.content.Context;
import android.content.Intent;

import com.zentero.qcoinpay.config.QcoinConfig;
import com.zentero.qcoinpay.json.models.SetMPProcessModel;
import com.zentero.qcoinpay.main.BindMobileAct;
import com.zentero.qcoinpay.main.BindMobileSmsAct;
import com.zentero.qcoinpay.main.MimaConfirmAct;

/**
 * Starts the Q-coin flows for a signed-in user (qid and passport cookies) and keeps the path of
 * the resource pack. A flow reports its end to the caller by broadcast getPackageName()+caller
 * and closes its own screens, from the first one it opened on.
 */
public class QcoinUtil {

	private static String sResFullPath;

	/** The resource pack's path (relative to the assets); the strings and art come by id. */
	public static void setResFullPath(String path) {
		sResFullPath = path;
	}

	/** Modify the mobile password: the current one is checked first (MimaConfirmAct). */
	public static void gotoMobilePwdConfirm(Context context, String qid, String qcookie, String tcookie,
			String caller) {
		setUser(qid, qcookie, tcookie);
		Intent intent = new Intent(context, QcoinActivity.class);
		intent.putExtra("pagetype", MimaConfirmAct.class.getName());
		intent.putExtra("qid", qid);
		intent.putExtra("qcookie", qcookie);
		intent.putExtra("tcookie", tcookie);
		context.startActivity(intent);
	}

	/**
	 * Sets the mobile password. A first one binds a mobile number through the sign-in server
	 * (BindMobileAct, then its SMS step); a reset proves the bound number (given, or else the one
	 * the payment server knows) by an SMS code from the payment server (BindMobileSmsAct). Both
	 * go on to MimaSetAct and MimaSetConfirmAct.
	 */
	public static void setMobilePwd(Context context, String qid, String qcookie, String tcookie, boolean isReset,
			String caller, String mobile) {
		setUser(qid, qcookie, tcookie);
		Intent intent = new Intent(context, QcoinActivity.class);
		intent.putExtra("set_mp_process_model",
				new SetMPProcessModel(isReset ? "Y" : "N", caller, QcoinActivity.nextTag(), "N"));
		intent.putExtra("if_set_password", true);
		if (isReset) {
			intent.putExtra("pagetype", BindMobileSmsAct.class.getName());
			intent.putExtra("phone_num", mobile);
			intent.putExtra("if_uc_code", "N");
		} else {
			intent.putExtra("pagetype", BindMobileAct.class.getName());
		}
		context.startActivity(intent);
	}

	private static void setUser(String qid, String qcookie, String tcookie) {
		QcoinConfig.qid = qid;
		QcoinConfig.qcookie = qcookie;
		QcoinConfig.tcookie = tcookie;
	}
}
