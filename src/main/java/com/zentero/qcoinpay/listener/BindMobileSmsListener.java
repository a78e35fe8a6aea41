/*
 * Requests or verifies an SMS code for the bound number, or leaves the flow.
 */
package com.zentero.qcoinpay.listener;

public interface BindMobileSmsListener {
	void clickRequestSMSCode(String boundPhone);

	void clickVerifySMSCode(String code);

	void goBack();

	void handleExit();
}
