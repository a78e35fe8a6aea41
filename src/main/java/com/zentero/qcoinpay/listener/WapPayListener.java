package com.zentero.qcoinpay.listener;

public interface WapPayListener {
	void goBack();

	/** The bind succeeded (called by the page's script object). */
	void handleSetSucc();
}
