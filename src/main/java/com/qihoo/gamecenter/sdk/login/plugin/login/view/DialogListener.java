package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import java.util.Map;

/** The login dialog, as its panels talk to it: an action (2 back, 8 phone number given) and close. */
public interface DialogListener {
    void onAction(int action, Map data);

    void dismiss();
}
