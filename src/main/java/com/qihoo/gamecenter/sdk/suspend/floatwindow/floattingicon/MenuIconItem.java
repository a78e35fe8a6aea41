package com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * One icon of the floating menu. It slides between the ball (the start x) and its slot (its
 * rect) in STEPS steps, one per stepForward or stepBackward; a tap reports its entry.
 */
public class MenuIconItem {
	private static final int STEPS = 5;
	private View view;
	private final Rect rect = new Rect();
	private int startX;
	private int step;
	private boolean done;

	public void bind(Context context, View view, final MenuItemListener.MenuItem item, final MenuItemListener listener) {
		this.view = view;
		if (view instanceof TextView) {
			((TextView) view).setText(item.title);
		}
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (listener != null) {
					listener.onItemSelected(item);
					listener.onItemIndexSelected(item.position);
				}
			}
		});
	}

	/** A hidden icon counts as arrived. */
	public boolean isAnimationDone() {
		return done || view.getVisibility() != View.VISIBLE;
	}

	public int getVisibility() {
		return view.getVisibility();
	}

	public void setVisibility(int visibility) {
		view.setVisibility(visibility);
	}

	public void stepForward() {
		if (step < STEPS) {
			step++;
		}
		done = step == STEPS;
		apply();
	}

	public void stepBackward() {
		if (step > 0) {
			step--;
		}
		done = step == 0;
		apply();
	}

	public Rect getRect() {
		return rect;
	}

	public void setRect(Rect r) {
		rect.set(r);
	}

	public void layoutLeft(Rect r, int destX) {
		rect.set(r);
		startX = destX;
		view.setLayoutParams(new FrameLayout.LayoutParams(r.width(), r.height()));
		apply();
	}

	public void layoutLeftHidden(Rect r, int destX) {
		layoutLeft(r, destX);
		view.setVisibility(View.GONE);
	}

	public void layoutRight(Rect r, int destX) {
		layoutLeft(r, destX);
	}

	public void layoutRightHidden(Rect r, int destX) {
		layoutLeftHidden(r, destX);
	}

	/** Back to the ball before the menu opens; a hidden icon waits at its slot, where "more" stands. */
	public void prepare() {
		step = view.getVisibility() == View.VISIBLE ? 0 : STEPS;
		done = false;
		apply();
	}

	public void onShow() {
		view.setVisibility(View.VISIBLE);
	}

	/** Ready to move again, from where it stands. */
	public void reset() {
		done = false;
	}

	private void apply() {
		view.setTranslationX(startX + (rect.left - startX) * step / STEPS);
		view.setTranslationY(rect.top);
	}
}
