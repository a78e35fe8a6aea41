/*
 * Supplies a page's root ViewGroup and receives the entered password to confirm, or an exit.
 */
package com.zentero.qcoinpay.callback;

import android.view.ViewGroup;

public interface MimaPageCallback {
	ViewGroup getRootViewGroup();

	void gotoConfirmMobilePwd(String mobilePwd);

	void handleExit();
}
