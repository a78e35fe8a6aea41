/*
 * Builds the friend-list screens' view trees in code. The numeric ids set here are the only link
 * to the code that finds these views, so an id changed here must change at every lookup too. Sizes
 * go through dp to become pixels, and text goes through text, which sets sizes in dip. Views
 * revealed later start GONE: the clear button, search button, empty image, overlay hint and
 * user-info panel.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.controls.OnlineLoadingView;

/** Views of the friend-list screens, with the fixed ids that their controls look up. */
public class FriendListViewFactory {
	private static final int MATCH = ViewGroup.LayoutParams.MATCH_PARENT;
	private static final int WRAP = ViewGroup.LayoutParams.WRAP_CONTENT;

	/**
	 * Converts a size in dip to pixels for this context's display via DisplayUtils.
	 */
	private static int dp(Context c, float v) {
		return DisplayUtils.dipToPx(c, v);
	}

	/**
	 * Builds a TextView with its size in dip; an id of 0 leaves the view without an id, which the
	 * footer's loading label relies on.
	 */
	private static TextView text(Context c, int id, String s, float size, int color) {
		TextView tv = new TextView(c);
		if (id != 0) {
			tv.setId(id);
		}
		tv.setText(s);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
		tv.setTextColor(color);
		return tv;
	}

	/** Back button (10000002), title (10000003) and the right-hand container (10000004). */
	public static View createTitleBar(Context c) {
		FrameLayout bar = new FrameLayout(c);
		ImageView back = new ImageView(c);
		back.setId(10000002);
		back.setImageDrawable(new ColorDrawable(0xFF3B6FB6));
		// The back icon is a 24x24 dp solid-colour square, held left and centred vertically, 12 dp
		// in from the edge.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(dp(c, 24), dp(c, 24), Gravity.LEFT | Gravity.CENTER_VERTICAL);
		lp.leftMargin = dp(c, 12);
		bar.addView(back, lp);
		TextView title = text(c, 10000003, "", 18, 0xFF333333);
		bar.addView(title, new FrameLayout.LayoutParams(WRAP, WRAP, Gravity.CENTER));
		LinearLayout right = new LinearLayout(c);
		right.setId(10000004);
		right.setGravity(Gravity.CENTER_VERTICAL);
		// Fills the bar's height but only wraps its content's width, so views added to it sit
		// flush right and are centred vertically by the container's gravity.
		bar.addView(right, new FrameLayout.LayoutParams(WRAP, MATCH, Gravity.RIGHT));
		return bar;
	}

	/** Avatar (10000012), name (10000050), status (10000061), invite button (10000051) and the user-info panel (10000128). */
	public static View createInviteFriendItem(Context c) {
		LinearLayout item = new LinearLayout(c);
		item.setOrientation(LinearLayout.VERTICAL);
		item.setBackgroundColor(Color.WHITE);
		LinearLayout row = new LinearLayout(c);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setPadding(dp(c, 12), dp(c, 8), dp(c, 12), dp(c, 8));
		ImageView avatar = new ImageView(c);
		avatar.setId(10000012);
		avatar.setScaleType(ImageView.ScaleType.FIT_XY);
		// A 40x40 dp avatar; FIT_XY stretches whatever bitmap is bound to exactly that square.
		row.addView(avatar, new LinearLayout.LayoutParams(dp(c, 40), dp(c, 40)));
		LinearLayout texts = new LinearLayout(c);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setPadding(dp(c, 8), 0, dp(c, 8), 0);
		TextView name = text(c, 10000050, "", 15, 0xFF333333);
		name.setSingleLine(true);
		texts.addView(name);
		texts.addView(text(c, 10000061, "", 12, 0xFF777777));
		// Width 0 with weight 1 gives the name and status column all the space left between the
		// avatar and the invite button.
		row.addView(texts, new LinearLayout.LayoutParams(0, WRAP, 1));
		Button invite = new Button(c);
		invite.setId(10000051);
		row.addView(invite, new LinearLayout.LayoutParams(WRAP, WRAP));
		item.addView(row);
		UserInfoView info = new UserInfoView(c);
		info.setId(10000128);
		// The info panel starts GONE under the row, so an item shows only its row until a control
		// makes the panel visible.
		info.setVisibility(View.GONE);
		item.addView(info);
		return item;
	}

	/** The friend-count line (10000064). */
	public static View createCountBar(Context c) {
		LinearLayout bar = new LinearLayout(c);
		bar.setBackgroundColor(0xFFF4F4F4);
		bar.setPadding(dp(c, 10), dp(c, 6), dp(c, 10), dp(c, 6));
		bar.addView(text(c, 10000064, "", 13, 0xFF666666));
		return bar;
	}

	/** A tab's label (10000060). */
	public static View createTabLabel(Context c, String label) {
		FrameLayout tab = new FrameLayout(c);
		tab.setPadding(0, dp(c, 10), 0, dp(c, 10));
		tab.addView(text(c, 10000060, label, 15, 0xFF666666), new FrameLayout.LayoutParams(WRAP, WRAP, Gravity.CENTER));
		return tab;
	}

	/** The screen's own loading view, stopped until a control starts it. */
	public static View createLoadingView(Context c) {
		OnlineLoadingView v = new OnlineLoadingView(c);
		v.setLayoutParams(new FrameLayout.LayoutParams(MATCH, MATCH));
		// initView adds the spinner and its retry tap and then hides the view; without it the view
		// would be an empty, visible frame.
		v.initView();
		return v;
	}

	/** Search bar (10000052): input (10000053), clear (10000054) and search button (10000058). */
	public static View createSearchHeader(Context c) {
		LinearLayout bar = new LinearLayout(c);
		bar.setId(10000052);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		bar.setPadding(dp(c, 8), dp(c, 4), dp(c, 8), dp(c, 4));
		EditText input = new EditText(c);
		input.setId(10000053);
		input.setSingleLine(true);
		input.setHint("搜索");
		bar.addView(input, new LinearLayout.LayoutParams(0, WRAP, 1));
		ImageView clear = new ImageView(c);
		clear.setId(10000054);
		clear.setImageDrawable(new ColorDrawable(0xFF9FB7D9));
		clear.setVisibility(View.GONE);
		bar.addView(clear, new LinearLayout.LayoutParams(dp(c, 20), dp(c, 20)));
		Button search = new Button(c);
		search.setId(10000058);
		search.setText("搜索");
		search.setVisibility(View.GONE);
		bar.addView(search, new LinearLayout.LayoutParams(WRAP, WRAP));
		return bar;
	}

	/** List (10000055), loading view (10000021) and empty image (10000127). */
	public static View createListFrame(Context c) {
		FrameLayout frame = new FrameLayout(c);
		// Sized with LinearLayout parameters to fill a LinearLayout parent; the list, loading view
		// and empty image then stack in the same space, each later one on top.
		frame.setLayoutParams(new LinearLayout.LayoutParams(MATCH, MATCH));
		ListView list = new ListView(c);
		list.setId(10000055);
		frame.addView(list, new FrameLayout.LayoutParams(MATCH, MATCH));
		// Unlike createLoadingView, this loading view is not initialised here: it has no spinner
		// and no retry tap, and it stays visible until a control calls init or initView.
		OnlineLoadingView loading = new OnlineLoadingView(c);
		loading.setId(10000021);
		frame.addView(loading, new FrameLayout.LayoutParams(MATCH, MATCH));
		ImageView empty = new ImageView(c);
		empty.setId(10000127);
		empty.setVisibility(View.GONE);
		frame.addView(empty, new FrameLayout.LayoutParams(WRAP, WRAP, Gravity.CENTER));
		return frame;
	}

	/** The letter hint shown while the contacts list is dragged (10000056). */
	public static View createOverlayView(Context c) {
		TextView hint = text(c, 10000056, "", 40, Color.WHITE);
		hint.setBackgroundColor(0x99000000);
		hint.setGravity(Gravity.CENTER);
		hint.setVisibility(View.GONE);
		// An 80x80 dp square centred over its FrameLayout parent, with white 40 dip text on
		// translucent black.
		hint.setLayoutParams(new FrameLayout.LayoutParams(dp(c, 80), dp(c, 80), Gravity.CENTER));
		return hint;
	}

	/** The recommended-friends list (10000055). */
	public static View createLayout(Context c) {
		FrameLayout frame = new FrameLayout(c);
		frame.setLayoutParams(new LinearLayout.LayoutParams(MATCH, MATCH));
		ListView list = new ListView(c);
		// Reuses list id 10000055 from createListFrame, so code that looks the list up works with
		// either layout; if both were in one tree, findViewById would return only the first match.
		list.setId(10000055);
		frame.addView(list, new FrameLayout.LayoutParams(MATCH, MATCH));
		return frame;
	}

	/** The list footer: loading (10000030) or retry (10000033 with button 10000034). */
	public static View createFooter(Context c) {
		FrameLayout footer = new FrameLayout(c);
		// The loading and retry children both start visible and overlap in the same 62 dp slot;
		// which one shows is left to the code that finds them by id.
		footer.setMinimumHeight(dp(c, 62));
		LinearLayout loading = new LinearLayout(c);
		loading.setId(10000030);
		loading.setGravity(Gravity.CENTER);
		loading.addView(new ProgressBar(c), new LinearLayout.LayoutParams(dp(c, 24), dp(c, 24)));
		loading.addView(text(c, 0, "加载中…", 13, 0xFF666666));
		footer.addView(loading, new FrameLayout.LayoutParams(MATCH, dp(c, 62)));
		LinearLayout retry = new LinearLayout(c);
		retry.setId(10000033);
		retry.setGravity(Gravity.CENTER);
		Button button = new Button(c);
		button.setId(10000034);
		button.setText("重试");
		retry.addView(button);
		footer.addView(retry, new FrameLayout.LayoutParams(MATCH, dp(c, 62)));
		return footer;
	}
}
