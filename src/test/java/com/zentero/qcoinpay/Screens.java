package com.zentero.qcoinpay;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zentero.framework.login.LoginInfo;
import com.zentero.framework.login.UserConnection;
import com.zentero.qcoinpay.config.QcoinConfig;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Drives the Q-coin screens in the tests: opens them, waits for the stand-in server, reads them. */
public final class Screens {

	private Screens() {
	}

	public static QcoinActivity open(Intent intent) {
		intent.setClass(RuntimeEnvironment.getApplication(), QcoinActivity.class);
		return Robolectric.buildActivity(QcoinActivity.class, intent).setup().get();
	}

	/** Opens the Q-coin screen that the last one started. */
	public static QcoinActivity next() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("no screen started", intent);
		return Robolectric.buildActivity(QcoinActivity.class, intent).setup().get();
	}

	/** Runs the main looper (its clock too) until the condition holds; false after 15 s. */
	public static boolean waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		return false;
	}

	public static void waitForText(Activity a, String text) {
		assertTrue("no text " + text + " in " + texts(a), waitFor(() -> texts(a).contains(text)));
	}

	public static void waitForToast(String text) {
		assertTrue("no toast " + text + ", last " + ShadowToast.getTextOfLatestToast(),
				waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast())));
	}

	public static void waitForDialog(String message) {
		assertTrue("no dialog " + message, waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() && message.equals(String.valueOf(shadowOf(d).getMessage()));
		}));
	}

	/** Texts and hints of the shown views of the screen. */
	public static List<String> texts(Activity a) {
		return texts(a.getWindow().getDecorView());
	}

	public static List<String> texts(View root) {
		List<String> out = new ArrayList<String>();
		collect(root, out, null);
		return out;
	}

	/** The shown view whose text or hint is the text, the top one when several. */
	public static TextView find(Activity a, String text) {
		List<TextView> views = new ArrayList<TextView>();
		collect(a.getWindow().getDecorView(), null, views);
		TextView found = null;
		for (TextView v : views) {
			if (text.equals(v.getText().toString()) || text.equals(String.valueOf(v.getHint()))) {
				found = v;
			}
		}
		if (found == null) {
			throw new AssertionError("no view " + text + " in " + texts(a));
		}
		return found;
	}

	/** Presses the confirm button of the dialog on top. */
	public static void confirmDialog() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void collect(View v, List<String> texts, List<TextView> views) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			if (texts != null) {
				texts.add(t.getText().length() > 0 ? t.getText().toString() : String.valueOf(t.getHint()));
			}
			if (views != null) {
				views.add(t);
			}
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), texts, views);
			}
		}
	}

	public static void type(Activity a, String hint, String value) {
		find(a, hint).setText(value);
	}

	public static void click(Activity a, String label) {
		assertTrue(find(a, label).performClick());
	}

	/** The last SMS code that the stand-in server sent to the number (its log is the phone's inbox). */
	public static String smsCode(String phone) {
		return smsCode(phone, Integer.MAX_VALUE);
	}

	/** The n-th SMS code (from 1; the last for MAX_VALUE) that the stand-in server sent to the number. */
	public static String smsCode(String phone, int n) {
		String[] code = new String[1];
		assertTrue("no SMS to " + phone, waitFor(() -> {
			try {
				Matcher m = Pattern.compile("SMS to " + phone + ": (\\d+)")
						.matcher(new String(Files.readAllBytes(Paths.get("target/stub-server/server.log")), "UTF-8"));
				for (int i = 0; i < n && m.find(); i++) {
					code[0] = i == n - 1 || n == Integer.MAX_VALUE ? m.group(1) : null;
				}
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			return code[0] != null;
		}));
		return code[0];
	}

	/** Signs in through the passport client and makes the user the Q-coin screens' user. */
	public static LoginInfo login(String account, String password) {
		LoginInfo[] info = new LoginInfo[1];
		new UserConnection(RuntimeEnvironment.getApplication()).login(account, password,
				new UserConnection.LoginCallBack() {
					public void onSucess(LoginInfo entity) {
						info[0] = entity;
					}

					public void onError(int stateCode, String errorMsg) {
						throw new AssertionError(errorMsg);
					}
				});
		assertTrue(waitFor(() -> info[0] != null));
		QcoinConfig.qid = info[0].qid;
		QcoinConfig.qcookie = info[0].qCookie;
		QcoinConfig.tcookie = info[0].tCookie;
		return info[0];
	}
}
