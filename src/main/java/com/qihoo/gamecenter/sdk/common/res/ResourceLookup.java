package com.qihoo.gamecenter.sdk.common.res;

/**
 * The SDK's texts by id. The resource pack that holds them is not part of the project, so a
 * lookup returns the id's own name.
 */
public final class ResourceLookup {

	/** The ids of the texts that the SDK shows. */
	public enum StringIds {
		card_num, cservice_btn_send, cservice_editor_hint, cservice_msg_send_failure, cservice_msg_sending,
		debug_mode_pro, error_card_num, error_card_password, loading_tip, network_not_connected, order_num,
		order_submitted, order_submitted_tip, password, pay_on_going, pls_check_net_then_retry,
		qib_balance_label, qib_query_fail, qib_query_success, recharge_center, reinput_card_num,
		reinput_card_password, retry_for_recharge, retry_for_recharge_order
	}

	private ResourceLookup() {
	}

	public static String getString(StringIds id) {
		return id.name();
	}
}
