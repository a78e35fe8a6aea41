// Stand-in for the secure pay-password keyboard library's listener (no registry serves it).
package cn.pp.pwdkeyboard;

public interface IPwdKeyboard {
	void onShow();

	/** The typed length changed from before to now. */
	void onPwdChange(int before, int now);

	/** The keyboard closed: the password, its length, and why (1 confirmed, 0 cancelled). */
	void onDismiss(String pwd, int pwdLen, int reason);
}
