/*
 * Builds a white panel, aligned to the bottom, that shows one earn task. From top to bottom it
 * holds a banner row from GoldEarnWindow.createTaskItem, a one-pixel divider, and a weighted
 * ScrollView. The scroll view holds a heading and one numbered step row per entry in the task's
 * details. The whole tree is built in the constructor through init, so the window and task fields
 * are assigned before init runs. refreshList can rebuild the scrolling part later from the task's
 * current details.
 */
package com.qihoo.gamecenter.sdk.support.goldstore.earngold;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;

@SuppressLint("ViewConstructor")
public class GoldEarnDetailView extends FrameLayout {

	private EarnTask task = null;

	private GoldEarnWindow earnWindow = null;
	private LinearLayout taskList = null;
	

	public GoldEarnDetailView(Context context, GoldEarnWindow parent, EarnTask task) {
		super(context);
		this.earnWindow = parent;
		this.task = task;
		
		init();
	}
	
	/**
	 * Each row takes three view ids from base = index * 3, adding 1, 2 and 3, so no two rows share
	 * ids. For example, index 2 gives the badge, title and line the ids 7, 8 and 9. The
	 * RelativeLayout rules below refer to these ids.
	 */
	protected View createItemView(int index, String text, boolean isLast) {
		Context ctx = getContext();
		if (ctx == null) {
			return null;
		}
		int base = index * 3;
		
		LinearLayout.LayoutParams rlParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		rlParams.leftMargin = DisplayUtils.dipToPx(ctx, 21);
		rlParams.rightMargin = DisplayUtils.dipToPx(ctx, 18);
		
		RelativeLayout taskItem = new RelativeLayout(ctx);
		taskItem.setLayoutParams(rlParams);
		
		// 顺序号
		RelativeLayout.LayoutParams orderParams = new RelativeLayout.LayoutParams(
				DisplayUtils.dipToPx(ctx, 18),
				DisplayUtils.dipToPx(ctx, 18));
		TextView order = new TextView(ctx);
		order.setLayoutParams(orderParams);
		// The badge shows the 1-based position, so index 0 displays "1".
		order.setText(index + 1 + "");
		order.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(ctx, 12));
		order.setTextColor(Color.WHITE);
		order.setGravity(Gravity.CENTER);
		PayResources.getInstance(ctx).applyDrawable(order, 4194455);
		order.setId(base + 1);
		taskItem.addView(order);
		
		// 条目标题
		RelativeLayout.LayoutParams headParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		headParams.leftMargin = DisplayUtils.dipToPx(ctx, 6);
		headParams.addRule(RelativeLayout.RIGHT_OF, base + 1);
		TextView titleText = new TextView(ctx);
		titleText.setLayoutParams(headParams);
		// The 25dp bottom padding spaces the rows apart. It also sets the length of the connector
		// line, because the line is aligned to this title's bottom edge.
		titleText.setPadding(0, 0, 0, DisplayUtils.dipToPx(ctx, 25));
		titleText.setText(text);
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(ctx, 16));
		titleText.setTextColor(0xFF666666);
		titleText.setId(base + 2);
		titleText.setIncludeFontPadding(false);
		taskItem.addView(titleText);
		
		// The last row draws no connector, so the chain of steps ends at its final badge.
		if (!isLast) {
			RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			lineParams.leftMargin = DisplayUtils.dipToPx(ctx, 9);
			// The line starts under the badge and runs down to the title's bottom edge, filling
			// the gap beneath the badge.
			lineParams.addRule(RelativeLayout.BELOW, base + 1);
			lineParams.addRule(RelativeLayout.ALIGN_BOTTOM, base + 2);
			ImageView line = new ImageView(ctx);
			line.setLayoutParams(lineParams);
			PayResources.getInstance(ctx).applyDrawable(line, 4194456);
			line.setScaleType(ScaleType.FIT_XY);
			line.setId(base + 3);
			taskItem.addView(line);
		}

		return taskItem;
	}

	/**
	 * Called from the constructor after task and earnWindow are set; the content builders read
	 * both fields.
	 */
	protected void init() {
		this.setBackgroundColor(0xFFFFFFFF);
		
		LayoutParams params = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.BOTTOM;
		this.setLayoutParams(params);
		
		View contentLayout = createContentView();
		if (contentLayout != null) {
			addView(contentLayout);
		}
	}

	protected View createContentView() {
		Context ctx = getContext();
		if (ctx == null) {
			return null;
		}

		// The column has a fixed height of 275dp. The scroll view gets whatever height is left
		// after the banner and divider.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				DisplayUtils.dipToPx(ctx, 275));

		LinearLayout contentView = new LinearLayout(ctx);
		contentView.setLayoutParams(params);
		contentView.setOrientation(LinearLayout.VERTICAL);
		PayResources.getInstance(ctx).applyDrawable(contentView, 12583051);

		View taskBanner = createBannerView();
		if (taskBanner != null) {
			contentView.addView(taskBanner);
		}

		View divider = createDivider();
		if (divider != null) {
			contentView.addView(divider);
		}

		View list = createScrollView();
		if (list != null) {
			contentView.addView(list);
		}

		return contentView;
	}

	protected View createBannerView() {
		Context ctx = getContext();
		// Reuses the window's row renderer so the banner matches the task's row. With no window it
		// returns null, and the panel starts with the divider.
		if (ctx == null || earnWindow == null) {
			return null;
		}

		return earnWindow.createTaskItem(ctx, task);
	}

	protected View createDivider() {
		Context ctx = getContext();
		if (ctx == null) {
			return null;
		}
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 1);
		
		View line = new View(ctx);
		line.setLayoutParams(params);
		PayResources.getInstance(ctx).applyDrawable(line, 4194447);
		
		return line;
	}

	protected View createScrollView() {
		Context ctx = getContext();
		if (ctx == null) {
			return null;
		}
		
		// Zero height with weight 1 makes the scroll view fill the rest of the fixed-height
		// column.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 0);
		params.weight = 1;
		
		ScrollView scroll = new ScrollView(ctx);
		scroll.setLayoutParams(params);
		
		FrameLayout.LayoutParams listParams = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// taskList has to be assigned before refreshList runs, because refreshList returns early
		// while it is null.
		taskList = new LinearLayout(ctx);
		taskList.setLayoutParams(listParams);
		taskList.setOrientation(LinearLayout.VERTICAL);
		// 初始化任务列表
		refreshList();
		
		scroll.addView(taskList);
		
		return scroll;
	}
	
	/**
	 * Clears the list and rebuilds it from task.details, with the heading first, so calling it
	 * again shows changed details. With no task or no details, only the heading appears. For 3
	 * details, rows 0 and 1 get connector lines and row 2 does not.
	 */
	public void refreshList() {
		Context ctx = getContext();
		if (ctx == null) {
			return;
		}
		if (taskList == null) {
			return;
		}
		taskList.removeAllViews();
		
		// 任务详情
		View detailTitle = createTitleView();
		if (detailTitle != null) {
			taskList.addView(detailTitle);
		}
		
		// 条目列表
		if (task != null && task.details != null) {
			int size = task.details.size();
			for (int i = 0; i < size; i++) {
				String text = task.details.get(i);
				View item = createItemView(i, text, (i == (size - 1)));
				if (item != null) {
					taskList.addView(item);
				}
			}
		}
	}

	protected View createTitleView() {
		Context ctx = getContext();
		if (ctx == null) {
			return null;
		}
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		
		params.leftMargin = DisplayUtils.dipToPx(ctx, 21);
		params.topMargin = DisplayUtils.dipToPx(ctx, 15);
		params.bottomMargin = DisplayUtils.dipToPx(ctx, 15);
		
		TextView text = new TextView(ctx);
		text.setLayoutParams(params);
		// The heading text is fixed and does not come from the task.
		text.setText("任务详情说明");
		text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(ctx, 18));
		text.setTextColor(0xFF333333);
		
		return text;
	}	
}
