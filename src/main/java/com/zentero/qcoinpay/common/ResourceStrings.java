package com.zentero.qcoinpay.common;

/**
 * The Q-coin screens' texts by key. They live in the resource pack, which this project does not
 * hold, so each lookup gives the key's own name.
 */
public class ResourceStrings {

	public enum StringKey {
		bind_mobile_success, bindmobile_num_error, cancel, confirm, dialog_exit, dialog_vertify_failed,
		empty_set_identify, enter_mobile_hint, error_net_work, error_nosupport, error_set_identify,
		input_legal_pwd, invalid_user, mobile_invalid_binded, msg_setpwd_failed, msg_setpwd_success,
		net_ex, net_io, net_nullpointer, net_timeout, pay_fail, request_setpwd_fail, request_sms_failed,
		request_sms_success, reset_mobile_pwd_fail_toast, reset_mobile_pwd_succ_toast,
		set_mobile_pwd_fail, set_mobile_pwd_fail_toast, set_mobile_pwd_succ_toast,
		set_mobile_pwd_unknown_toast, sms_auto_input, user_cancel_loading, user_exit,
		// labels of the pages
		bind_mobile_title, bind_mobile_sms_title, sms_code_hint, get_sms_code, next_step,
		mobile_pwd_title, mobile_pwd_hint, mobile_pwd_again_hint, verify_mobile_pwd_title,
		mima_man_title, set_mobile_pwd, modify_mobile_pwd, forget_mobile_pwd, set_mobile_pwd_result,
		pay_title, pay_pwd_hint, pay_now, set_pay_pwd, forget_pay_pwd, new_pay_pwd_hint,
		question_answer_hint, qcoin_balance, qcoin_amount, loading
	}

	public static String getString(StringKey key) {
		return key.name();
	}
}
