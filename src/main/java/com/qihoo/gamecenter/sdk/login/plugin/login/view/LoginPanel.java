package com.qihoo.gamecenter.sdk.login.plugin.login.view;

/** A panel of the login screens that its host shows and hides. */
public interface LoginPanel {

	void hide();

	void display();
}
