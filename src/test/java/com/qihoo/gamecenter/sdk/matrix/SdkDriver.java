package com.qihoo.gamecenter.sdk.matrix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.support.utils.ImageDownloadHelper;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Plays the game's part for the tests and the runner: a plain game Activity that starts the SDK
 * through Matrix, opens the ContainerActivity that Matrix asked for, and lets the looper run.
 */
public class SdkDriver {

	public final Activity game = Robolectric.buildActivity(Activity.class).setup().get();
	public final List<String> results = new ArrayList<String>();
	public final IDispatcherCallback callback = new IDispatcherCallback() {
		@Override
		public void onFinished(String data) {
			results.add(data);
		}
	};

	/** Starts from a destroyed SDK, so no state of an earlier run is left. */
	public SdkDriver() {
		Matrix.destroy(game);
		forgetEarlierDownloads();
		Matrix.init(game);
	}

	/**
	 * An image download that an earlier test started reports to that test's looper, which is gone;
	 * its URL would stay pending in ImageDownloadHelper and hold back this test's download of it.
	 */
	private static void forgetEarlierDownloads() {
		try {
			Field pending = ImageDownloadHelper.class.getDeclaredField("pendingCallbacks");
			pending.setAccessible(true);
			((Map<?, ?>) pending.get(null)).clear();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Matrix.invokeActivity, then the ContainerActivity it started (null when none was). */
	public ContainerActivity open(Intent intent) {
		Matrix.invokeActivity(game, intent, callback);
		return start(shadowOf(game).getNextStartedActivity());
	}

	/** Creates the activity of an Intent that the SDK started, as Android would, and lets it run. */
	public static ContainerActivity start(Intent started) {
		if (started == null) {
			return null;
		}
		ContainerActivity activity = Robolectric.buildActivity(ContainerActivity.class, started).setup().get();
		activity.onWindowFocusChanged(true);
		pump(300);
		return activity;
	}

	/**
	 * The next Intent that a screen started, within 5 s. The start-up bulletin (2072), which the
	 * login opens when its picture is ready, is passed over.
	 */
	public static Intent nextStarted(Activity from) {
		for (int i = 0; i < 100; i++) {
			pump(50);
			Intent started = shadowOf(from).getNextStartedActivity();
			if (started != null && started.getIntExtra("function_code", 0) != 2072) {
				return started;
			}
		}
		return null;
	}

	/**
	 * Runs the main looper, its clock too, for the time given, so that replies of the stand-in
	 * server and delayed tasks arrive.
	 */
	public static void pump(long millis) {
		long end = System.currentTimeMillis() + millis;
		long clockEnd = SystemClock.uptimeMillis() + millis; // a slow machine still moves the clock as far
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		} while (System.currentTimeMillis() < end || SystemClock.uptimeMillis() < clockEnd);
	}

	/** Runs the main looper until the text shows on the screen, at most 10 s. */
	public static boolean waitForText(Activity activity, String text) {
		for (int i = 0; i < 200; i++) {
			pump(50);
			if (texts(activity.getWindow().getDecorView()).toString().contains(text)) {
				return true;
			}
		}
		return false;
	}

	/** The texts of the shown TextViews (buttons and inputs too), in layout order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		if (view.getVisibility() != View.VISIBLE) {
			return out;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text.length() > 0) {
				out.add(text.toString());
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out;
	}

	/** The shown view with exactly this text or hint, or null. */
	public static TextView find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && (text.equals(((TextView) view).getText().toString())
				|| text.equals(String.valueOf(((TextView) view).getHint())))) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Installs a browser that opens the url, as a device has one. */
	public static void installBrowser(Activity activity, String url) {
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "com.example.browser";
		browser.activityInfo.name = "Browser";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), browser);
	}

	/** The first view of this type in the view, or null. */
	public static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
