/*
 * Runs UserConnection's login and user-info requests after LoadLib.loadlib sets up the app. The
 * callback from login() writes either a LoginInfo, or a state code and message, into result. await
 * pumps the main looper until result[0] is set, and fails after 200 tries of 50 ms.
 */
package com.zentero.framework.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.zentero.qcoinpay.common.LoadLib;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserConnectionTest {

	private Application app;
	/**
	 * Slot 0 holds the answer or error code and slot 1 the error message; slot 0 must be reset to
	 * null before reuse, or await returns at once.
	 */
	private final Object[] result = new Object[2];

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		LoadLib.loadlib(app);
	}

	/** Lets the main looper run until a callback has stored its answer. */
	static void await(Object[] result) {
		for (int i = 0; i < 200 && result[0] == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		assertNotNull("no answer", result[0]);
	}

	private UserConnection.LoginCallBack login() {
		return new UserConnection.LoginCallBack() {
			public void onSucess(LoginInfo entity) {
				result[0] = entity;
			}

			public void onError(int stateCode, String errorMsg) {
				result[0] = stateCode;
				result[1] = errorMsg;
			}
		};
	}

	@Test
	public void loginGivesQidAndCookiesThenUserInfoKnowsThem() {
		new UserConnection(app).login("13800138000", "123456", login());
		await(result);
		LoginInfo info = (LoginInfo) result[0];
		assertEquals("100001", info.qid);
		// The Q and T cookies are checked only as lowercase hex strings.
		assertTrue(info.qCookie.matches("[0-9a-f]+"));
		assertTrue(info.tCookie.matches("[0-9a-f]+"));

		result[0] = null;
		// requestForUserRD takes the LoginInfo returned by login, and its answer carries the same
		// qid.
		new UserConnection(app).requestForUserRD(info, login());
		await(result);
		assertEquals("100001", ((LoginInfo) result[0]).qid);
	}

	@Test
	public void wrongPasswordIsAParseFailureWithTheServersMessage() {
		new UserConnection(app).login("13800138000", "wrong", login());
		await(result);
		assertEquals(UserConnection.ErrorCode.ERROR_PARSE_FAILED, result[0]);
		assertEquals("帐号或密码错误", result[1]);
	}
}
