/*
 * Drives GiftExchanger.exchange for one gift id and type, then inspects the next activity it
 * starts: the exchange box for a done or failed exchange, or the address form for a real gift.
 * setUp logs user q1 in and registers a receiver through ExchangeBroadcast that counts broadcasts.
 * The tests use that count to check that only a successful exchange sends one.
 */
package com.qihoo.gamecenter.sdk.support.goldstore.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.login.plugin.util.AccessTokenStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** What an exchange leads to: the exchange box (done or not enough gold), the address form, or a tip. */
@RunWith(RobolectricTestRunner.class)
public class GiftExchangeRulesTest {
	private Activity activity;
	/**
	 * Result codes from onComplete; they serve only as a completion signal and are cleared after
	 * each exchange.
	 */
	private final List<Integer> codes = new ArrayList<Integer>();
	private int broadcasts;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		AccessTokenStore.setLogin("q1", "openid", "token" + System.nanoTime(), "Q=1; T=1");
		ExchangeBroadcast.register(activity, new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				broadcasts++;
			}
		});
	}

	/**
	 * Pumps the main looper until onComplete reports, then reads the started intent. For real
	 * gifts the loop is skipped, and a single idle is enough for the address-form intent to be
	 * started.
	 */
	private Intent exchange(String id, String type) throws InterruptedException {
		GiftExchanger.exchange(activity, ExchangeRequest.create(id, "gift" + id, type, "http://img.example/icons/icon1.png"),
				new GiftExchanger.ExchangeListener() {
					@Override
					public void onStart() {
					}

					@Override
					public void onComplete(GiftExchanger.ExchangeResult result) {
						codes.add(result.code);
					}
				});
		for (int i = 0; i < 200 && codes.size() == 0 && !"real".equals(type); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
		codes.clear();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void aDoneExchangeShowsItsCodeAndOneWithTooLittleGoldTheFailureBox() throws Exception {
		// Gift 101 succeeds: the intent carries exchange_ok true, the gift type and a non-empty
		// code, and exactly one broadcast has arrived.
		Intent done = exchange("101", "digital");
		assertEquals(2077, done.getIntExtra("function_code", 0));
		assertTrue(done.getBooleanExtra("exchange_ok", false));
		assertEquals("digital", done.getStringExtra("gift_type"));
		assertFalse(TextUtils.isEmpty(done.getStringExtra("gift_code")));
		assertEquals(1, broadcasts);

		// Gift 104 fails for lack of gold: exchange_ok is false and the broadcast count stays at
		// 1.
		Intent poor = exchange("104", "digital");
		assertEquals(2077, poor.getIntExtra("function_code", 0));
		assertFalse(poor.getBooleanExtra("exchange_ok", true));
		assertEquals(1, broadcasts);
	}

	@Test
	public void aRealGiftAsksForTheAddressFirst() throws Exception {
		Intent form = exchange("102", "real");
		assertEquals(2076, form.getIntExtra("function_code", 0));
		assertEquals("102", form.getStringExtra("gift_id"));
		assertEquals("real", form.getStringExtra("gift_type"));
		assertEquals("http://img.example/icons/icon1.png", form.getStringExtra("gift_icon"));
	}

	@Test
	public void withoutLoginOnlyTheReloginTipShows() throws Exception {
		// With the token store cleared no activity starts, giving a null intent, and the relogin
		// toast shows instead.
		AccessTokenStore.clear();
		assertNull(exchange("101", "digital"));
		assertEquals("需要重新登录~", ShadowToast.getTextOfLatestToast());
	}
}
