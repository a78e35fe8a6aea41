/*
 * Exercises the earn-gold task rules under Robolectric. status builds a task row with
 * GoldEarnWindow.createTaskItem and takes the text of its last TextView as the row's status. The
 * timer tests seed TimerTaskHandler's per-day minute count and done flags in the goldstore config
 * file, then read them back. setUp logs in a fresh user with nanoTime-based ids for each test, and
 * tearDown stops the timer so its scheduled work does not run into the next test.
 */
package com.qihoo.gamecenter.sdk.support.goldstore.earngold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.login.plugin.storage.PreferenceStore;
import com.qihoo.gamecenter.sdk.login.plugin.util.AccessTokenStore;
import com.qihoo.gamecenter.sdk.login.plugin.util.ConfigPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The earn-gold rules: what each task row's status shows, and the online-time timer. */
@RunWith(RobolectricTestRunner.class)
public class GoldEarnRulesTest {
	/**
	 * Must match the file TimerTaskHandler reads, or the seeded minutes and last-tick values would
	 * go unseen.
	 */
	private static final String FILE = "goldstore_config_file";
	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		AccessTokenStore.setLogin("q" + System.nanoTime(), "openid", "token" + System.nanoTime(), "Q=1; T=1");
	}

	@After
	public void tearDown() {
		TimerTaskHandler.stop();
	}

	private static EarnTask task(String type, String cond, boolean done, int current, int total) {
		EarnTask t = new EarnTask();
		t.id = "201";
		t.type = type;
		t.title = type;
		t.icon = "";
		t.condition = cond;
		t.accomplished = done;
		t.current = current;
		t.total = total;
		return t;
	}

	/**
	 * Relies on the status being the last TextView in depth-first child order; any text added
	 * after it in the row would break these checks.
	 */
	private String status(EarnTask t) {
		List<String> texts = new ArrayList<String>();
		collect(new GoldEarnWindow(activity).createTaskItem(activity, t), texts);
		return texts.get(texts.size() - 1);
	}

	private static void collect(View v, List<String> out) {
		if (v instanceof TextView) {
			out.add(((TextView) v).getText().toString());
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	@Test
	public void taskStatusShowsInstalledDoneToDoPendingOrProgress() {
		String download = "com.example.gamehall|http://www.game.example/download/gamehall.apk";
		assertEquals("做任务", status(task("download", download, false, -1, -1)));
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.example.gamehall";
		// Installing the package named before the '|' in the shadow package manager turns an
		// accomplished download row into the installed label.
		shadowOf(activity.getPackageManager()).installPackage(installed);
		assertEquals("已安装", status(task("download", download, true, -1, -1)));

		assertEquals("已完成", status(task("online", "10", true, 10, 10)));
		assertEquals("待完成", status(task("login_timeslot", "20-22", false, -1, -1)));
		assertEquals("3/10", status(task("online", "10", false, 3, 10)));

		// invite_daily: "do task" until today's local invite count reaches the total
		assertEquals("做任务", status(task("invite_daily", "", false, 0, 3)));
		// Seeds today's invite count as year_month_day_count from Date's getters, with the year
		// counted from 1900 and a zero-based month. Once the count 3 reaches the total 3, the row
		// shows progress instead of the do-task label.
		Date now = new Date();
		PreferenceStore.putString(activity, "goldearn_invite_task_click_NUM_" + AccessTokenStore.getUserId(),
				now.getYear() + "_" + now.getMonth() + "_" + now.getDate() + "_3");
		assertEquals("0/3", status(task("invite_daily", "", false, 0, 3)));
	}

	@Test
	public void onlineMinutesStartAgainOnANewDay() {
		TimerTaskHandler.start(activity, new ArrayList<EarnTask>());
		String key = TimerTaskHandler.buildTimelenKey("q1");
		String done = TimerTaskHandler.buildTaskIdKey("201", "q1");
		ConfigPreferences.putLong(activity, key, 30, FILE);
		ConfigPreferences.putLong(activity, done, 1, FILE);

		// A last tick of now counts as the same day, so 30 becomes 31 and the done flag stays. A
		// tick 24 hours back starts a new day at 1 and clears the flag.
		ConfigPreferences.putLong(activity, "key_last_tick", System.currentTimeMillis(), FILE);
		assertEquals(31, TimerTaskHandler.incrementDayCount(key));
		assertTrue(TimerTaskHandler.isTaskDone(done));

		ConfigPreferences.putLong(activity, "key_last_tick", System.currentTimeMillis() - 24L * 3600 * 1000, FILE);
		assertEquals(1, TimerTaskHandler.incrementDayCount(key));
		assertFalse(TimerTaskHandler.isTaskDone(done));
	}

	@Test
	public void afterLoginTheOnlineTaskIsSubmittedOnceItsMinutesAreReachedUntilTheGameExits() throws Exception {
		// the stand-in server's online task (id 201) asks for 10 minutes
		GoldEarnLogic.onLoginSuccess(activity);
		for (int i = 0; i < 40; i++) {
			pump(50);
		}
		int toasts = ShadowToast.shownToastCount();
		// Ten simulated minutes meet the 10-minute goal; up to 100 short pumps then wait for the
		// award toast.
		for (int minute = 0; minute < 10; minute++) {
			pump(60 * 1000);
		}
		for (int i = 0; i < 100 && ShadowToast.shownToastCount() == toasts; i++) {
			pump(50);
		}
		assertEquals("恭喜获得10金币", ShadowToast.getTextOfLatestToast());
		String qid = AccessTokenStore.getQid();
		assertTrue(TimerTaskHandler.isTaskDone(TimerTaskHandler.buildTaskIdKey("201", qid)));
		// A further minute must not submit the task again, so the toast count stays one above the
		// start.
		pump(60 * 1000);
		pump(500);
		assertEquals(toasts + 1, ShadowToast.shownToastCount());

		GoldEarnLogic.onGameExit(activity);
		// The minutes stored at exit must not grow while another minute passes.
		long minutes = ConfigPreferences.getLong(activity, TimerTaskHandler.buildTimelenKey(qid), 0, FILE);
		pump(60 * 1000);
		assertEquals(minutes, ConfigPreferences.getLong(activity, TimerTaskHandler.buildTimelenKey(qid), 0, FILE));
	}

	/** Lets the main looper's clock run on by the time given, and the server's replies arrive. */
	static void pump(long millis) throws InterruptedException {
		// idleFor moves the paused looper clock on and runs the tasks that fall due. The sleep
		// lets network threads post their replies, which the second idle then runs.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
		Thread.sleep(20);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
