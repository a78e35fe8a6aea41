/*
 * Builds and reads a two-row form for a card number and its password. buildInputs recreates both
 * rows and registers each field in inputViews under its view id. getInputText, setValue,
 * clearInputs, validate and the delayed focus request all look fields up there, so buildInputs has
 * to run before any of them. validate checks the number first, then the password, and returns the
 * first failing field paired with a message. Pressing Done on the password field sends code 65291
 * to the edit-done listener, and both fields are emptied when the view leaves the window.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.res.ResourceLookup;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.common.view.CustEditText;
import com.qihoo.gamecenter.sdk.pay.PayViewId;
import com.qihoo.gamecenter.sdk.pay.res.InputLimiter;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;
import com.qihoo.gamecenter.sdk.pay.util.PayCallback;

public class PayCardInfoInputor extends LinearLayout{

	/**
	 * Maps CARD_NUMBER_ID and PASSWORD_ID to their EditText fields; filled by buildInputs.
	 */
	private SparseArray inputViews;
	private PayResources resHelper;
	/**
	 * The enum ordinals serve both as the fields' view ids and as keys into inputViews, and they
	 * let the number field name the password field as its next focus.
	 */
	public static final int CARD_NUMBER_ID = PayViewId.PAY_CARD_INFO_NUMBER.ordinal();
	public static final int PASSWORD_ID = PayViewId.PAY_CARD_INFO_PASSWORD.ordinal();
	private PayCallback editDoneListener;
	/**
	 * Adds a 1px bottom margin under the password row in the non-65282 style, letting the gray
	 * container show through as a line.
	 */
	private boolean showDivider = false;
	public PayCardInfoInputor(Context context, boolean showDivider) {
		super(context);
		resHelper = PayResources.getInstance(context);
		inputViews = new SparseArray();
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER_VERTICAL);
		this.showDivider = showDivider;
	}

	/**
	 * Accepts only ASCII digits and letters, returning false at the first other character: "ab12"
	 * passes, while "ab-1" fails at '-'. An empty array passes, but validate rules that case out
	 * earlier.
	 */
	private boolean isAlphanumeric(char[] chars) {
		boolean isAlphanumeric = true;
		for (char c : chars) {
			if (((c < '0') || (c > '9')) && ((c < 'A') || (c > 'Z'))
					&& ((c < 'a') || (c > 'z'))) {
				return false;
			} else {
				isAlphanumeric = true;
			}
		}
		return isAlphanumeric;
	}

	/**
	 * Empties every registered field; before buildInputs the map is empty and the loop does
	 * nothing.
	 */
	public void clearInputs() {
		if (inputViews != null) {
			for (int i = 0; i < inputViews.size(); i++) {
				((EditText) inputViews.valueAt(i)).setText("");
			}
		}
	}

	/**
	 * Removes the previous rows first so repeated calls do not stack. SparseArray.append replaces
	 * the entry for an existing key, so inputViews then points at the new fields.
	 */
	public void buildInputs(int style) {
		removeAllViews();
		LinearLayout.LayoutParams numberLayoutParams = null;
		LinearLayout.LayoutParams layoutParams = null;
		int sidePadding = DisplayUtils.dipToPx(getContext(), 18);
		// Both styles use 45dp rows; style 65282 differs only in padding and margins.
		if(style==65282){
			numberLayoutParams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, DisplayUtils.dipToPx(getContext(), 45));
		}
		else {
			numberLayoutParams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, DisplayUtils.dipToPx(getContext(), 45));
		}
		// The gray container shows through the 1px margins around the white rows. Style 65282 gets
		// a full outline with a line between the rows; the other style gets a line under the
		// number row and, with showDivider, under the password row.
		setBackgroundColor(0xFFDDDDDD);
		LinearLayout numberLayout = new LinearLayout(getContext());
		numberLayout.setOrientation(LinearLayout.HORIZONTAL);
		numberLayout.setBackgroundColor(0xFFFFFFFF);
		numberLayout.setGravity(Gravity.CENTER_VERTICAL);
		if(style==65282){
			numberLayout.setPadding(DisplayUtils.dipToPx(getContext(), 15), 0, 0, 0);
			numberLayoutParams.leftMargin=1;
			numberLayoutParams.topMargin=1;
			numberLayoutParams.rightMargin=1;
		}
		else {
			numberLayoutParams.bottomMargin=1;
		}

		addView(numberLayout, numberLayoutParams);
		LinearLayout.LayoutParams cardNumberLabelParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		TextView cardNumberLabel = new TextView(getContext());
		cardNumberLabel.setText(ResourceLookup.getString(ResourceLookup.StringIds.card_num));
		cardNumberLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(getContext(), 16));
		cardNumberLabel.setLayoutParams(cardNumberLabelParams);
		cardNumberLabel.setGravity(Gravity.CENTER);
		cardNumberLabel.setTextColor(0xFF333333);
		numberLayout.addView(cardNumberLabel);

		// Zero width with weight 1 gives the field all the row width left after the label.
		LinearLayout.LayoutParams numberTextLayout = new LinearLayout.LayoutParams(
				0, LayoutParams.MATCH_PARENT, 1.0F);
		CustEditText cardId = new CustEditText(getContext());
		cardId.setId(CARD_NUMBER_ID);
		cardId.setHint(ResourceLookup.getString(ResourceLookup.StringIds.reinput_card_num));
		cardId.setHintTextColor(0xFF999999);
		cardId.setTextColor(0xFF666666);
		cardId.setSingleLine();
		cardId.setFocusable(true);
		cardId.setFocusableInTouchMode(true);
		cardId.setGravity(Gravity.CENTER_VERTICAL);
		cardId.setBackgroundColor(Color.TRANSPARENT);
		cardId.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(getContext(), 16));
		// Moving focus down goes from the number field to the password field.
		cardId.setNextFocusDownId(PASSWORD_ID);
		cardId.setPadding(sidePadding, 0, 0, 0);
		cardId.setLayoutParams(numberTextLayout);
		inputViews.append(CARD_NUMBER_ID, cardId);
		InputLimiter.apply(cardId, 20);
		numberLayout.addView(cardId);
		if(style==65282){
			layoutParams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, DisplayUtils.dipToPx(getContext(), 45));
		}
		else {
			layoutParams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, DisplayUtils.dipToPx(getContext(), 45));
		}

		LinearLayout passwordLayout = new LinearLayout(getContext());
        passwordLayout.setOrientation(LinearLayout.HORIZONTAL);
		passwordLayout.setGravity(Gravity.CENTER_VERTICAL);
		passwordLayout.setBackgroundColor(0xFFFFFFFF);

		if (style == 65282) {
			passwordLayout.setPadding(DisplayUtils.dipToPx(getContext(), 15), 0, 0, 0);
			layoutParams.leftMargin = 1;
			layoutParams.topMargin = 1;
			layoutParams.rightMargin = 1;
			layoutParams.bottomMargin = 1;
		} else if (showDivider) {
			layoutParams.bottomMargin = 1;
		}

		addView(passwordLayout, layoutParams);
		LinearLayout.LayoutParams cardPasswordLabelParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		TextView cardPasswordLabel = new TextView(getContext());
		cardPasswordLabel.setText(ResourceLookup.getString(ResourceLookup.StringIds.password));
		cardPasswordLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(getContext(), 16));
		cardPasswordLabel.setTextColor(0xFF333333);
		cardPasswordLabel.setGravity(Gravity.CENTER);
		cardPasswordLabel.setLayoutParams(cardPasswordLabelParams);
		passwordLayout.addView(cardPasswordLabel);
		LinearLayout.LayoutParams cardPasswordLayout = new LinearLayout.LayoutParams(
				0, LayoutParams.MATCH_PARENT, 1.0F);
		CustEditText cardPassword = new CustEditText(getContext());
		cardPassword.setId(PASSWORD_ID);
		cardPassword.setLayoutParams(cardPasswordLayout);
		cardPassword.setBackgroundColor(Color.TRANSPARENT);
		cardPassword.setSingleLine();
		cardPassword.setFocusable(true);
		cardPassword.setFocusableInTouchMode(true);
		cardPassword.setGravity(Gravity.CENTER_VERTICAL);
		cardPassword.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(getContext(), 16));
		cardPassword.setHint(ResourceLookup.getString(ResourceLookup.StringIds.reinput_card_password));
		cardPassword.setHintTextColor(0xFF999999);
		cardPassword.setTextColor(0xFF666666);
		cardPassword.setPadding(sidePadding, 0, 0, 0);
		// The Done action is what the listener below waits for.
		cardPassword.setImeOptions(EditorInfo.IME_ACTION_DONE);
		cardPassword.initPasswordInput();
		cardPassword.initPasswordDisplay();
		cardPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView view, int actionId,
							KeyEvent event) {
						boolean done = false;
						// Done or Enter is consumed and notifies the listener on key up, or when
						// no key event comes, so a hardware Enter fires once. Unlike the amount
						// grid, empty text still triggers it.
						if (actionId == EditorInfo.IME_ACTION_DONE
								|| actionId == EditorInfo.IME_NULL) {
							if (event == null
									|| event.getAction() == KeyEvent.ACTION_UP) {
								if (editDoneListener != null) {
									editDoneListener
											.onCallback(65291,view);
								}
							}
							done = true;
						}
						return done;
					}
				});
		inputViews.append(PASSWORD_ID, cardPassword);
		InputLimiter.apply(cardPassword, 20);
		passwordLayout.addView(cardPassword);
	}

	/**
	 * Clears both fields whenever the form leaves the window, so entered card data is not kept for
	 * the next attachment.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		clearInputs();
	}

	/**
	 * Returns the normal focus result at once. After 200ms it clears whatever view the Activity
	 * has focused and moves focus to the card-number field; nothing happens there when the context
	 * is not an Activity.
	 */
	@Override
	public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
		boolean result = super.requestFocus(direction, previouslyFocusedRect);

		postDelayed(new Runnable() {
			@Override
			public void run() {
				Context context = getContext();
				if (context instanceof Activity) {
					View currentFocus = ((Activity) context).getCurrentFocus();
					if (currentFocus != null) {
						currentFocus.clearFocus();
					}
					((EditText) inputViews.get(CARD_NUMBER_ID)).requestFocus();
				}
			}
		}, 200L);
		return result;
	}

	public void setEditDoneListener(PayCallback listener) {
		editDoneListener = listener;
	}

	/**
	 * id must be CARD_NUMBER_ID or PASSWORD_ID; any other id finds no field.
	 */
	public void setValue(int id, String value) {
		((EditText) inputViews.get(id)).setText(value);
	}

	/**
	 * Strips spaces and checks in order: number empty, number shorter than 8, password empty,
	 * password shorter than 8, password not alphanumeric. The first failure returns the field to
	 * highlight with its message; for example "1234 567" becomes 1234567, seven digits, and gets
	 * error_card_num. A null result means both fields pass.
	 */
	public Pair validate() {
		Pair pair = null;
		String cardNumber = getInputText(CARD_NUMBER_ID).replace(" ", "");
		if (TextUtils.isEmpty(cardNumber)) {
			pair = new Pair(inputViews.get(CARD_NUMBER_ID),ResourceLookup.getString(ResourceLookup.StringIds.reinput_card_num));
		}else if(cardNumber.length() < 8){
			pair = new Pair(inputViews.get(CARD_NUMBER_ID),ResourceLookup.getString(ResourceLookup.StringIds.error_card_num));
		} else {
			String cardPassword = getInputText(PASSWORD_ID).replace(" ", "");
			if (TextUtils.isEmpty(cardPassword)) {
				pair = new Pair(inputViews.get(PASSWORD_ID),ResourceLookup.getString(ResourceLookup.StringIds.reinput_card_password));
			}else if(cardPassword.length() < 8){
				pair = new Pair(inputViews.get(PASSWORD_ID),ResourceLookup.getString(ResourceLookup.StringIds.error_card_password));
			} else if(!isAlphanumeric(cardPassword.toCharArray())){
				pair = new Pair(inputViews.get(PASSWORD_ID),"密码只能为数字和字母");
			}else {
				pair = null;
			}
		}
		return pair;
	}

	/**
	 * Returns the raw text, spaces included; validate strips them itself.
	 */
	public String getInputText(int id) {
		return ((EditText) inputViews.get(id)).getText().toString();
	}
}
