// Stand-in for the secure pay-password keyboard library's exception (no registry serves it).
package cn.pp.custom;

public class PwdKeyboardException extends Exception {
	public PwdKeyboardException(String message) {
		super(message);
	}
}
