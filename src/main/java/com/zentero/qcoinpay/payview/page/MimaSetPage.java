/*
 * Shows one masked numeric field and a confirm button that passes its text to the listener; server
 * messages appear in a dialog. The rest are thin wrappers around the page base's loading,
 * keyboard, dialog and layout methods.
 */
package com.zentero.qcoinpay.payview.page;

import android.content.res.Configuration;
import android.view.View;
import android.widget.EditText;

import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.common.ResourceStrings.StringKey;
import com.zentero.qcoinpay.listener.MimaSetPwdListener;
import com.zentero.qcoinpay.payview.PageBase;

/** The new mobile password typed again, to confirm it. */
public class MimaSetPage extends PageBase {

	/**
	 * Kept so that confirming a type "3" message can end the flow.
	 */
	private final MimaSetPwdListener mListener;

	public MimaSetPage(QcoinActivity activity, final MimaSetPwdListener listener) {
		super(activity, StringKey.mobile_pwd_title);
		mListener = listener;
		final EditText again = addEdit(StringKey.mobile_pwd_again_hint, true);
		addButton(StringKey.confirm, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String pwd = again.getText().toString();
				// The one field's text is passed as both the password and its repeat.
				listener.clickSetMobilePwd(pwd, pwd);
			}
		});
	}

	public boolean isLoadingShown() {
		return isLoading();
	}

	public boolean isKeyboardShown() {
		return isKeyboardShowing();
	}

	public void showKeyBoard() {
		showKeyboard();
	}

	public boolean isPopupShown() {
		return isDialogShowing();
	}

	public void dismissPopup() {
		dismissDialog();
	}

	public void applyConfiguration(Configuration config) {
		onConfigurationChanged(config);
	}

	public void resizeForConfiguration(Configuration config) {
		// Same effect as applyConfiguration: a fresh layout pass.
		mRoot.requestLayout();
	}

	/** Shows the server's message; type "3" ends the flow when it is confirmed. */
	public void setVerifyHint(String code, String showType, String msg) {
		// The code argument is not used; any other type only closes the dialog.
		showDialog(msg, "3".equals(showType) ? new Runnable() {
			@Override
			public void run() {
				mListener.handleExit();
			}
		} : null);
	}
}
