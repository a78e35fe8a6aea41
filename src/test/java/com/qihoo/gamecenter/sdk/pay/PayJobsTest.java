/*
 * Runs the pay functions end to end through SdkDriver. setUp signs in 13800138000 with
 * MatrixTest.login and keeps the login's data object, and call builds the game's Intent from that
 * object's access_token and qid. Tests then open ContainerActivity with sdk.open, pump the looper
 * for server replies, click views they find by text or tag, and read the game callback's answer
 * from sdk.results. DispatcherPay.clearActivityRef is called around the login and before each
 * further screen is started. Dialogs are reached through ShadowDialog.getLatestDialog, so each
 * helper acts on whichever dialog was shown last.
 */
package com.qihoo.gamecenter.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.matrix.MatrixTest;
import com.qihoo.gamecenter.sdk.matrix.SdkDriver;
import com.qihoo.gamecenter.sdk.pay.component.PayLoading;
import com.qihoo.gamecenter.sdk.pay.view.PayFloater;
import com.zentero.qcoinpay.Screens;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The pay jobs as the game calls them (Matrix → ContainerActivity → DispatcherPay → launcher →
 * screen) for the sign-in account 13800138000, whose pay data (stubs/server/data/pay.json) has a
 * bound card, platform coins, a coupon and the mobile pay password 654321.
 */
@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {

	/**
	 * New for each test; its constructor destroys the SDK and initialises it again before anything
	 * runs.
	 */
	private SdkDriver sdk;
	/**
	 * The login's "data" object; aUserWithNoBoundCard... replaces it with a second login before
	 * calling call.
	 */
	private JSONObject user;

	@Before
	public void setUp() throws Exception {
		sdk = new SdkDriver();
		// Cleared before the login and again after it, because the login opens screens of its own.
		DispatcherPay.clearActivityRef();
		user = new JSONObject(MatrixTest.login(sdk, "13800138000", "123456")).getJSONObject("data");
		// Drops the login's own callback answer, so that results.get(0) is the pay job's answer.
		sdk.results.clear();
		DispatcherPay.clearActivityRef();
	}

	/** The game's call: the function code and the login's user. */
	private Intent call(int code) throws Exception {
		return new Intent().putExtra("function_code", code).putExtra("access_token", user.getString("access_token"))
				.putExtra("qihoo_user_id", user.getString("qid"));
	}

	/** The shown dialog, after the looper ran for the time given. */
	private static View dialog(long millis) {
		// With millis 0 the do-while in pump still idles the looper once for 20 ms, which is
		// enough for the loading dialog in theLoadingOfTheNextScreenIsBuiltOnIt.
		SdkDriver.pump(millis);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog.getWindow().getDecorView();
	}

	/**
	 * Takes the latest dialog as an AlertDialog holding an EditText, types the password into it
	 * and presses the given button.
	 */
	private static void keyboard(int button, String password) {
		AlertDialog keyboard = (AlertDialog) ShadowDialog.getLatestDialog();
		SdkDriver.find(keyboard.getWindow().getDecorView(), EditText.class).setText(password);
		keyboard.getButton(button).performClick();
	}

	@Test
	public void floatBankPayAsksPasswordThenSmsCodeAndAnswersTheUnpaidResult() throws Exception {
		ContainerActivity screen = sdk.open(call(1025).putExtra("pay_type_default", "BANK_QUICKPAY").putExtra("amount", "5000"));
		SdkDriver.pump(1000);
		assertTrue(SdkDriver.texts(screen.getWindow().getDecorView()).contains("6222 **** 0002)"));
		// The coupon row starts another screen whose Intent carries 1032; the test only checks
		// that Intent and does not start it.
		SdkDriver.find(screen.getWindow().getDecorView(), "代金券抵5").performClick();
		assertEquals(1032, shadowOf(screen).getNextStartedActivity().getIntExtra("function_code", 0));
		SdkDriver.find(screen.getWindow().getDecorView(), "确认支付").performClick();
		SdkDriver.pump(2000);
		// The first keyboard is cancelled with an empty password; the dialog that follows offers
		// to go on, which brings the keyboard back for 654321.
		keyboard(DialogInterface.BUTTON_NEGATIVE, "");
		SdkDriver.find(dialog(300), "继续").performClick();
		keyboard(DialogInterface.BUTTON_POSITIVE, "654321");

		View sms = dialog(1000);
		// Screens.smsCode gives the code that was sent to this phone.
		SdkDriver.find(sms, EditText.class).setText(Screens.smsCode("13800138000"));
		SdkDriver.find(sms, "确认").performClick();
		View result = dialog(3000);
		assertTrue(SdkDriver.texts(result).contains("order not paid"));
		SdkDriver.find(result, "返回游戏").performClick();
		// The unpaid order reaches the game as error_code 1, and the screen finishes.
		assertEquals(1, new JSONObject(sdk.results.get(0)).getInt("error_code"));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void aUserWithNoBoundCardWhoAsksForTheBankFloatGetsTheCashier() throws Exception {
		// A second sign-in, with an account that has no bound card, replaces user before call
		// reads it.
		user = new JSONObject(MatrixTest.login(sdk, "13800138003", "123456")).getJSONObject("data");
		ContainerActivity screen = sdk.open(call(1025).putExtra("pay_type_default", "BANK_QUICKPAY").putExtra("amount", "3600"));
		SdkDriver.pump(1000);
		assertTrue(SdkDriver.texts(screen.getWindow().getDecorView()).contains("没有绑定的银行卡"));
	}

	@Test
	public void theFloatComesBackFromALocalErrorAndHandsOverToTheCashierOnce() throws Exception {
		ContainerActivity screen = sdk.open(call(1025).putExtra("pay_type_default", "BANK_QUICKPAY").putExtra("amount", "5000"));
		SdkDriver.pump(1000);
		// A second floater on the same screen; its copied Intent carries isRecharge, so paying
		// places a recharge order.
		PayFloater floater = new PayFloater(screen, new Intent(screen.getIntent()).putExtra("isRecharge", true),
				new PayParams("BANK_QUICKPAY"), false);
		List<Integer> heard = new ArrayList<Integer>();
		// Keeps only the code of each event the floater passes on.
		floater.setListener((code, view, args) -> heard.add(code));
		floater.setDisplayMode(65281);
		// Kept so that the test can check the button is enabled again after the failed try.
		View pay = SdkDriver.find(floater.getFloaterView(), "确认支付");
		// The recharge order finds no network: paying opens again for another try.
		shadowOf((ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		floater.onCallback(65291, null, new Object[]{"do_pay_order", "BANK_QUICKPAY"});
		assertEquals("网络环境不通", ShadowToast.getTextOfLatestToast());
		assertTrue(pay.isEnabled());

		// Other pay types (65286) once more after the float's view was dropped for the cashier.
		floater.onCallback(65286, null, new Object[0]);
		floater.onCallback(65286, null, new Object[0]);
		// The second 65286 is not passed on: heard holds it once.
		assertEquals(Arrays.asList(65286), heard);
	}

	/** 1028: chooses the 50 yuan limit, saves it and confirms; the password dialog that follows. */
	private static View limitPasswordDialog(ContainerActivity screen) {
		// The limit choices are found by tag, here the 50 choice.
		screen.getWindow().getDecorView().findViewWithTag("50").performClick();
		View save = SdkDriver.find(screen.getWindow().getDecorView(), "保存");
		// The button must actually be on screen; getGlobalVisibleRect returns false when no part
		// of it shows.
		assertTrue(save.getGlobalVisibleRect(new Rect()));
		save.performClick();
		// Confirms the dialog that the save opens, then returns the password dialog that follows
		// it after 300 ms.
		SdkDriver.find(dialog(300), "确定").performClick();
		return dialog(300);
	}

	@Test
	public void accountManagementSavesTheNoPasswordLimitWithTheMobilePayPassword() throws Exception {
		ContainerActivity screen = sdk.open(call(1028));
		View password = limitPasswordDialog(screen);
		SdkDriver.find(password, EditText.class).setText("654321");
		SdkDriver.find(password, "确定").performClick();
		// Polls up to 100 times 100 ms for the game callback, since saving the limit goes through
		// the server.
		for (int i = 0; i < 100 && sdk.results.isEmpty(); i++) {
			SdkDriver.pump(100);
		}
		assertEquals("小额免密支付已开启", ShadowToast.getTextOfLatestToast());
		// A saved limit reaches the game as error_code 0.
		assertEquals(0, new JSONObject(sdk.results.get(0)).getInt("error_code"));
		assertTrue(screen.isFinishing());
	}

	/** The pay loading shown by a screen that has gone, then by the next screen, is built on the next one. */
	@Test
	public void theLoadingOfTheNextScreenIsBuiltOnIt() throws Exception {
		ContainerActivity first = sdk.open(call(1028));
		// The loading is shown on the first screen and dismissed silently, and then that screen
		// finishes.
		PayLoading.INSTANCE.showLoading(first, "正在设置,请稍候...");
		PayLoading.INSTANCE.dismissSilently();
		first.finish();
		DispatcherPay.clearActivityRef();
		ContainerActivity next = sdk.open(call(1028));
		PayLoading.INSTANCE.showLoading(next, "正在设置,请稍候...");
		// PayLoading is a singleton; the text view found in the latest dialog must have next, not
		// the finished first screen, as its context.
		assertSame(next, SdkDriver.find(dialog(0), "正在设置,请稍候...").getContext());
	}

	@Test
	public void aWrongPasswordOffersItsResetByForgetPassword() throws Exception {
		View password = limitPasswordDialog(sdk.open(call(1028)));
		SdkDriver.find(password, EditText.class).setText("000000");
		SdkDriver.find(password, "确定").performClick();
		// After the wrong password the dialog offers the reset; the screen it starts lists the
		// three entries that Screens.texts reads.
		SdkDriver.find(dialog(2000), "忘记密码").performClick();
		assertEquals(Arrays.asList("mima_man_title", "modify_mobile_pwd", "forget_mobile_pwd"), Screens.texts(Screens.next()));
	}

	@Test
	public void theCashiersVoucherRowOpensTheCouponChoiceWhichAnswers108WithTheCoupon() throws Exception {
		// With no pay_type_default the cashier opens, not the float.
		ContainerActivity cashier = sdk.open(call(1025).putExtra("amount", "5000"));
		SdkDriver.pump(1000);
		SdkDriver.find(cashier.getWindow().getDecorView(), "用代金券抵消：5元").performClick();
		Intent choice = shadowOf(cashier).getNextStartedActivity();
		// Cleared before the coupon choice is started, as done for every further screen.
		DispatcherPay.clearActivityRef();
		ContainerActivity coupons = SdkDriver.start(choice);
		// The coupon list comes from the server, so waitForText waits up to 10 s for it.
		assertTrue(SdkDriver.waitForText(coupons, "5元代金券（满30元可用）"));
		SdkDriver.find(coupons.getWindow().getDecorView(), "5元代金券（满30元可用）").performClick();
		// Tapping the coupon answers result code 108 with id c2, amount 500 and limit 3000, and
		// finishes the choice.
		assertEquals(108, shadowOf(coupons).getResultCode());
		Intent coupon = shadowOf(coupons).getResultIntent();
		assertEquals("c2 500 3000", coupon.getStringExtra("coupon_id") + " " + coupon.getStringExtra("coupon_amount") + " "
				+ coupon.getStringExtra("coupon_limit"));
		assertTrue(coupons.isFinishing());

		// The cashier takes the coupon that the choice answers.
		shadowOf(cashier).receiveResult(choice, 108, coupon.putExtra("coupon_amount", "1000"));
		assertTrue(SdkDriver.texts(cashier.getWindow().getDecorView()).contains("用代金券抵消：10元"));
	}

	@Test
	public void afterTheQcoinPageLeavesUnpaidTheCashierCanPayAgain() throws Exception {
		ContainerActivity cashier = sdk.open(call(1025).putExtra("amount", "1000"));
		SdkDriver.pump(1000);
		SdkDriver.find(cashier.getWindow().getDecorView(), "360bi").performClick();
		View pay = SdkDriver.find(cashier.getWindow().getDecorView(), "立即支付");
		pay.performClick();
		// nextStarted passes over the start-up bulletin and waits up to 5 s for the page.
		Intent qcoinPage = SdkDriver.nextStarted(cashier);
		assertEquals("com.zentero.qcoinpay.QcoinActivity", qcoinPage.getComponent().getClassName());
		// The pay button stays disabled while the page is open; result 200 with no data enables it
		// again.
		assertFalse(pay.isEnabled());
		shadowOf(cashier).receiveResult(qcoinPage, 200, null);
		assertTrue(pay.isEnabled());
	}
}
