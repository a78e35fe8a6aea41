/*
 * Receives the new mobile password typed twice, gives the root view, goes back or exits.
 */
package com.zentero.qcoinpay.listener;

import android.view.ViewGroup;

public interface MimaSetPwdListener {
	void clickSetMobilePwd(String againPwd, String pwd);

	void goBack();

	ViewGroup getRootViewGroup();

	void handleExit();
}
