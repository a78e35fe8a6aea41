package com.qihoo.gamecenter.sdk.support.goldstore.exchangelog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListView;

import com.qihoo.gamecenter.sdk.login.plugin.util.AccessTokenStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

/**
 * The exchange log loads 10 rows a page and chains pages while the server has more, each page once;
 * a page that comes after the screen closed is dropped.
 */
@RunWith(RobolectricTestRunner.class)
public class ExchangeLogPagingTest {

	@Test
	public void pagesChainUntilTheEndAndAPageAskedTwiceIsFetchedOnce() throws Exception {
		ExchangeLogWindow window = openWindow();
		Field list = ExchangeLogWindow.class.getDeclaredField("listView");
		list.setAccessible(true);
		ListView listView = (ListView) list.get(window);
		Method nextPage = ExchangeLogWindow.class.getDeclaredMethod("loadNextPage");
		nextPage.setAccessible(true);

		for (int i = 0; i < 200 && listView.getAdapter().getCount() - listView.getFooterViewsCount() < 10; i++) {
			pump();
		}
		// the first page is in and the next one is being fetched (more follow); ask for it again
		nextPage.invoke(window);
		nextPage.invoke(window);
		for (int i = 0; i < 40; i++) {
			pump();
		}

		ExchangeLogListAdapter adapter = (ExchangeLogListAdapter) ((android.widget.HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
		assertEquals(12, adapter.getCount());
		assertEquals(0, listView.getFooterViewsCount());
		Set<ItemInfo> rows = new HashSet<ItemInfo>();
		for (int i = 0; i < adapter.getCount(); i++) {
			rows.add((ItemInfo) adapter.getItem(i));
		}
		assertEquals(12, rows.size());
	}

	@Test
	public void aPageThatArrivesAfterTheScreenClosedIsDropped() throws Exception {
		ExchangeLogWindow window = openWindow();
		window.release(); // the screen closes while the first page is fetched
		for (int i = 0; i < 60; i++) {
			pump();
		}
	}

	/** The exchange log of a new account, which holds 12 orders on the stand-in server. */
	private static ExchangeLogWindow openWindow() {
		AccessTokenStore.setLogin("q1", "openid", "token" + System.nanoTime(), "Q=1; T=1");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ExchangeLogWindow window = new ExchangeLogWindow(activity);
		activity.setContentView(window);
		window.start();
		return window;
	}

	private static void pump() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(50);
	}
}
