/*
 * Lets a result page step back or end the whole flow.
 */
package com.zentero.qcoinpay.listener;

public interface ActResultListener {
	void goBack();

	void handleExit();
}
