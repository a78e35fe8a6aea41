/*
 * The feedback tab: a multi-line question field, a single-line contact field, a red tip line and a
 * send button. Send trims both fields and passes them to the listener with an empty attachment.
 * The owner reports the result through onFeedbackSuccess, onFeedbackFailed or showTip, which all
 * write the tip line.
 */
package com.qihoo.gamecenter.sdk.support.cservice;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.support.component.CustomTabView;

/**
 * The feedback form: the question, a contact, and send. Blank questions are not sent.
 */
public class FeedBackLayout extends CustomTabView.TabContent {

    public interface OnFeedbackClickListener {
        void onFeedbackClick(String content, String attach, String contact);
    }

    private final EditText contentInput;
    private final EditText contactInput;
    private final TextView tipView;
    private OnFeedbackClickListener listener;

    public FeedBackLayout(Activity activity) {
        super(activity);
        LinearLayout form = new LinearLayout(activity);
        form.setOrientation(LinearLayout.VERTICAL);
        int pad = DisplayUtils.dipToPx(activity, 10);
        form.setPadding(pad, pad, pad, pad);
        contentInput = new EditText(activity);
        // At least four lines tall with text starting at the top, so the question box works as a
        // text area.
        contentInput.setMinLines(4);
        contentInput.setGravity(Gravity.TOP);
        form.addView(contentInput);
        contactInput = new EditText(activity);
        contactInput.setSingleLine();
        form.addView(contactInput);
        tipView = new TextView(activity);
        tipView.setTextColor(0xFFE46052);
        form.addView(tipView);
        Button send = new Button(activity);
        send.setText("发送");
        send.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input that is only whitespace trims to empty and is not sent, and the tip line
                // is left as it was; nothing is sent without a listener either.
                String content = contentInput.getText().toString().trim();
                if (!TextUtils.isEmpty(content) && listener != null) {
                    // The old tip is cleared before sending, so an earlier result does not stay on
                    // screen during the new request.
                    tipView.setText("");
                    // The attachment is always empty here; the contact may be empty too.
                    listener.onFeedbackClick(content, "", contactInput.getText().toString().trim());
                }
            }
        });
        form.addView(send);
        addView(form);
    }

    public void setOnFeedbackClickListener(OnFeedbackClickListener listener) {
        this.listener = listener;
    }

    public void showTip(String tip) {
        tipView.setText(tip);
    }

    public void onFeedbackSuccess() {
        // Only the question is cleared; the contact stays for the next message.
        contentInput.setText("");
        showTip("发送成功");
    }

    public void onFeedbackFailed() {
        showTip("发送失败");
    }
}
