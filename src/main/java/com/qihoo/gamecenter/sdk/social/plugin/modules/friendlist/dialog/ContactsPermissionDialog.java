/*
 * Wraps a two-button AlertDialog that reports the user's choice as a boolean to the listener it
 * was given.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/** Asks once whether the SMS invites may use the contacts; the answer goes to the listener. */
public class ContactsPermissionDialog {

	public interface OnResultListener {
		void onResult(boolean granted);
	}

	private final Activity activity;
	private final OnResultListener listener;

	public ContactsPermissionDialog(Activity activity, OnResultListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	/**
	 * Not cancelable, so the dialog closes only through one of its buttons and each show gives one
	 * onResult call; the listener must be non-null, since both buttons call it without a check.
	 */
	public void show() {
		new AlertDialog.Builder(activity)
				.setMessage("短信邀请将使用您通讯录中的号码，是否允许？")
				.setCancelable(false)
				.setPositiveButton("允许", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						listener.onResult(true);
					}
				})
				.setNegativeButton("不允许", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						listener.onResult(false);
					}
				}).show();
	}
}
