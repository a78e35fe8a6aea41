// Stand-in for the secure pay-password keyboard library's PPKeyboard (no registry serves it): a
// dialog with a masked six-digit field, confirm and cancel, telling its IPwdKeyboard listener. The
// reason that onDismiss gives is 1 for confirm and 0 for cancel (or a dismiss by the caller), as the
// pay float reads it.
package cn.pp.pwdkeyboard;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.widget.EditText;

import cn.pp.custom.PwdKeyboardException;

public class PPKeyboard {

	private final Activity mActivity;
	private IPwdKeyboard mListener;
	private AlertDialog mDialog;
	private EditText mField;

	public PPKeyboard(Activity activity) {
		mActivity = activity;
	}

	public void setOnPwdKeyboardListener(IPwdKeyboard listener) {
		mListener = listener;
	}

	public void pwdKeyboardShow() throws PwdKeyboardException {
		if (mActivity.isFinishing()) {
			throw new PwdKeyboardException("activity is finishing");
		}
		mField = new EditText(mActivity);
		mField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		mField.setFilters(new InputFilter[] {new InputFilter.LengthFilter(6)});
		mField.addTextChangedListener(new TextWatcher() {
			private int lengthBefore;

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				lengthBefore = s.length();
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				if (mListener != null) {
					mListener.onPwdChange(lengthBefore, s.length());
				}
			}
		});
		mDialog = new AlertDialog.Builder(mActivity).setView(mField).setCancelable(false)
				.setPositiveButton(android.R.string.ok, (d, w) -> close(1))
				.setNegativeButton(android.R.string.cancel, (d, w) -> close(0)).create();
		mDialog.show();
		if (mListener != null) {
			mListener.onShow();
		}
	}

	public void pwdKeyboardDismiss() {
		if (mDialog != null && mDialog.isShowing()) {
			close(0);
		}
	}

	private void close(int reason) {
		String pwd = mField.getText().toString();
		mDialog.dismiss();
		mDialog = null;
		if (mListener != null) {
			mListener.onDismiss(pwd, pwd.length(), reason);
		}
	}
}
