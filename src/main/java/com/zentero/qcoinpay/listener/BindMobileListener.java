/*
 * Hands the typed mobile number on to be checked, or leaves the flow.
 */
package com.zentero.qcoinpay.listener;

public interface BindMobileListener {
	void checkAccountExist(String mobile);

	void goBack();

	void handleExit();
}
