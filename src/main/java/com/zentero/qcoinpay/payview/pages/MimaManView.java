/*
 * A password-management page with three buttons: set a mobile password, modify it, or reset a
 * forgotten one. Each button hands its action to the MimaManCallback. The refresh method picks
 * which buttons show, from the shared QcoinConfig.hasMobilePwd flag: the set button when there is
 * no password, the other two when there is one. The remaining methods pass straight through to
 * PageBase.
 */
package com.zentero.qcoinpay.payview.pages;

import android.content.res.Configuration;
import android.view.View;
import android.widget.Button;

import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.callback.MimaManCallback;
import com.zentero.qcoinpay.common.ResourceStrings.StringKey;
import com.zentero.qcoinpay.config.QcoinConfig;
import com.zentero.qcoinpay.payview.PageBase;

/** Mobile password management: set one, or modify or reset the one the user has. */
public class MimaManView extends PageBase {

	/**
	 * The refresh method alone decides which of these buttons are visible, and exactly one group
	 * shows at a time.
	 */
	private final Button mSet;
	private final Button mModify;
	private final Button mForget;

	public MimaManView(QcoinActivity activity, final MimaManCallback callback) {
		super(activity, StringKey.mima_man_title);
		mSet = addButton(StringKey.set_mobile_pwd, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.gotoSetMobilePwd();
			}
		});
		mModify = addButton(StringKey.modify_mobile_pwd, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.modifyMobilePwd();
			}
		});
		mForget = addButton(StringKey.forget_mobile_pwd, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.forgetMobilePwd();
			}
		});
		// Called here so that the first display already matches the stored flag; refresh ignores
		// its argument.
		refresh(false);
	}

	/** Shows the actions for whether the user has a mobile password (QcoinConfig.hasMobilePwd). */
	public void refresh(boolean changed) {
		// Only the exact string "Y" counts as having a password, so null or any other value shows
		// the set button; calling equals on the literal keeps a null flag from throwing.
		boolean has = "Y".equals(QcoinConfig.hasMobilePwd);
		mSet.setVisibility(has ? View.GONE : View.VISIBLE);
		mModify.setVisibility(has ? View.VISIBLE : View.GONE);
		mForget.setVisibility(has ? View.VISIBLE : View.GONE);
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

	public void destroy() {
		release();
	}
}
