/*
 * Shows a dialog with an optional icon above a message and schedules its own dismissal once shown.
 * The builder collects message, icon and duration and lays them out in a new dialog on each
 * create; show posts the dismissal on a handler and dismiss cancels it.
 */
package com.zentero.qcoinpay.payview.customview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A message with an icon that closes itself after its duration. */
public class ToastDialog extends Dialog {

	/**
	 * Bound to the looper of the thread that builds the dialog, so that thread must have one.
	 */
	private final Handler mHandler = new Handler();
	private long mDuration = 2000L;
	private final Runnable mDismiss = new Runnable() {
		@Override
		public void run() {
			dismiss();
		}
	};

	private ToastDialog(Context context) {
		super(context);
	}

	@Override
	public void show() {
		super.show();
		// With the default duration the dialog closes itself 2000 ms after it appears.
		mHandler.postDelayed(mDismiss, mDuration);
	}

	@Override
	public void dismiss() {
		// Cancels the pending auto-close, so an early manual dismiss leaves nothing queued.
		mHandler.removeCallbacks(mDismiss);
		super.dismiss();
	}

	public static class Builder {
		private final Context mContext;
		private String mMessage;
		private Drawable mIcon;
		private long mDuration = 2000L;

		public Builder(Context context) {
			mContext = context;
		}

		public Builder setMessage(String message) {
			mMessage = message;
			return this;
		}

		public Builder setIcon(Drawable icon) {
			mIcon = icon;
			return this;
		}

		public Builder setDuration(long duration) {
			mDuration = duration;
			return this;
		}

		public ToastDialog create() {
			ToastDialog dialog = new ToastDialog(mContext);
			dialog.mDuration = mDuration;
			LinearLayout box = new LinearLayout(mContext);
			box.setOrientation(LinearLayout.VERTICAL);
			box.setGravity(Gravity.CENTER);
			// Padding is in raw pixels, not scaled by density.
			box.setPadding(40, 40, 40, 40);
			box.setBackgroundColor(Color.WHITE);
			if (mIcon != null) {
				ImageView icon = new ImageView(mContext);
				icon.setImageDrawable(mIcon);
				box.addView(icon);
			}
			TextView text = new TextView(mContext);
			text.setText(mMessage);
			text.setTextColor(Color.BLACK);
			box.addView(text);
			dialog.setContentView(box);
			return dialog;
		}
	}
}
