/*
 * Collects a new pay password twice and a security answer in three fields and sends them to the
 * listener on confirm; close detaches the page and returns to the main pay page.
 */
package com.zentero.qcoinpay.payview.page;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.common.ResourceStrings.StringKey;
import com.zentero.qcoinpay.listener.PayViewListener;
import com.zentero.qcoinpay.payview.PageBase;

/** Sets the Q-coin pay password (typed twice) with the answer to security question 1. */
public class PassWordPage extends PageBase {

	private final PayViewListener mListener;

	public PassWordPage(QcoinActivity activity, String phone, final PayViewListener listener) {
		super(activity, StringKey.set_pay_pwd);
		mListener = listener;
		final EditText pwd = addEdit(StringKey.new_pay_pwd_hint, true);
		final EditText again = addEdit(StringKey.mobile_pwd_again_hint, true);
		final EditText answer = addEdit(StringKey.question_answer_hint, false);
		addButton(StringKey.confirm, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The question id is fixed at "1"; nothing is trimmed, so spaces count as typed.
				listener.clickSetPwd(pwd.getText().toString(), again.getText().toString(), "1",
						answer.getText().toString());
			}
		});
	}

	public View getView() {
		return getRootView();
	}

	/** Leaves the page for the main pay page. */
	public void close() {
		ViewGroup parent = (ViewGroup) mRoot.getParent();
		// The check lets close run on a page that is not attached.
		if (parent != null) {
			parent.removeView(mRoot);
		}
		mListener.goBack(PassWordPage.class.getName(), 200);
	}
}
