/*
 * Sets up an EditText for SDK forms: a plain font, black text on white, and a password input type
 * and masking that are set separately. Each of the three listeners is built into its field by a
 * prepare method and installed by the matching attach method, so attach must follow prepare;
 * attach passes the field as it stands at that moment. The editor and focus listeners share
 * keyboard(), which asks InputMethodManager to show or hide the soft keyboard for this field.
 */
package com.qihoo.gamecenter.sdk.common.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

/**
 * The SDK's input field. Its own listeners (prepared, then attached) show the keyboard while it
 * has the focus, hide it on "done" and clear the error mark when the text changes.
 */
public class CustEditText extends EditText {

	private TextView.OnEditorActionListener editorActionListener;
	private View.OnFocusChangeListener focusChangeListener;
	private TextWatcher textWatcher;

	public CustEditText(Context context) {
		super(context);
	}

	/**
	 * Only the input type is set here; the dot masking comes from initPasswordDisplay, so the two
	 * can be applied independently.
	 */
	public void initPasswordInput() {
		setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
	}

	public void initPasswordDisplay() {
		setTransformationMethod(PasswordTransformationMethod.getInstance());
	}

	public void applyFont() {
		setTypeface(Typeface.DEFAULT);
	}

	public void applyStyle() {
		setTextColor(Color.BLACK);
		setBackgroundColor(Color.WHITE);
	}

	public void prepareEditorActionListener() {
		editorActionListener = new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					keyboard(false);
				}
				// Returning false leaves the action unconsumed, so the default handling of DONE
				// still runs after the keyboard is hidden.
				return false;
			}
		};
	}

	public void attachEditorActionListener() {
		setOnEditorActionListener(editorActionListener);
	}

	public void prepareFocusChangeListener() {
		focusChangeListener = new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				keyboard(hasFocus);
			}
		};
	}

	public void attachFocusChangeListener() {
		setOnFocusChangeListener(focusChangeListener);
	}

	public void prepareTextChangedListener() {
		textWatcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any change to the text, including one made by setText, removes the error mark
				// set with setError.
				setError(null);
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};
	}

	public void attachTextChangedListener() {
		addTextChangedListener(textWatcher);
	}

	private void keyboard(boolean show) {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (show) {
			// The focus listener calls this only when hasFocus is true, so the field has the focus
			// that showSoftInput needs.
			imm.showSoftInput(this, 0);
		} else {
			// Hiding goes by the window token, so it closes the soft keyboard for the whole window
			// and not just for this field.
			imm.hideSoftInputFromWindow(getWindowToken(), 0);
		}
	}
}
