/*
 * Exercises PayAct against orders the server knows by token, qtoken-1001 to qtoken-1005, each
 * signed with a matching seckey. The tests cover a normal buy, order errors, low balance, password
 * reset by SMS, and setting a first pay password. Every assertion reads displayed strings, toasts
 * or dialogs through Screens, so each text must match exactly.
 */
package com.zentero.qcoinpay.main;

import static com.zentero.qcoinpay.Screens.click;
import static com.zentero.qcoinpay.Screens.confirmDialog;
import static com.zentero.qcoinpay.Screens.open;
import static com.zentero.qcoinpay.Screens.smsCode;
import static com.zentero.qcoinpay.Screens.type;
import static com.zentero.qcoinpay.Screens.waitFor;
import static com.zentero.qcoinpay.Screens.waitForDialog;
import static com.zentero.qcoinpay.Screens.waitForText;
import static com.zentero.qcoinpay.Screens.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.method.PasswordTransformationMethod;

import com.zentero.qcoinpay.QcoinActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayActTest {

	/**
	 * Opens a new screen on every call. The token picks the order and the seckey must match it,
	 * which "wrong-key" breaks below.
	 */
	static QcoinActivity pay(String token, String secKey) {
		return open(new Intent().putExtra("pagetype", PayAct.class.getName()).putExtra("token", token)
				.putExtra("seckey", secKey));
	}

	@Test
	public void buyShowsTheOrderRefusesAWrongPasswordAndEndsUnpaid() {
		QcoinActivity screen = pay("qtoken-1001", "qseckey-1001");
		// Whole-text match: one view holds the product, amount and balance joined by newlines.
		waitForText(screen, "金币x100\nqcoin_amount: 100\nqcoin_balance: 500");

		type(screen, "pay_pwd_hint", "111111");
		// The password field must mask its input.
		assertTrue(com.zentero.qcoinpay.Screens.find(screen, "pay_pwd_hint")
				.getTransformationMethod() instanceof PasswordTransformationMethod);
		click(screen, "pay_now");
		waitForDialog("支付密码错误");
		confirmDialog();
		assertFalse(screen.isFinishing());
		// After a wrong password, the screen stays open but disables pay_now, so a new screen is
		// opened for the right password.
		assertFalse(com.zentero.qcoinpay.Screens.find(screen, "pay_now").isEnabled());

		screen = pay("qtoken-1001", "qseckey-1001");
		waitForText(screen, "pay_now");
		type(screen, "pay_pwd_hint", "123456");
		click(screen, "pay_now");
		// Even the right password ends in this dialog. Confirming it closes the screen with result
		// 200 and pay_state 700.
		waitForDialog("Q币支付未完成");
		confirmDialog();
		assertTrue(screen.isFinishing());
		assertEquals(200, shadowOf(screen).getResultCode());
		assertEquals(700, shadowOf(screen).getResultIntent().getIntExtra("pay_state", 0));
	}


	@Test
	public void orderErrorsEndThePayment() {
		QcoinActivity screen = pay("qtoken-1001", "wrong-key");
		// A wrong key ends the screen with result 200. The next two orders are checked only for
		// their dialog.
		waitForDialog("签名错误");
		confirmDialog();
		assertTrue(screen.isFinishing());
		assertEquals(200, shadowOf(screen).getResultCode());

		pay("qtoken-1003", "qseckey-1003");
		waitForDialog("error_nosupport");
		pay("no-such-order", "qseckey-1001");
		waitForDialog("订单不存在");
	}

	@Test
	public void lowBalanceOffersNoPayment() {
		QcoinActivity screen = pay("qtoken-1005", "qseckey-1005");
		// With the balance below the amount, this text appears and no pay_now button is shown.
		waitForText(screen, "qcoin_balance < qcoin_amount");
		assertFalse(com.zentero.qcoinpay.Screens.texts(screen).contains("pay_now"));
	}

	@Test
	public void resetPasswordBySmsThenPayWithIt() {
		QcoinActivity screen = pay("qtoken-1004", "qseckey-1004");
		waitForText(screen, "forget_pay_pwd");
		click(screen, "forget_pay_pwd");
		// The forget path shows the phone on file for this order, and the code is then read from
		// the server log for that number.
		waitForText(screen, "13800138003");
		click(screen, "get_sms_code");
		waitForToast("request_sms_success");
		String code = smsCode("13800138003");

		// Uses whichever of 000000 and 111111 is not the real code. It must be refused by toast,
		// and the real code then leads to the same dialog as a normal payment.
		type(screen, "sms_code_hint", code.equals("000000") ? "111111" : "000000");
		type(screen, "new_pay_pwd_hint", "222222");
		type(screen, "mobile_pwd_again_hint", "222222");
		click(screen, "pay_now");
		waitForToast("验证码错误");

		type(screen, "sms_code_hint", code);
		click(screen, "pay_now");
		waitForDialog("Q币支付未完成");
	}

	@Test
	public void setPayPasswordChecksTheRepeatThenOffersPaying() {
		QcoinActivity screen = pay("qtoken-1002", "qseckey-1002");
		waitForText(screen, "set_pay_pwd");
		click(screen, "set_pay_pwd");
		// A repeat that differs by one digit must be refused before any success.
		waitForText(screen, "question_answer_hint");
		type(screen, "new_pay_pwd_hint", "333333");
		type(screen, "mobile_pwd_again_hint", "333334");
		type(screen, "question_answer_hint", "blue");
		click(screen, "confirm");
		waitForToast("两次输入的密码不一致");

		type(screen, "mobile_pwd_again_hint", "333333");
		click(screen, "confirm");
		waitForToast("msg_setpwd_success");
		// After success the screen must switch to the pay password field.
		assertTrue(waitFor(() -> com.zentero.qcoinpay.Screens.texts(screen).contains("pay_pwd_hint")));
	}
}
