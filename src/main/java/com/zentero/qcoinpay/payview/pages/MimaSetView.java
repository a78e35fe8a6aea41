/*
 * A page with one password field, plus a next-step button that passes the field's text to the
 * confirm step. The protected constructor and makeField let a subclass change the title and the
 * field, while keeping the rest of the page.
 */
package com.zentero.qcoinpay.payview.pages;

import android.content.res.Configuration;
import android.view.View;
import android.widget.EditText;

import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.callback.MimaPageCallback;
import com.zentero.qcoinpay.common.ResourceStrings.StringKey;
import com.zentero.qcoinpay.payview.PageBase;

/** The new mobile password, passed on to the confirm step. */
public class MimaSetView extends PageBase {

	protected final EditText mPwd;

	public MimaSetView(QcoinActivity activity, final MimaPageCallback callback) {
		this(activity, StringKey.mobile_pwd_title);
		addButton(StringKey.next_step, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is read at click time, so an untouched field sends an empty string.
				callback.gotoConfirmMobilePwd(mPwd.getText().toString());
			}
		});
	}

	protected MimaSetView(QcoinActivity activity, StringKey title) {
		super(activity, title);
		// makeField runs inside this constructor, before any subclass field initializers have run.
		mPwd = makeField();
	}

	protected EditText makeField() {
		return addEdit(StringKey.mobile_pwd_hint, true);
	}

	public boolean isPopupShowing() {
		return isDialogShowing();
	}

	public void hidePopup() {
		dismissDialog();
	}

	public void onConfigChanged(Configuration config) {
		onConfigurationChanged(config);
	}

	/** Empties the field (a page shown again starts blank unless keep). */
	public void refresh(boolean keep) {
		// With keep true, the typed text stays as it was.
		if (!keep) {
			mPwd.setText("");
		}
	}

	public void destroy() {
		release();
	}
}
