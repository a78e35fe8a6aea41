/*
 * Shows the result title with one confirm button that ends the flow through the listener.
 */
package com.zentero.qcoinpay.payview.page;

import android.content.res.Configuration;
import android.view.View;

import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.common.ResourceStrings.StringKey;
import com.zentero.qcoinpay.listener.ActResultListener;
import com.zentero.qcoinpay.payview.PageBase;

/** The mobile password is set; confirming ends the flow. */
public class MimaSetResultPage extends PageBase {

	public MimaSetResultPage(QcoinActivity activity, final ActResultListener listener) {
		super(activity, StringKey.set_mobile_pwd_result);
		// The page has no back button, so confirming is its only way on.
		addButton(StringKey.confirm, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.handleExit();
			}
		});
	}

	public boolean isLoadingShown() {
		return isLoading();
	}

	/**
	 * Only requests a new layout of the page.
	 */
	public void applyConfiguration(Configuration config) {
		onConfigurationChanged(config);
	}
}
