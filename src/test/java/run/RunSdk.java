package run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.gamecenter.sdk.matrix.SdkDriver;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

/**
 * Plays the game's part for the SDK: Matrix.init, then (with -Dlogin=account:password) the login
 * screen 257, whose user goes on as the extras access_token and qihoo_user_id, then Matrix.invokeActivity (or with -Dexecute=true Matrix.execute) with -Dcode=... and
 * -Dextras=k=v,... (true/false become booleans, whole numbers ints, a value in double quotes a String
 * without them). Prints the screen's texts, the shown dialog, the toasts, the started Intents and the
 * callback's results, and saves the screen as -Dpng=....
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunSdk {

	@Test
	public void run() throws Exception {
		SdkDriver sdk = new SdkDriver();
		Intent intent = new Intent().putExtra("function_code", Integer.parseInt(System.getProperty("code", "257")));
		String login = System.getProperty("login", "");
		if (login.contains(":")) {
			ContainerActivity screen = sdk.open(new Intent().putExtra("function_code", 257));
			SdkDriver.find(screen.getWindow().getDecorView(), "帐号").setText(login.substring(0, login.indexOf(':')));
			SdkDriver.find(screen.getWindow().getDecorView(), "密码").setText(login.substring(login.indexOf(':') + 1));
			SdkDriver.find(screen.getWindow().getDecorView(), "登录").performClick();
			for (int i = 0; i < 100 && sdk.results.isEmpty(); i++) {
				SdkDriver.pump(100);
			}
			System.out.println("login: " + sdk.results);
			// As a game does, the call hands on the logged-in user (the pay screens read it).
			JSONObject user = new JSONObject(sdk.results.get(0)).optJSONObject("data");
			if (user != null) {
				intent.putExtra("access_token", user.getString("access_token")).putExtra("qihoo_user_id", user.getString("qid"));
			}
			sdk.results.clear();
		}
		for (String pair : System.getProperty("extras", "").split(",")) {
			if (pair.contains("=")) {
				String key = pair.substring(0, pair.indexOf('='));
				String value = pair.substring(pair.indexOf('=') + 1);
				if (value.equals("true") || value.equals("false")) {
					intent.putExtra(key, Boolean.parseBoolean(value));
				} else if (value.matches("-?\\d{1,9}")) {
					intent.putExtra(key, Integer.parseInt(value));
				} else {
					intent.putExtra(key, value.replaceAll("^\"(.*)\"$", "$1"));
				}
			}
		}
		Activity screen = sdk.game;
		if (Boolean.getBoolean("execute")) {
			Matrix.execute(sdk.game, intent, sdk.callback);
			SdkDriver.pump(3000);
		} else {
			ContainerActivity opened = sdk.open(intent);
			SdkDriver.pump(3000);
			screen = opened == null ? screen : opened;
		}
		View root = screen.getWindow().getDecorView();
		System.out.println("screen " + screen.getClass().getSimpleName() + (screen.isFinishing() ? " (finished)" : "")
				+ ": " + SdkDriver.texts(root));
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("dialog: " + SdkDriver.texts(dialog.getWindow().getDecorView()));
		}
		System.out.println("toasts: " + ShadowToast.shownToastCount() + ", the last: " + ShadowToast.getTextOfLatestToast());
		for (Activity a : new Activity[] {sdk.game, screen}) {
			for (Intent started; (started = shadowOf(a).getNextStartedActivity()) != null;) {
				System.out.println("started: " + started + " " + started.getExtras());
			}
		}
		System.out.println("callback: " + sdk.results);
		String png = System.getProperty("png", "target/sdk-screen.png");
		if (root.getWidth() > 0 && root.getHeight() > 0) {
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			try (FileOutputStream out = new FileOutputStream(png)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("saved " + png);
		}
	}
}
