package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import java.util.Map;

/** The host of a login panel: hears its actions (2 = back, 8 = phone number submitted). */
public interface DialogListener {

	void onAction(int action, Map data);

	void dismiss();
}
