package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.app.Activity;
import android.app.ProgressDialog;

/** The progress shown while a login panel waits for the server. */
public class ManualLoginProgress {

	private final ProgressDialog dialog;

	public ManualLoginProgress(Activity activity) {
		dialog = new ProgressDialog(activity);
		dialog.setCancelable(false);
	}

	public void show(String message) {
		dialog.setMessage(message);
		dialog.show();
	}

	public void hide() {
		dialog.dismiss();
	}
}
