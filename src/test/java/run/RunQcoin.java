/*
 * Opens one Q-coin page from system properties and dumps its state. run builds the intent,
 * optionally signs in, opens the screen, types and clicks. print then writes texts, toasts,
 * dialog, started intents, broadcasts and the result, and renders the decor view to a PNG. Each
 * wait lasts a fixed 15 s because waitFor with an always-false condition never returns early.
 */
package run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.Screens;
import com.zentero.qcoinpay.config.QcoinConfig;
import com.zentero.qcoinpay.json.models.SetMPProcessModel;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Opens QcoinActivity on -Dpagetype=... (an Act of com.zentero.qcoinpay.main, or a full class
 * name) with the String extras -Dextras=k=v,... ("true"/"false" as booleans); the runner is the
 * flow's caller (set_mp_process_model, caller "run_is_caller"). -Dlogin=account:password signs in
 * first, -DhasMobilePwd=Y|N says whether the user has a mobile password. -Dtype=hint=value,...
 * fills fields and -Dclick=label presses a button. Prints the screen's texts, toasts, dialog,
 * started intents and broadcasts, and saves target/qcoin-<page>.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunQcoin {
	@Test
	public void run() throws Exception {
		String page = System.getProperty("pagetype", "PayAct");
		// A name without a dot is taken as a class in com.zentero.qcoinpay.main, so PayAct becomes
		// com.zentero.qcoinpay.main.PayAct.
		Intent intent = new Intent().putExtra("pagetype", page.contains(".") ? page : "com.zentero.qcoinpay.main." + page);
		// Values cannot contain commas. Entries with no '=' or an empty key (eq 0) are skipped,
		// and only the first '=' separates, so a=b=c gives key a and value b=c.
		for (String kv : System.getProperty("extras", "").split(",")) {
			int eq = kv.indexOf('=');
			if (eq > 0) {
				String v = kv.substring(eq + 1);
				// Only an exact "true" or "false" becomes a boolean; anything else stays a String.
				if (v.equals("true") || v.equals("false")) {
					intent.putExtra(kv.substring(0, eq), Boolean.parseBoolean(v));
				} else {
					intent.putExtra(kv.substring(0, eq), v);
				}
			}
		}
		// Added only when absent, so an extras entry with this key stays a String.
		if (!intent.hasExtra("set_mp_process_model")) {
			intent.putExtra("set_mp_process_model", new SetMPProcessModel("N", "run_is_caller", QcoinActivity.nextTag(), "N"));
		}
		String login = System.getProperty("login");
		if (login != null) {
			com.zentero.qcoinpay.common.LoadLib.loadlib(RuntimeEnvironment.getApplication());
			// A login without a colon throws ArrayIndexOutOfBoundsException, and a password
			// containing a colon is cut at that colon.
			System.out.println("signed in: qid " + Screens.login(login.split(":")[0], login.split(":")[1]).qid);
		}
		// Assigned even when the property is missing, which sets null.
		QcoinConfig.hasMobilePwd = System.getProperty("hasMobilePwd");
		QcoinActivity screen = Screens.open(intent);
		// Always runs all 300 looper steps, whatever the screen does.
		Screens.waitFor(() -> false); // lets the server answer (15 s)
		for (String kv : System.getProperty("type", "").split(",")) {
			int eq = kv.indexOf('=');
			if (eq > 0) {
				Screens.type(screen, kv.substring(0, eq), kv.substring(eq + 1));
			}
		}
		if (System.getProperty("click") != null) {
			Screens.click(screen, System.getProperty("click"));
			Screens.waitFor(() -> false);
		}
		print(screen, page);
	}

	private static void print(Activity screen, String page) throws Exception {
		System.out.println("screen texts: " + Screens.texts(screen));
		System.out.println("toasts: " + ShadowToast.shownToastCount() + ", last: " + ShadowToast.getTextOfLatestToast());
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("dialog: " + Screens.texts(dialog.getWindow().getDecorView()));
		}
		Intent started;
		// Drains the started-activity queue, so each intent prints once.
		while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			System.out.println("started: " + started + " " + started.getExtras());
		}
		for (Intent b : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			System.out.println("broadcast: " + b.getAction() + " " + b.getExtras());
		}
		System.out.println("finishing: " + screen.isFinishing() + ", result " + shadowOf(screen).getResultCode() + " "
				+ (shadowOf(screen).getResultIntent() == null ? "" : shadowOf(screen).getResultIntent().getExtras()));
		View root = screen.getWindow().getDecorView();
		// Math.max keeps the size at least 1x1, since createBitmap throws on a zero width or
		// height when the view was never laid out.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// Named from the simple class name, so com.zentero.qcoinpay.main.PayAct gives
		// target/qcoin-PayAct.png.
		String file = "target/qcoin-" + page.substring(page.lastIndexOf('.') + 1) + ".png";
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved " + file);
	}
}
