/*
 * Checks how pages hosted by QcoinActivity end a flow. Each test opens one page and acts on it,
 * then reads the last broadcast the application sent. That broadcast's action is the package name
 * joined to the caller name, and its extras carry the state codes. The flow helper builds the
 * intent for every test except the last one. Because lastBroadcast reads only the newest entry,
 * each assertion sees what the step just before it sent.
 */
package com.zentero.qcoinpay.main;

import static com.zentero.qcoinpay.Screens.click;
import static com.zentero.qcoinpay.Screens.open;
import static com.zentero.qcoinpay.Screens.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;

import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.Screens;
import com.zentero.qcoinpay.json.models.SetMPProcessModel;
import com.zentero.qcoinpay.listener.WapPayListener;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The result screen and the web page end their flow and tell its caller. */
@RunWith(RobolectricTestRunner.class)
public class FlowEndTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Throws IndexOutOfBoundsException when nothing was broadcast, so a screen that closes
	 * silently fails here.
	 */
	private Intent lastBroadcast() {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		return sent.get(sent.size() - 1);
	}

	/**
	 * The pagetype extra names the page class to show. The model carries the reset value and the
	 * caller name "game_caller" that the tests expect in the broadcast action, plus a fresh tag
	 * from nextTag.
	 */
	private static Intent flow(Class<?> page, String reset) {
		return new Intent().putExtra("pagetype", page.getName()).putExtra("set_mp_process_model",
				new SetMPProcessModel(reset, "game_caller", QcoinActivity.nextTag(), "N"));
	}

	@Test
	public void resultScreenReportsTheResetAndCloses() {
		// With reset "Y", confirm must close the screen and send set_state 400. The default of 0
		// in getIntExtra makes a missing extra fail instead of pass.
		QcoinActivity screen = open(flow(MimaSetResultAct.class, "Y"));
		click(screen, "confirm");
		assertTrue(screen.isFinishing());
		assertEquals(app.getPackageName() + "game_caller", lastBroadcast().getAction());
		assertEquals(400, lastBroadcast().getIntExtra("set_state", 0));
	}

	@Test
	public void webPageBackFirstStopsLoadingThenLeavesWithABindError() {
		QcoinActivity screen = open(WapAct.getIntent(flow(WapAct.class, "N"), "bind_title",
				"https://payment.example/wap/bind", null, null));
		waitForText(screen, "bind_title");
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press must leave the screen open. Only the second one closes it and
		// broadcasts set_state 1600 with pc_error_code "1400" as a String.
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertFalse(screen.isFinishing());
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(screen.isFinishing());
		assertEquals(1600, lastBroadcast().getIntExtra("set_state", 0));
		assertEquals("1400", lastBroadcast().getStringExtra("pc_error_code"));
	}

	/** The bind page's script object: the page calls the listener that it is given on success. */
	public static class BindScript {
		/**
		 * Static so the test can reach the listener passed to the last BindScript constructed.
		 */
		static WapPayListener listener;

		public BindScript(Activity activity, Object listener) {
			BindScript.listener = (WapPayListener) listener;
		}
	}

	@Test
	public void webPageBindSuccessIsReportedEvenAfterAPause() {
		// BindScript.class and "bind" are passed where the back test passes nulls. setClass is
		// needed because the controller is built directly, not through Screens.open.
		Intent intent = WapAct.getIntent(flow(WapAct.class, "N"), "bind_title", "https://payment.example/wap/bind",
				BindScript.class, "bind").putExtra("wap_pass_param", true).setClass(app, QcoinActivity.class);
		ActivityController<QcoinActivity> screen = Robolectric.buildActivity(QcoinActivity.class, intent).setup();
		// Success is signalled before the pause and resume. waitFor then runs the main looper
		// until the screen finishes, and the broadcast must carry set_state 1700.
		BindScript.listener.handleSetSucc();
		screen.pause().resume();
		assertTrue(Screens.waitFor(() -> screen.get().isFinishing()));
		assertEquals(1700, lastBroadcast().getIntExtra("set_state", 0));
	}

	@Test
	public void aScreenWithoutPageCloses() {
		// An intent without a pagetype extra must make the screen finish during setup.
		assertTrue(open(new Intent()).isFinishing());
	}
}
