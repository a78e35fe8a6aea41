/*
 * Builds and drives the overlay that holds the floating ball and two rows of menu icons. The
 * constructor creates the ball, both rows with their id-tagged views, and one entry list from
 * TITLES and CODES; both rows start hidden. show adds the root view to the WindowManager and hide
 * removes it, and hide also cancels any running animation. A tap on the ball toggles the first row
 * and the more entry opens the second. Both use one tick loop on the main-thread handler that
 * steps each row until both report done, and the animating flag drops taps while it runs.
 */
package com.qihoo.gamecenter.sdk.suspend.floatwindow;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.IconClickListener;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.IconSizeUtils;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.MenuIconManager;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.MenuItemListener;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.MoreMenuIconManager;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.RotateIconView;
import com.qihoo.gamecenter.sdk.suspend.res.ViewIds;

import java.util.ArrayList;
import java.util.List;

/**
 * The floating ball over the game, at the screen's left edge. A tap on it slides the menu out
 * (MenuIconManager; entries past the fifth in a second row, MoreMenuIconManager, behind "more")
 * and a second tap slides it back. An entry opens its SDK screen in ContainerActivity.
 */
public class FloatWindow implements IconClickListener {
	/**
	 * Delay in milliseconds between animation ticks.
	 */
	private static final int TICK_MS = 40;
	/**
	 * TITLES and CODES are parallel arrays: entry i shows TITLES[i] and opens function code
	 * CODES[i]. Both must keep the same length and order, because the loop walks TITLES and
	 * indexes CODES.
	 */
	private static final String[] TITLES = { "福利", "邀请好友", "金币商城", "礼包", "客服", "消息", "设置" };
	private static final int[] CODES = { 2081, 526, 2075, 2074, 2049, 2057, 2059 };

	private final Context context;
	private final WindowManager windowManager;
	private final FrameLayout root;
	private final RotateIconView ball;
	private final MenuIconManager menu;
	private final MoreMenuIconManager moreMenu;
	private final int ballSize;
	/**
	 * Runs animation ticks on the main thread; hide clears all its pending callbacks.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Whether root is currently added to the WindowManager; it guards against adding the view
	 * twice or removing it when it is absent.
	 */
	private boolean shown;
	/**
	 * Whether the first row is out or sliding out; a tap on the ball flips it.
	 */
	private boolean open;
	/**
	 * Whether the second row is out; it is cleared only when a collapse finishes or on hide.
	 */
	private boolean moreOpen;
	/**
	 * True while tick callbacks are pending; taps on the ball and on more are ignored then.
	 */
	private boolean animating;

	public FloatWindow(Context context) {
		this.context = context;
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		ballSize = IconSizeUtils.getIconSize(context);
		root = new FrameLayout(context);
		ball = new RotateIconView(context);
		ball.initFrames(this);
		ball.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onIconClick();
			}
		});
		root.addView(ball, new FrameLayout.LayoutParams(ballSize, ballSize));
		menu = new MenuIconManager(context);
		// The id-tagged views are created before setup, so the managers can find them by id.
		addIcons(menu, true);
		moreMenu = new MoreMenuIconManager(context);
		addIcons(moreMenu, false);

		List<MenuItemListener.MenuItem> items = new ArrayList<MenuItemListener.MenuItem>();
		for (int i = 0; i < TITLES.length; i++) {
			items.add(entry(i, CODES[i], TITLES[i]));
		}
		// Shared by both rows. A chosen entry first collapses the menu through onIconClick, then
		// opens its screen by the entry's code.
		MenuItemListener open = new MenuItemListener() {
			public void onItemSelected(MenuItem item) {
				onIconClick();
				openScreen(item.type);
			}

			public void onItemIndexSelected(int index) {
			}
		};
		// The more entry takes position -1 and code 0, outside the table's range. Its own listener
		// opens the second row instead of a screen.
		menu.setup(this, items, entry(-1, 0, "更多"), open, new MenuItemListener() {
			public void onItemSelected(MenuItem item) {
				openMore();
			}

			public void onItemIndexSelected(int index) {
			}
		});
		// The second row gets the same full entry list and the same opening listener.
		moreMenu.setup(this, items, open);
		// Only the ball shows at first; each row is made visible only by its own opening steps.
		menu.setVisibility(View.GONE);
		moreMenu.setVisibility(View.GONE);
	}

	private static MenuItemListener.MenuItem entry(int position, int code, String title) {
		MenuItemListener.MenuItem item = new MenuItemListener.MenuItem();
		item.position = position;
		item.type = code;
		item.title = title;
		item.enabled = true;
		return item;
	}

	/** The views that a menu binds by id: its ball area, five icons and (first row) "more". */
	private void addIcons(FrameLayout m, boolean withMore) {
		View main = new View(context);
		main.setId(ViewIds.mainIcon);
		m.addView(main, new FrameLayout.LayoutParams(ballSize, ballSize));
		int[] ids = { ViewIds.firstItem, ViewIds.secondItem, ViewIds.thirdItem, ViewIds.fourthItem, ViewIds.fifthItem,
				withMore ? ViewIds.moreIcon : 0 };
		for (int id : ids) {
			if (id != 0) {
				TextView icon = new TextView(context);
				icon.setId(id);
				icon.setGravity(Gravity.CENTER);
				icon.setTextColor(Color.WHITE);
				icon.setTextSize(11);
				icon.setBackgroundColor(0xCC3B6FB6);
				m.addView(icon);
			}
		}
		// Each row is added to root after the ball, so it is drawn on top of it.
		root.addView(m);
	}

	/** Only while the user lets the app draw over other apps; without that the window cannot be added. */
	public void show() {
		// Before Android M there is no runtime overlay permission, so the check is skipped there.
		// Without the permission nothing is added and shown stays false, so a later call tries
		// again.
		if (!shown && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context))) {
			// TYPE_APPLICATION_OVERLAY is required for overlays from Android O and TYPE_PHONE is
			// used before it. FLAG_NOT_FOCUSABLE lets key input keep going to the game.
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT,
					Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
							: WindowManager.LayoutParams.TYPE_PHONE,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
			lp.gravity = Gravity.TOP | Gravity.LEFT;
			// Starts two ball heights below the top edge, e.g. 2 × 96 = 192 px for a 96 px ball.
			lp.y = ballSize * 2;
			windowManager.addView(root, lp);
			shown = true;
		}
	}

	public void hide() {
		if (shown) {
			// Drops pending ticks and resets every flag, so a later show starts closed and accepts
			// taps.
			handler.removeCallbacksAndMessages(null);
			animating = false;
			open = false;
			moreOpen = false;
			menu.setVisibility(View.GONE);
			moreMenu.setVisibility(View.GONE);
			windowManager.removeView(root);
			shown = false;
		}
	}

	@Override
	public void onIconClick() {
		if (animating) {
			return;
		}
		// Closing resets both rows and sets open false before animate, so animate(false) runs the
		// collapse ticks; moreOpen is cleared only when they finish.
		if (open) {
			menu.resetItems();
			menu.beginAnimation();
			moreMenu.resetItems();
			moreMenu.beginAnimation();
			open = false;
		} else {
			// The first row sits at the top of root, level with the ball.
			slideOut(menu.measureMenuWidth(ballSize, ballSize), menu, 0);
			menu.alignToEdge(Gravity.TOP | Gravity.LEFT);
			menu.layoutItemsLeft();
			menu.prepareItems();
			menu.beginAnimation();
			open = true;
		}
		animate(open);
	}

	private void openMore() {
		if (animating || moreOpen) {
			return;
		}
		// The second row sits one ball height below the first.
		slideOut(moreMenu.measureMenuWidth(ballSize, ballSize), moreMenu, ballSize);
		moreMenu.alignToEdge(Gravity.TOP | Gravity.LEFT);
		moreMenu.layoutItemsLeft();
		moreMenu.prepareItems();
		moreMenu.beginAnimation();
		moreOpen = true;
		animate(true);
	}

	/**
	 * Sizes the row to width + ballSize wide and ballSize tall at the given top margin, e.g. width
	 * 300 with a 96 px ball gives a 396 × 96 row.
	 */
	private void slideOut(int width, View m, int top) {
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width + ballSize, ballSize);
		lp.topMargin = top;
		m.setLayoutParams(lp);
	}

	/** One step per tick, while the ball turns, until both rows have arrived. */
	private void animate(final boolean forward) {
		animating = true;
		handler.post(new Runnable() {
			public void run() {
				boolean done = forward ? menu.expandItems() : menu.collapseItems();
				// As a separate &= statement, the second row still steps on every tick even while
				// the first is unfinished, and done stays false until both are finished.
				done &= forward ? moreMenu.expandItems() : moreMenu.collapseItems();
				// The ball turns one frame per tick, in both directions.
				ball.nextFrame();
				if (!done) {
					handler.postDelayed(this, TICK_MS);
					return;
				}
				animating = false;
				// After a collapse both rows are hidden and the more state is cleared; after an
				// expansion they stay out.
				if (!forward) {
					menu.hideMenu();
					moreMenu.hideMenu();
					moreOpen = false;
				}
			}
		});
	}

	private void openScreen(int functionCode) {
		Intent intent = new Intent();
		// Targets the container activity by class name inside the host app's own package.
		intent.setComponent(new ComponentName(context.getPackageName(), "com.qihoo.gamecenter.sdk.activity.ContainerActivity"));
		intent.putExtra("function_code", functionCode);
		intent.putExtra("screen_orientation",
				context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
		// Needed because context may be the application context, as QSuspendAgent passes it, and
		// starting an activity from a non-Activity context requires a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
