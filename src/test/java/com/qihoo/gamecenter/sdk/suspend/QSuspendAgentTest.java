/*
 * Checks QSuspendAgent's floating ball under Robolectric. After init, each action_login_finish
 * broadcast shows or hides the overlay according to login state and overlay permission. windows
 * filters the window manager's views down to TYPE_APPLICATION_OVERLAY ones. settle advances the
 * main looper two seconds so that posted work finishes before each check. The overlay root is read
 * by child index: the ball at 0, the first menu row at 1 and the second row at 2.
 */
package com.qihoo.gamecenter.sdk.suspend;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.login.plugin.util.AccessTokenStore;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.gamecenter.sdk.suspend.res.ViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QSuspendAgentTest {

	/** The floating windows over the game. */
	private List<View> windows(Application app) {
		ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
		List<View> overlays = new ArrayList<View>();
		for (View v : wm.getViews()) {
			// Only overlay windows count, so other windows of the application do not affect the
			// sizes asserted.
			if (((WindowManager.LayoutParams) v.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
				overlays.add(v);
			}
		}
		return overlays;
	}

	private void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	@Test
	public void loginShowsTheBallWhoseMenuOpensScreensAndLogoutOrDestroyHidesIt() {
		Application app = RuntimeEnvironment.getApplication();
		QSuspendAgent.init(app);
		AccessTokenStore.setLogin("201001", "open201001", "token201001", null);
		// no ball while the user has not let the app draw over other apps
		app.sendBroadcast(new Intent("action_login_finish"));
		settle();
		// Sending the same broadcast again after granting the permission is what shows the ball.
		assertEquals(0, windows(app).size());
		ShadowSettings.setCanDrawOverlays(true);
		app.sendBroadcast(new Intent("action_login_finish"));
		settle();
		assertEquals(1, windows(app).size());
		ViewGroup root = (ViewGroup) windows(app).get(0);
		View menu = root.getChildAt(1);
		ViewGroup secondRow = (ViewGroup) root.getChildAt(2);

		// the ball opens the first row: four entries and "more" in the fifth slot
		root.getChildAt(0).performClick();
		settle();
		assertEquals(View.VISIBLE, menu.getVisibility());
		TextView fifth = (TextView) menu.findViewById(ViewIds.fifthItem);
		TextView more = (TextView) menu.findViewById(ViewIds.moreIcon);
		assertEquals(View.GONE, fifth.getVisibility());
		assertEquals("更多", more.getText().toString());
		// "more" gives its slot to the fifth entry, and the second row holds the entries past the fifth
		more.performClick();
		settle();
		assertEquals(View.VISIBLE, fifth.getVisibility());
		assertEquals(View.GONE, more.getVisibility());
		// The fifth entry takes the more icon's horizontal position, within half a pixel.
		assertEquals(more.getTranslationX(), fifth.getTranslationX(), 0.5f);
		assertEquals(View.VISIBLE, secondRow.getVisibility());
		assertEquals("消息", ((TextView) secondRow.findViewById(ViewIds.firstItem)).getText().toString());

		// an entry closes the menu and opens its screen
		menu.findViewById(ViewIds.firstItem).performClick();
		settle();
		assertEquals(View.GONE, menu.getVisibility());
		assertEquals(View.GONE, secondRow.getVisibility());
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals("com.qihoo.gamecenter.sdk.activity.ContainerActivity", started.getComponent().getClassName());
		assertEquals(2081, started.getIntExtra("function_code", 0));

		// Logout is signalled by the same login-finish broadcast with an empty token store, and
		// that removes the ball.
		AccessTokenStore.clear();
		app.sendBroadcast(new Intent("action_login_finish"));
		settle();
		assertEquals(0, windows(app).size());

		// signed in again, the ball goes when the game ends the SDK
		AccessTokenStore.setLogin("201001", "open201001", "token201001", null);
		app.sendBroadcast(new Intent("action_login_finish"));
		settle();
		assertEquals(1, windows(app).size());
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		Matrix.init(game);
		// Matrix.destroy on the game activity removes the ball even while the user is still logged
		// in.
		Matrix.destroy(game);
		settle();
		assertEquals(0, windows(app).size());
	}
}
