/*
 * Shows a colored result line and a back button that starts hidden. The constructor adds no
 * children, so nothing shows until initLayout runs. setBackToGame reveals the button, whose tap
 * goes to the pay action.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.pay.util.PayCallback;

/** The text of a pay result and, on failure, a back-to-game button (65285). */
public class PayResponseContent extends LinearLayout {

    private final TextView content;
    private final Button backButton;
    private PayCallback payAction;

    public PayResponseContent(Activity activity) {
        super(activity);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        content = new TextView(activity);
        content.setGravity(Gravity.CENTER);
        backButton = new Button(activity);
        backButton.setText("返回游戏");
        backButton.setVisibility(GONE);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no action set, a tap does nothing.
                if (payAction != null) {
                    payAction.onCallback(65285, v);
                }
            }
        });
    }

    public void initLayout(int mode) {
        // Cleared first so that a second call does not add views that already have this parent,
        // which addView rejects.
        removeAllViews();
        addView(content);
        addView(backButton);
    }

    /** Status 0 paid (green), 1 failed (red). */
    public void setContent(int status, String text) {
        // Any status other than 0 gets the red color, not only 1.
        content.setTextColor(status == 0 ? 0xFF2E7D32 : 0xFFC62828);
        content.setText(text);
    }

    public void setBackToGame() {
        backButton.setVisibility(VISIBLE);
    }

    public void setPayAction(PayCallback action) {
        payAction = action;
    }
}
