package com.zentero.qcoinpay.listener;

import android.view.View;
import android.view.ViewGroup;

/** What the pay pages ask of PayAct. */
public interface PayViewListener {
	ViewGroup getRootViewGroup();

	/** A sub page (its class name) closes; 200 = back to the main page. */
	void goBack(String className, int pageValue);

	void showNewWindow(String state, String phone, View view);

	void showNewWindow(String state, String phone, String userQuestion, String questionTips, String phoneEditable,
			View view);

	void clickBuy(View view, String state, String offer, String phoneOrPwd, String toast, boolean hasPaypwd);

	void clickSetPwd(String qcoinPwd, String newPwd, String questionId, String answer);

	void clickRequestSMSCode(String state, String phone);

	void clickResetPwd(String phone, String code);

	void clickResetPwd(String smsCode, String psw, String pswRepeat);

	void showExitPop();

	void clickSetMobilePwd(String qid, String qcookie, String tcookie, boolean isReset);
}
