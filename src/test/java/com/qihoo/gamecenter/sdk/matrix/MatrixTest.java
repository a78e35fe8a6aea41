/*
 * End-to-end Robolectric tests of the SDK's entry points through SdkDriver. Each test launches
 * screens by putting a function_code extra on an intent. It finds views by their visible text or
 * hint, fills them in and taps them, and pumps the main looper until sdk.results holds the
 * callback's answers. DispatcherPay keeps a guard that closes a repeated identical launch, so
 * setUp and several tests clear it. Tests that need a user log in first through the login screen.
 */
package com.qihoo.gamecenter.sdk.matrix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.ErrorMessages;
import com.qihoo.gamecenter.sdk.common.account.AccountState;
import com.qihoo.gamecenter.sdk.pay.DispatcherPay;
import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.Screens;
import com.zentero.qcoinpay.main.BindMobileAct;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** The SDK's start: Matrix → ContainerActivity → DispatcherPay → launcher → screen. */
@RunWith(RobolectricTestRunner.class)
public class MatrixTest {

	/**
	 * These credentials are expected to log in; any other password gets the account-or-password
	 * error.
	 */
	static final String ACCOUNT = "13800138000";
	static final String PASSWORD = "123456";

	private SdkDriver sdk;

	@Before
	public void setUp() {
		sdk = new SdkDriver();
		// Without this, a launch that matches an earlier test's launch would be closed at once.
		DispatcherPay.clearActivityRef();
	}

	static Intent code(int functionCode) {
		// The function_code extra selects the screen or task that is run.
		return new Intent().putExtra("function_code", functionCode);
	}

	static View root(ContainerActivity screen) {
		return screen.getWindow().getDecorView();
	}

	/** Logs in through the login screen (257) and returns its answer. */
	public static String login(SdkDriver sdk, String account, String password) {
		ContainerActivity screen = sdk.open(code(257));
		SdkDriver.find(root(screen), "帐号").setText(account);
		SdkDriver.find(root(screen), "密码").setText(password);
		SdkDriver.find(root(screen), "登录").performClick();
		// Waits up to 100 × 100 ms while the screen shows "正在登录..." and has not finished.
		for (int i = 0; i < 100 && !screen.isFinishing() && SdkDriver.texts(root(screen)).contains("正在登录..."); i++) {
			SdkDriver.pump(100);
		}
		// When there is no callback answer, the screen's texts are returned, so a failed login
		// shows its error message.
		return sdk.results.isEmpty() ? SdkDriver.texts(root(screen)).toString() : sdk.results.get(0);
	}

	@Test
	public void callsBeforeInitAnswerNotInitialized() {
		// After destroy, both entry points answer NOT_INITIALIZED, and no activity is started.
		Matrix.destroy(sdk.game);
		Matrix.execute(sdk.game, code(2052), sdk.callback);
		Matrix.invokeActivity(sdk.game, code(257), sdk.callback);
		assertEquals(Arrays.asList(ErrorMessages.NOT_INITIALIZED, ErrorMessages.NOT_INITIALIZED), sdk.results);
		assertNull(shadowOf(sdk.game).getNextStartedActivity());
	}

	@Test
	public void loginGateRefusesUntilLoginIsCalledThenUntilTheUserIsIn() {
		// Before login has been called, code 260 closes itself, and it and execute both answer the
		// not-called error.
		ContainerActivity refused = sdk.open(code(260));
		assertTrue(refused.isFinishing());
		Matrix.execute(sdk.game, code(2052), sdk.callback);
		String notCalled = String.format(ErrorMessages.ERROR_FORMAT, "尚未调用登录接口");
		assertEquals(Arrays.asList(notCalled, notCalled), sdk.results);

		// Opening the login screen counts as calling login. Backing out then leaves no logged-in
		// user, so code 260 gives a different error.
		ContainerActivity loginScreen = sdk.open(code(257));
		assertTrue(SdkDriver.texts(root(loginScreen)).contains("帐号登录"));
		loginScreen.onBackPressed();
		assertTrue(loginScreen.isFinishing());
		sdk.results.clear();
		assertTrue(sdk.open(code(260)).isFinishing());
		assertEquals(String.format(ErrorMessages.ERROR_FORMAT, "SDK无登录状态QT"), sdk.results.get(0));
	}

	@Test
	public void loginRecordsTheUserAndTellsTheSdk() throws Exception {
		String wrong = login(sdk, ACCOUNT, "wrong-password");
		// A wrong password gives no callback answer and does not log the user in.
		assertTrue(sdk.results.isEmpty());
		assertFalse(AccountState.isLoggedIn());
		assertTrue(wrong, wrong.contains("帐号或密码错误"));

		// A fresh driver and a cleared guard let the same login screen open again.
		sdk = new SdkDriver();
		DispatcherPay.clearActivityRef();
		JSONObject answer = new JSONObject(login(sdk, ACCOUNT, PASSWORD));
		assertEquals(0, answer.getInt("error_code"));
		assertEquals(AccountState.getQihooUserId(), answer.getJSONObject("data").getString("qid"));
		assertTrue(AccountState.isLoggedIn());
		List<Intent> broadcasts = shadowOf(sdk.game.getApplication()).getBroadcastIntents();
		// A successful login ends with the action_login_finish broadcast.
		assertEquals("action_login_finish", broadcasts.get(broadcasts.size() - 1).getAction());
	}

	@Test
	public void registerSendsTheSmsCodeThenRegistersWithCodeAndPassword() throws Exception {
		// nanoTime mod 10^8 is padded to 8 digits, so a value ending in 12345678 gives
		// "13912345678", an 11-digit number.
		String number = "139" + String.format("%08d", System.nanoTime() % 100000000); // a new one each run
		ContainerActivity screen = sdk.open(code(259));
		TextView phone = SdkDriver.find(root(screen), "use_other_phone_edit_hint");
		// A 7-digit number is rejected for its length before any SMS is sent.
		phone.setText("1380013");
		SdkDriver.find(root(screen), "use_ohter_phone_btn").performClick();
		assertTrue(SdkDriver.waitForText(screen, "手机号长度不合法"));
		SdkDriver.pump(600); // the button drops a second tap within half a second
		phone.setText(number);
		SdkDriver.find(root(screen), "use_ohter_phone_btn").performClick();
		for (int i = 0; i < 100 && SdkDriver.find(root(screen), "注册") == null; i++) {
			SdkDriver.pump(100); // the code step shows once the SMS is sent
		}
		SdkDriver.find(root(screen), "注册").performClick();
		// Tapping register with empty fields shows the prompt for the code and a password of at
		// least 6 characters.
		assertTrue(SdkDriver.texts(root(screen)).contains("请输入验证码和至少6位的密码"));
		// Screens.smsCode gives the code that the number received.
		SdkDriver.find(root(screen), "短信验证码").setText(Screens.smsCode(number));
		SdkDriver.find(root(screen), "设置密码").setText("pass123");
		SdkDriver.find(root(screen), "注册").performClick();
		for (int i = 0; i < 100 && sdk.results.isEmpty(); i++) {
			SdkDriver.pump(100);
		}
		assertEquals(AccountState.getQihooUserId(), new JSONObject(sdk.results.get(0)).getJSONObject("data").getString("qid"));
		assertTrue(AccountState.isLoggedIn());
	}

	@Test
	public void realNameFormChecksTheIdNumber() throws Exception {
		login(sdk, ACCOUNT, PASSWORD);
		sdk.results.clear();
		ContainerActivity screen = sdk.open(code(260));
		SdkDriver.find(root(screen), "真实姓名").setText("张三");
		SdkDriver.find(root(screen), "身份证号码").setText("110101199003070000");
		SdkDriver.find(root(screen), "提交").performClick();
		// The first ID number is rejected; the second one below is accepted.
		assertTrue(SdkDriver.waitForText(screen, "身份证号码不合法"));
		SdkDriver.find(root(screen), "身份证号码").setText("11010519491231002X");
		SdkDriver.find(root(screen), "提交").performClick();
		for (int i = 0; i < 100 && sdk.results.isEmpty(); i++) {
			SdkDriver.pump(100);
		}
		assertEquals(0, new JSONObject(sdk.results.get(0)).getInt("errno"));
		// A successful submit answers errno 0 and closes the form.
		assertTrue(screen.isFinishing());
	}

	/** Every screen code of DispatcherPay.startOutSDK opens its screen for a logged-in user. */
	@Test
	public void everyScreenCodeOpensItsScreen() {
		login(sdk, ACCOUNT, PASSWORD);
		// Every launch carries url and gift_id extras, and the guard is cleared before each one,
		// so only a screen that refuses its code would finish.
		int[] codes = {257, 258, 259, 260, 263, 1025, 1028, 1029, 1030, 1031, 1032, 1033, 1034, 2049, 2050, 2057, 2059,
				2068, 2069, 2072, 2073, 2074, 2075, 2076, 2077, 2078, 2079, 2080, 2081, 526};
		for (int functionCode : codes) {
			DispatcherPay.clearActivityRef();
			ContainerActivity screen = sdk.open(code(functionCode).putExtra("url", "http://service.example/")
					.putExtra("gift_id", "1"));
			assertFalse("code " + functionCode, screen.isFinishing());
		}
	}

	@Test
	public void executeRunsTheInSdkTasksAndTheSocialCalls() throws Exception {
		login(sdk, ACCOUNT, PASSWORD);
		shadowOf(sdk.game).clearNextStartedActivities();
		sdk.results.clear();
		Matrix.execute(sdk.game, code(2052), sdk.callback);
		// For a logged-in user, code 2052 opens the screen with code 2069.
		assertEquals(2069, shadowOf(sdk.game).getNextStartedActivity().getIntExtra("function_code", 0));
		Matrix.execute(sdk.game, code(519), sdk.callback);
		Matrix.execute(sdk.game, code(518), sdk.callback);
		// 519 and 518 each answer once; the test waits up to 10 seconds for both answers.
		for (int i = 0; i < 100 && sdk.results.size() < 2; i++) {
			SdkDriver.pump(100);
		}
		assertEquals(0, new JSONObject(sdk.results.get(0)).getInt("errno"));
		assertEquals(0, new JSONObject(sdk.results.get(1)).getInt("errno"));
	}

	@Test
	public void bindPhoneOpensTheQcoinBindScreensAndAnswersTheirEnd() throws Exception {
		login(sdk, ACCOUNT, PASSWORD);
		sdk.results.clear();
		ContainerActivity screen = sdk.open(code(263));
		// Code 263 starts QcoinActivity with the bind-mobile page.
		Intent bind = shadowOf(screen).getNextStartedActivity();
		assertEquals(BindMobileAct.class.getName(), bind.getStringExtra("pagetype"));
		QcoinActivity page = Robolectric.buildActivity(QcoinActivity.class, bind).setup().get();
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		SdkDriver.pump(300);
		// Going back before a number is submitted answers set_state 1500,
		// ErrorBroadcaster.BIND_NOT_SUBMITTED, and both screens close.
		assertEquals(1500, new JSONObject(sdk.results.get(0)).getInt("set_state"));
		assertTrue(page.isFinishing());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void aSecondIdenticalLaunchIsClosedUntilTheGuardIsCleared() {
		ContainerActivity first = sdk.open(code(257));
		assertFalse(first.isFinishing());
		// While the guard holds the first launch, an identical second launch closes itself.
		assertTrue(sdk.open(code(257)).isFinishing());
		DispatcherPay.clearActivityRef();
		assertFalse(sdk.open(code(257)).isFinishing());
	}

	@Test
	public void theParamsFormAndAnActionCodeRelaunchOpenTheirScreens() {
		login(sdk, ACCOUNT, PASSWORD);
		// The inner "params" object of the params extra becomes the intent's own extras, such as
		// function_code and url.
		Intent web = new Intent(sdk.game, ContainerActivity.class).putExtra("params",
				"{\"screen_orientation\":2,\"params\":{\"function_code\":2073,\"url\":\"http://service.example/\",\"app_name\":\"\",\"sms\":\"\"}}");
		ContainerActivity page = SdkDriver.start(web);
		assertFalse(page.isFinishing());
		assertEquals(2073, page.getIntent().getIntExtra("function_code", 0));
		assertEquals("http://service.example/", page.getIntent().getStringExtra("url"));

		ContainerActivity relogin = SdkDriver.start(new Intent(sdk.game, ContainerActivity.class)
				.putExtra("action_code", 4009911));
		assertTrue(SdkDriver.texts(root(relogin)).contains("帐号登录"));
	}
}
