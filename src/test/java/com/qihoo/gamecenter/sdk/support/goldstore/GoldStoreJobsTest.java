/*
 * Walks the gold store's screens by function code, each opened through SdkDriver after
 * DispatcherPay.clearActivityRef. setUp logs in once. Tests then read shown texts, call the store
 * page's JavaScript bridge by hand, and click buttons found by their text. They follow each screen
 * a click starts through next, which checks the started code before starting it. The home screen
 * is checked again after an exchange made from the screen it started.
 */
package com.qihoo.gamecenter.sdk.support.goldstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.matrix.SdkDriver;
import com.qihoo.gamecenter.sdk.pay.DispatcherPay;
import com.qihoo.gamecenter.sdk.support.goldstore.homepage.GoldStoreJavascriptInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The gold store's jobs from the game's call: Matrix → ContainerActivity → DispatcherPay → layer → screen. */
@RunWith(RobolectricTestRunner.class)
public class GoldStoreJobsTest {
	private SdkDriver sdk;

	@Before
	public void setUp() {
		sdk = new SdkDriver();
		DispatcherPay.clearActivityRef();
		ContainerActivity login = sdk.open(new Intent().putExtra("function_code", 257));
		SdkDriver.find(root(login), "帐号").setText("13800138000");
		SdkDriver.find(root(login), "密码").setText("123456");
		SdkDriver.find(root(login), "登录").performClick();
		// The loop waits until the login sends any result to the game, at most 100 rounds of 100
		// ms.
		for (int i = 0; i < 100 && sdk.results.isEmpty(); i++) {
			SdkDriver.pump(100);
		}
		// The reference is cleared again, so the first tested screen does not find the login
		// screen's activity.
		DispatcherPay.clearActivityRef();
	}

	private static View root(ContainerActivity screen) {
		return screen.getWindow().getDecorView();
	}

	private static List<String> texts(ContainerActivity screen) {
		return SdkDriver.texts(root(screen));
	}

	private ContainerActivity open(int code, Intent extras) {
		DispatcherPay.clearActivityRef();
		// function_code is added to the caller's intent, which may already hold the screen's
		// extras.
		return sdk.open(extras.putExtra("function_code", code));
	}

	/** The SDK screen that the screen started last: its Intent must carry the function code. */
	private static ContainerActivity next(ContainerActivity from, int code) {
		// A wrong code fails the test before that screen is built; the reference is cleared first,
		// as open does.
		Intent started = SdkDriver.nextStarted(from);
		assertEquals(code, started.getIntExtra("function_code", 0));
		DispatcherPay.clearActivityRef();
		return SdkDriver.start(started);
	}

	/**
	 * This collects every view of the type, hidden ones included, depth first into the given list,
	 * so index 0 is the first in layout order.
	 */
	private static <T extends View> List<T> all(View view, Class<T> type, List<T> into) {
		if (type.isInstance(view)) {
			into.add(type.cast(view));
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			all(((ViewGroup) view).getChildAt(i), type, into);
		}
		return into;
	}

	@Test
	public void storeHomeShowsTheGoldAndItsPageExchangesAGiftWhoseCodeCanBeCopied() {
		ContainerActivity home = open(2075, new Intent());
		assertTrue(SdkDriver.waitForText(home, "500金币"));
		// The first WebView holds the store page, and its bridge is looked up under the name
		// GoldStore.
		WebView page = all(root(home), WebView.class, new ArrayList<WebView>()).get(0);
		assertEquals("https://api.store.example/10/ucenter/store?appid=200001", shadowOf(page).getLastLoadedUrl());
		GoldStoreJavascriptInterface bridge = (GoldStoreJavascriptInterface) shadowOf(page).getJavascriptInterface("GoldStore");
		// A digital gift's trade callback starts 2077 with a gift code and copy button. Copying
		// must put a shown text on the clipboard, and the home screen's gold must drop from 500 to
		// 480.
		bridge.tradeGiftCallback("{\"giftid\":\"101\",\"name\":\"新手礼包\",\"type\":\"digital\"}");

		ContainerActivity box = next(home, 2077);
		assertTrue(texts(box).contains("礼包码"));
		SdkDriver.find(root(box), "复制").performClick();
		ClipboardManager clipboard = (ClipboardManager) box.getSystemService(Context.CLIPBOARD_SERVICE);
		assertTrue(texts(box).contains(clipboard.getPrimaryClip().getItemAt(0).getText().toString()));
		assertTrue(SdkDriver.waitForText(home, "480金币"));

		// Clicking a 360coin gift through the bridge starts 2079, showing that gift's name.
		bridge.clickGiftCallback("{\"giftid\":\"103\",\"name\":\"10个360币\",\"type\":\"360coin\"}");
		assertTrue(SdkDriver.waitForText(next(home, 2079), "10个360币"));
	}

	@Test
	public void aRealGiftIsExchangedOnceTheAddressFormIsFilled() {
		ContainerActivity form = open(2076, new Intent().putExtra("gift_id", "102").putExtra("gift_name", "充电宝")
				.putExtra("gift_type", "real"));
		List<String> shown = texts(form);
		// The confirm button has no text lookup here, so it is taken as the first child of the
		// cancel button's parent.
		View confirm = ((ViewGroup) SdkDriver.find(root(form), "取消兑换").getParent()).getChildAt(0);
		confirm.performClick();
		assertEquals("请填写地址信息！", ShadowToast.getTextOfLatestToast());
		// The fields in layout order are address, name and phone. A phone of only spaces must
		// still give the phone toast, so blank input counts as empty.
		List<EditText> fields = all(root(form), EditText.class, new ArrayList<EditText>());
		fields.get(0).setText("北京市海淀区1号");
		fields.get(1).setText("张三");
		fields.get(2).setText("  ");
		confirm.performClick();
		assertEquals("请填写电话号码！", ShadowToast.getTextOfLatestToast());
		fields.get(2).setText("13800138000");
		confirm.performClick();

		ContainerActivity box = next(form, 2077);
		// shown was read before any click, so the gift name came from the intent extras.
		assertTrue(shown.contains("充电宝"));
		assertTrue(texts(box).contains("玩家你好，\n恭喜你成功兑换：充电宝"));
		// A real gift's box greets with the gift name and shows no gift code.
		assertFalse(texts(box).contains("礼包码"));
	}

	@Test
	public void theExchangeBoxTellsWhenTheGoldIsShortAndLeadsToEarningIt() {
		// exchange_ok false puts the box in its short-of-gold state. Its earn button finishes the
		// box and starts 2080, which lists the daily tasks.
		ContainerActivity box = open(2077, new Intent().putExtra("exchange_ok", false).putExtra("gift_type", "digital"));
		assertTrue(texts(box).contains("亲爱的玩家你好，你的金币余额\n不足，快去赢取金币吧！"));
		SdkDriver.find(root(box), "赢取金币").performClick();
		assertTrue(box.isFinishing());
		assertTrue(SdkDriver.waitForText(next(box, 2080), "每日任务"));
	}

	@Test
	public void theExchangeLogListsTheGiftsAndARowOpensItsDetail() {
		ContainerActivity log = open(2078, new Intent());
		assertTrue(SdkDriver.waitForText(log, "新手礼包"));
		((View) SdkDriver.find(root(log), "新手礼包").getParent()).performClick();
		ContainerActivity detail = next(log, 2079);
		assertTrue(detail.getIntent().getBooleanExtra("is_exchange_log", false));
		assertTrue(SdkDriver.waitForText(detail, "订单号："));
		assertTrue(texts(detail).contains("兑换详情"));
	}

	@Test
	public void aGiftsDetailExchangesItAndThenShowsTheOrder() {
		// As a plain detail, the screen shows no order number until confirming. The exchange
		// starts 2077 with exchange_ok true, and the detail then shows the order and drops its
		// confirm button.
		ContainerActivity detail = open(2079, new Intent().putExtra("gift_id", "103"));
		assertTrue(SdkDriver.waitForText(detail, "100金币"));
		assertFalse(texts(detail).contains("订单号："));
		SdkDriver.find(root(detail), "确认兑换").performClick();
		assertTrue(next(detail, 2077).getIntent().getBooleanExtra("exchange_ok", false));
		assertTrue(SdkDriver.waitForText(detail, "订单号："));
		assertFalse(texts(detail).contains("确认兑换"));
	}

	@Test
	public void aDownloadTaskIsSubmittedThenDownloadedInTheBrowser() {
		ContainerActivity tasks = open(2080, new Intent());
		assertTrue(SdkDriver.waitForText(tasks, "下载并安装游戏大厅"));
		String apk = "http://www.game.example/download/gamehall.apk";
		// installBrowser gives the apk url an activity to resolve to. The task's row sits two
		// levels above its title, and the do-task text's parent takes the click.
		SdkDriver.installBrowser(tasks, apk);
		View doTask = (View) SdkDriver.find(root(tasks), "下载并安装游戏大厅").getParent().getParent();
		((View) SdkDriver.find((View) doTask, "做任务").getParent()).performClick();
		assertEquals(Uri.parse(apk), SdkDriver.nextStarted(tasks).getData());
	}
}
