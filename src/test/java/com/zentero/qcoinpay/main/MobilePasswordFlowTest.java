/*
 * Drives the mobile-password screens against the server. registerUser creates and signs in a new
 * passport account, writing the QcoinConfig statics that every screen opened afterwards reads, so
 * it must run before the first open. One test walks set, modify and forget from the management
 * screen, taking each newly started screen from the application's queue with next(). The other
 * test only backs out of the set screen. Both tests then check the last broadcast to the caller
 * "game_caller".
 */
package com.zentero.qcoinpay.main;

import static com.zentero.qcoinpay.Screens.click;
import static com.zentero.qcoinpay.Screens.next;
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

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;

import com.zentero.framework.login.LoginInfo;
import com.zentero.framework.login.UserConnection;
import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.common.LoadLib;
import com.zentero.qcoinpay.config.QcoinConfig;
import com.zentero.qcoinpay.json.models.SetMPProcessModel;

import java.util.List;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The mobile-password flows, started from the management screen for a newly registered user. */
@RunWith(RobolectricTestRunner.class)
public class MobilePasswordFlowTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Builds "139" plus eight zero-padded random digits, so nextInt giving 4521 yields
	 * 13900004521. A repeat is possible but unlikely, and it matters because an already bound
	 * number is refused.
	 */
	static String newPhone() {
		return "139" + String.format("%08d", new Random().nextInt(100000000));
	}

	/** A new passport account (registered by SMS code), signed in for the Q-coin screens. */
	private void registerUser() {
		LoadLib.loadlib(app);
		String phone = newPhone();
		// Shared slot for the callbacks. It ends up holding either the LoginInfo or an error
		// message, and waitFor polls it.
		Object[] answer = new Object[1];
		UserConnection uc = new UserConnection(app);
		uc.sendSmsCode(phone, new UserConnection.ResultCallBack() {
			public void onSucess() {
				// The code is read inside the send callback, so registration starts only after the
				// send succeeded. smsCode itself waits up to 15 s.
				uc.registByPhone(phone, "pass123", smsCode(phone), new UserConnection.LoginCallBack() {
					public void onSucess(LoginInfo entity) {
						answer[0] = entity;
					}

					public void onError(int stateCode, String errorMsg) {
						answer[0] = errorMsg;
					}
				});
			}

			public void onError(int stateCode, String errorMsg) {
				answer[0] = errorMsg;
			}
		});
		// An error message also ends the wait. The cast below then throws ClassCastException, so a
		// failed registration surfaces there instead of as a timeout.
		assertTrue(waitFor(() -> answer[0] != null));
		LoginInfo info = (LoginInfo) answer[0];
		QcoinConfig.qid = info.qid;
		QcoinConfig.qcookie = info.qCookie;
		QcoinConfig.tcookie = info.tCookie;
		// The user starts with "N", matching the set_mobile_pwd button the test presses first.
		QcoinConfig.hasMobilePwd = "N";
		// Kept so the test can retry this already bound number and expect a refusal.
		bindPhone = phone;
	}

	private String bindPhone;

	private static void back(QcoinActivity screen) {
		// Delivers only a key-down straight to onKeyDown; no key-up follows.
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void setModifyAndResetTheMobilePassword() {
		registerUser();
		QcoinActivity man = open(new Intent().putExtra("pagetype", MimaManAct.class.getName())
				.putExtra("man_caller", "game_caller"));
		click(man, "set_mobile_pwd");

		// The bind screen must refuse an empty number, then a ten-digit one, then the account's
		// own phone, before a new number moves on.
		QcoinActivity bind = next();
		click(bind, "next_step");
		waitForToast("enter_mobile_hint");
		type(bind, "enter_mobile_hint", "1380013800");
		click(bind, "next_step");
		waitForToast("bindmobile_num_error");
		type(bind, "enter_mobile_hint", bindPhone);
		click(bind, "next_step");
		waitForToast("该手机号已被绑定");
		String phone = newPhone();
		type(bind, "enter_mobile_hint", phone);
		click(bind, "next_step");
		// Peeking instead of calling next() at once waits for the server reply. Peek leaves the
		// intent in the queue for next() to take.
		assertTrue(waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));

		QcoinActivity sms = next();
		// Masked as the first three digits, four stars and the last four, so 13900004521 shows as
		// 139****4521.
		waitForText(sms, phone.substring(0, 3) + "****" + phone.substring(7));
		String code = smsCode(phone);
		// The wrong code is whichever of 000000 and 111111 differs from the real one, so the error
		// path always runs.
		type(sms, "sms_code_hint", code.equals("000000") ? "111111" : "000000");
		click(sms, "next_step");
		waitForToast("短信验证码错误");
		type(sms, "sms_code_hint", code);
		click(sms, "next_step");
		assertTrue(waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));

		setNewPassword(next(), "135790");
		waitForToast("set_mobile_pwd_succ_toast");
		// Completing the password screens must also close the bind and SMS screens, while the
		// management screen stays open and now offers modify.
		assertTrue(bind.isFinishing() && sms.isFinishing());
		assertFalse(man.isFinishing());
		waitForText(man, "modify_mobile_pwd");

		click(man, "modify_mobile_pwd");
		QcoinActivity confirm = next();
		type(confirm, "mobile_pwd_hint", "000000");
		click(confirm, "confirm");
		waitForDialog("手机密码错误");
		assertFalse(confirm.isFinishing());
		type(confirm, "mobile_pwd_hint", "135790");
		click(confirm, "confirm");
		assertTrue(waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
		setNewPassword(next(), "246800");
		waitForToast("reset_mobile_pwd_succ_toast");
		assertTrue(confirm.isFinishing());

		// Clears old toasts so the latest toast checked next can only come from this step.
		ShadowToast.reset();
		click(man, "forget_mobile_pwd");
		QcoinActivity captcha = next();
		waitForToast("request_sms_success");
		// smsCode takes the last code sent to the number, which is the one this forget step
		// requested.
		type(captcha, "sms_code_hint", smsCode(phone));
		click(captcha, "next_step");
		assertTrue(waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
		setNewPassword(next(), "112233");
		waitForToast("reset_mobile_pwd_succ_toast");

		// Leaving management must broadcast man_state 700 on the caller's action.
		back(man);
		assertTrue(man.isFinishing());
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		Intent last = sent.get(sent.size() - 1);
		assertEquals(app.getPackageName() + "game_caller", last.getAction());
		assertEquals(700, last.getIntExtra("man_state", 0));
	}

	/** Types the new password, confirms it on the next step and waits for the flow to close. */
	private void setNewPassword(QcoinActivity set, String pwd) {
		// The first screen takes the password and the next one its repeat. Waiting for the second
		// to finish ensures the flow's toast and closures happened before the caller checks them.
		type(set, "mobile_pwd_hint", pwd);
		click(set, "next_step");
		QcoinActivity again = next();
		type(again, "mobile_pwd_again_hint", pwd);
		click(again, "confirm");
		assertTrue(waitFor(again::isFinishing));
	}

	@Test
	public void leavingTheFlowTellsTheCallerAndClosesItsScreens() {
		// Needs no sign-in, because the set screen is left at once.
		QcoinActivity start = open(new Intent().putExtra("pagetype", MimaSetAct.class.getName())
				.putExtra("set_mp_process_model", new SetMPProcessModel("N", "game_caller", QcoinActivity.nextTag(), "N")));
		// Backing out must broadcast set_state 500 with pc_error_code "1400".
		back(start);
		assertTrue(start.isFinishing());
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		Intent last = sent.get(sent.size() - 1);
		assertEquals(app.getPackageName() + "game_caller", last.getAction());
		assertEquals(500, last.getIntExtra("set_state", 0));
		assertEquals("1400", last.getStringExtra("pc_error_code"));
	}
}
