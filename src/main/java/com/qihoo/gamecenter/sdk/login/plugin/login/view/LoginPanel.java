package com.qihoo.gamecenter.sdk.login.plugin.login.view;

/** A panel of the login dialog: the dialog hides one panel and displays another. */
public interface LoginPanel {
    void hide();

    void display();
}
