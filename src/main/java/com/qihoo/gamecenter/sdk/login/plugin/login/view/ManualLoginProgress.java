/*
 * Shows an indeterminate progress dialog with a message, which the user cannot cancel, and
 * dismisses it; it holds at most one.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.app.ProgressDialog;
import android.content.Context;

/** The login dialog's progress indicator while a request runs. */
public class ManualLoginProgress {

    private final Context context;
    private ProgressDialog dialog;

    public ManualLoginProgress(Context context) {
        this.context = context;
    }

    public void show(String message) {
        // Dismisses any earlier dialog first, so repeated calls never leave one behind.
        hide();
        dialog = ProgressDialog.show(context, null, message, true, false);
    }

    public void hide() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
