package com.qihoo.gamecenter.sdk.login.plugin.request;

/** The sign-in server's answer to an SMS code request: JSON {errno, errmsg}. */
public interface SmsResponseCallback {
	void onResponse(String content);
}
