/*
 * run builds a PayDialog2 on the host activity with the question and two buttons. Each button
 * reports its answer and then dismisses the dialog, and the dismiss listener reports staying. The
 * answered flag lets only the first report through; that report sends the result to the host and
 * finishes the activity.
 */
package com.qihoo.gamecenter.sdk.support.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.ActivityLauncher;
import com.qihoo.gamecenter.sdk.support.component.PayDialog2;

/**
 * Function code 2050: asks whether to leave the game. The answer goes to the caller as
 * {"errno":0,"quit":true|false}; closing the dialog counts as staying.
 */
public class PayPromptTask implements ActivityLauncher.OutSdkTask {

    private Activity activity;
    private boolean answered = false;

    @Override
    public void run(ActivityHost host, Intent intent) {
        activity = (Activity) host;
        // Android only accepts window features before the activity sets its content.
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        final PayDialog2 dialog = new PayDialog2(activity);
        dialog.initialize(0);
        dialog.showTitle("退出游戏", true);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        TextView message = new TextView(activity);
        message.setText("确定要退出游戏吗？");
        message.setTextColor(0xFF333333);
        content.addView(message);
        LinearLayout buttons = new LinearLayout(activity);
        // Width 0 with weight 1 gives each button half the row, and -2 is WRAP_CONTENT for the
        // height.
        buttons.addView(createButton("继续游戏", dialog, false), new LinearLayout.LayoutParams(0, -2, 1.0f));
        buttons.addView(createButton("退出", dialog, true), new LinearLayout.LayoutParams(0, -2, 1.0f));
        content.addView(buttons);
        dialog.setContentView(content);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // After a button click, answered is already set and this does nothing. Any other
                // dismissal, such as a back press, reports quit false.
                answer(false);
            }
        });
        dialog.show();
    }

    private Button createButton(String label, final PayDialog2 dialog, final boolean quit) {
        Button button = new Button(activity);
        button.setText(label);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The answer is sent before dismissing; in the other order, the dismiss listener
                // could report false before the button's choice.
                answer(quit);
                dialog.dismiss();
            }
        });
        return button;
    }

    private void answer(boolean quit) {
        // Prevents a second callback and a second finish.
        if (!answered) {
            answered = true;
            ((ActivityControlHost) activity).execCallback("{\"errno\":0,\"quit\":" + quit + "}");
            activity.finish();
        }
    }
}
