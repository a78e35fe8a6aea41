/*
 * Holds the SMS code field and a send button. A request reads the order id from the
 * VerifyDataGetter and the token from the Intent given to setParams at the moment it runs, so both
 * should be set before a tap. The resend countdown is kept per order in SmsSender. The button is
 * off while a request runs and stays off after a successful send until reset or
 * setRequestState(true). Every change of the field, whether typed, set by setVerify or cleared by
 * reset, is reported to the listener.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.async.AsyncCallbacks;
import com.qihoo.gamecenter.sdk.common.utils.ToastUtil;
import com.qihoo.gamecenter.sdk.pay.request.SmsSender;
import com.qihoo.gamecenter.sdk.pay.task.PayAsyncTask;
import com.qihoo.gamecenter.sdk.pay.util.PayCallback;

import org.json.JSONObject;

/**
 * The SMS code of a bank payment: the tip, the code field and a button that asks the pay server
 * to send the code again (not before the order's countdown has run out). The listener hears
 * 65287 when the code changes.
 */
public class PaySMSVerifyBox extends LinearLayout {

    public interface VerifyDataGetter {
        String getVerifyToken();

        String getPayAmount();

        String getExtra();

        String getMobile();
    }

    private final TextView tips;
    private final EditText codeInput;
    private final Button sendButton;
    private VerifyDataGetter dataGetter;
    private PayCallback listener;
    private Intent params;
    /**
     * -1 means the length is not known; setSMSVerifyLength sets it.
     */
    private int codeLength = -1;

    public PaySMSVerifyBox(final Activity activity) {
        super(activity);
        setOrientation(VERTICAL);
        tips = new TextView(activity);
        codeInput = new EditText(activity);
        codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        codeInput.setHint("短信验证码");
        codeInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // This runs for changes made in code as well as for typing.
            public void afterTextChanged(Editable s) {
                if (listener != null) {
                    listener.onCallback(65287, PaySMSVerifyBox.this, s.toString());
                }
            }
        });
        sendButton = new Button(activity);
        sendButton.setText("获取验证码");
        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                requestVerifyCode(activity);
            }
        });
        addView(tips);
        addView(codeInput);
        addView(sendButton);
    }

    /** The box has one layout, whatever the float's mode. */
    public void setActionCode(int code) {
    }

    public void setVerifyDataGetter(VerifyDataGetter getter) {
        dataGetter = getter;
    }

    public void setVerify(String code) {
        codeInput.setText(code);
    }

    public void setPayType(String payType) {
    }

    public void setParams(Intent intent) {
        params = intent;
    }

    public void reset() {
        // Clearing the field reports an empty code to the listener. The SmsSender countdown is
        // untouched, so a tap during it still only shows the wait toast.
        codeInput.setText("");
        setRequestState(true);
    }

    public void setVerifyTips(String text) {
        tips.setText(text);
    }

    public void setPayListener(PayCallback listener) {
        this.listener = listener;
    }

    /** The code has its full length (any non-empty code when the length is not known). */
    public boolean isInputComplete() {
        int len = codeInput.getText().length();
        // With codeLength 6, "12345" is incomplete and "123456" is complete; with 0 or -1, one
        // digit is enough.
        return codeLength > 0 ? len == codeLength : len > 0;
    }

    /** Asks the pay server to send the order's SMS code to the card's mobile. */
    public void requestVerifyCode(final Activity activity) {
        // Without a getter the order is null, and null goes to SmsSender and into the request.
        final String order = dataGetter == null ? null : dataGetter.getVerifyToken();
        if (SmsSender.INSTANCE.secondsLeft(order) > 0) {
            // secondsLeft is read again here, so the toast shows this second reading.
            ToastUtil.show(activity, SmsSender.INSTANCE.secondsLeft(order) + "秒后可重新获取");
            return;
        }
        // Turned off before the request so that another tap cannot start a second request while
        // this one runs.
        setRequestState(false);
        new PayAsyncTask<JSONObject>(activity, new AsyncCallbacks.Callback<JSONObject>() {
            @Override
            public void onResult(int code, String msg, JSONObject json) {
                // Code 0 only means a reply came back; the server's errno must also be 0. json is
                // read only when code is 0, here and in the toast.
                boolean sent = code == 0 && json.optInt("errno", -1) == 0;
                if (sent) {
                    // The countdown is 60 seconds when the reply gives no interval.
                    SmsSender.INSTANCE.startCountdown(order, json.optInt("interval", 60), json.optString("errmsg"));
                } else {
                    // The button comes back only on failure; after a sent code it stays off.
                    setRequestState(true);
                }
                ToastUtil.show(activity, sent ? "验证码已发送" : code != 0 ? "网络环境不通" : json.optString("errmsg"));
            }
        }) {
            @Override
            protected String path() {
                return "sms/send";
            }

            @Override
            protected String[] params(String[] values) {
                // Keys and values alternate. A missing getter or intent sends an empty mobile or
                // token.
                return new String[]{"order_id", order,
                        "mobile", dataGetter == null ? "" : dataGetter.getMobile(),
                        "access_token", params == null ? "" : params.getStringExtra("access_token")};
            }

            @Override
            protected JSONObject parse(JSONObject json) {
                return json;
            }
        }.execute();
    }

    /** true: the code may be requested; false: a code was sent and the button waits. */
    public void setRequestState(boolean canRequest) {
        sendButton.setEnabled(canRequest);
    }

    public void setSMSVerifyLength(int length) {
        codeLength = length;
    }

    public String getVerifyCode() {
        return codeInput.getText().toString();
    }
}
