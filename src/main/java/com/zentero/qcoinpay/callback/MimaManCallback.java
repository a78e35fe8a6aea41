/*
 * Five actions reported to a host, each taking no arguments and returning nothing.
 */
package com.zentero.qcoinpay.callback;

public interface MimaManCallback {
	void forgetMobilePwd();

	void modifyMobilePwd();

	void gotoSetMobilePwd();

	void goBack();

	void handleExit();
}
