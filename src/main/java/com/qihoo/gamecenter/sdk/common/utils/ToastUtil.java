/*
 * Shows toasts through Toast.makeText. Each overload ends in one of the two core show methods,
 * with LENGTH_SHORT as the default duration and zero x and y offsets whenever a gravity is given.
 */
package com.qihoo.gamecenter.sdk.common.utils;

import android.content.Context;
import android.widget.Toast;

/** Shows the SDK's toasts. */
public final class ToastUtil {

	private ToastUtil() {
	}

	public static void show(Context context, CharSequence text) {
		show(context, text, Toast.LENGTH_SHORT);
	}

	public static void show(Context context, CharSequence text, int duration) {
		Toast.makeText(context, text, duration).show();
	}

	/** A toast of the duration at the gravity (Gravity.BOTTOM, CENTER ...). */
	public static void show(Context context, CharSequence text, int duration, int gravity) {
		Toast toast = Toast.makeText(context, text, duration);
		// The zero offsets place the toast right at the edge or centre that the gravity names.
		toast.setGravity(gravity, 0, 0);
		toast.show();
	}

	public static void showWithDuration(Context context, CharSequence text, int duration) {
		show(context, text, duration);
	}

	public static void showWithGravity(Context context, CharSequence text, int gravity) {
		show(context, text, Toast.LENGTH_SHORT, gravity);
	}

	/**
	 * Behaves exactly like showWithGravity; both names lead to the same four-argument show.
	 */
	public static void showAtGravity(Context context, CharSequence text, int gravity) {
		show(context, text, Toast.LENGTH_SHORT, gravity);
	}
}
