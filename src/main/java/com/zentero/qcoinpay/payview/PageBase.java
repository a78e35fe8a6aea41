/*
 * Builds a white frame holding a scrolling vertical column, with an optional large title as its
 * first row and a translucent loading cover stacked above it. Subclasses fill the column through
 * addText, addEdit and addButton, which append in call order. The first field added becomes the
 * keyboard target unless setKeyboardField picks another, and at most one dialog is held at a time,
 * replacing any earlier one. release closes the dialog and hides the cover.
 */
package com.zentero.qcoinpay.payview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.common.ResourceStrings;
import com.zentero.qcoinpay.common.ResourceStrings.StringKey;

/**
 * What the Q-coin pages share: a scrolling column of views under a title, a loading cover, one
 * message dialog at a time and the soft keyboard of an input field.
 */
public class PageBase {

	protected final QcoinActivity mActivity;
	protected final FrameLayout mRoot;
	protected final ScrollView mScroll;
	protected final LinearLayout mColumn;
	private final TextView mLoading;
	private AlertDialog mDialog;
	/**
	 * Null until the first addEdit or setKeyboardField, and showKeyboard does nothing while it is
	 * null.
	 */
	private EditText mKeyboardField;
	/**
	 * Records the last show or hide request, not whether the keyboard is really on screen.
	 */
	private boolean mKeyboardShown;

	public PageBase(QcoinActivity activity, StringKey title) {
		mActivity = activity;
		mRoot = new FrameLayout(activity);
		mRoot.setBackgroundColor(Color.WHITE);
		mScroll = new ScrollView(activity);
		mColumn = new LinearLayout(activity);
		mColumn.setOrientation(LinearLayout.VERTICAL);
		int pad = dp(16);
		mColumn.setPadding(pad, pad, pad, pad);
		mScroll.addView(mColumn);
		mRoot.addView(mScroll);
		// A null title adds no title row, so the column starts with the first field.
		if (title != null) {
			TextView t = addText(ResourceStrings.getString(title));
			t.setTextSize(20);
		}
		mLoading = new TextView(activity);
		mLoading.setText(ResourceStrings.getString(StringKey.loading));
		mLoading.setGravity(Gravity.CENTER);
		mLoading.setTextColor(Color.WHITE);
		mLoading.setBackgroundColor(0xAA000000);
		// Clickable so that, while visible, the cover takes the touches meant for the views
		// beneath it.
		mLoading.setClickable(true);
		mLoading.setVisibility(View.GONE);
		// Added after the scroll view, so the frame draws it on top of the whole page.
		mRoot.addView(mLoading, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
	}

	protected int dp(int v) {
		// Scales by screen density and truncates: 16 at density 2.75 gives 44.
		return (int) (v * mActivity.getResources().getDisplayMetrics().density);
	}

	protected TextView addText(String text) {
		TextView t = new TextView(mActivity);
		t.setText(text);
		t.setTextColor(Color.BLACK);
		t.setPadding(0, dp(6), 0, dp(6));
		mColumn.addView(t);
		return t;
	}

	protected EditText addEdit(StringKey hint, boolean password) {
		EditText e = new EditText(mActivity);
		e.setHint(ResourceStrings.getString(hint));
		e.setSingleLine();
		// Password fields take digits only, shown masked; other fields get the phone keypad.
		e.setInputType(password ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD
				: InputType.TYPE_CLASS_PHONE);
		mColumn.addView(e);
		if (mKeyboardField == null) {
			mKeyboardField = e;
		}
		return e;
	}

	protected Button addButton(StringKey label, View.OnClickListener onClick) {
		Button b = new Button(mActivity);
		b.setText(ResourceStrings.getString(label));
		b.setOnClickListener(onClick);
		mColumn.addView(b);
		return b;
	}

	/** The field that showKeyboard focuses. */
	protected void setKeyboardField(EditText field) {
		mKeyboardField = field;
	}

	public ViewGroup getRootView() {
		return mRoot;
	}

	public void showLoading() {
		mLoading.setVisibility(View.VISIBLE);
	}

	public void hideLoading() {
		mLoading.setVisibility(View.GONE);
	}

	public boolean isLoading() {
		return mLoading.getVisibility() == View.VISIBLE;
	}

	/** Shows a message; exit closes the flow (handleExit) when the dialog is confirmed. */
	protected void showDialog(String msg, final Runnable onOk) {
		// Closing the earlier dialog first keeps mDialog the only one open.
		dismissDialog();
		mDialog = new AlertDialog.Builder(mActivity).setMessage(msg)
				.setPositiveButton(ResourceStrings.getString(StringKey.confirm), (d, w) -> {
					// A null action makes the confirm button only close the dialog.
					if (onOk != null) {
						onOk.run();
					}
				}).create();
		mDialog.show();
	}

	public boolean isDialogShowing() {
		// mDialog stays set after the user confirms, so this also checks whether it is still on
		// screen.
		return mDialog != null && mDialog.isShowing();
	}

	public void dismissDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}

	public void showKeyboard() {
		if (mKeyboardField != null) {
			mKeyboardField.requestFocus();
			((InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE))
					.showSoftInput(mKeyboardField, 0);
			mKeyboardShown = true;
		}
	}

	/**
	 * Uses the root's window token, so it hides the keyboard whichever field of this page holds
	 * it.
	 */
	public void hideKeyboard() {
		((InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(mRoot.getWindowToken(), 0);
		mKeyboardShown = false;
	}

	public boolean isKeyboardShowing() {
		return mKeyboardShown;
	}

	public void scrollToTop() {
		mScroll.scrollTo(0, 0);
	}

	/**
	 * Only runs a new layout pass; the views themselves stay as built.
	 */
	public void onConfigurationChanged(Configuration config) {
		mRoot.requestLayout();
	}

	/** Closes what the page has open. */
	public void release() {
		dismissDialog();
		hideLoading();
	}
}
