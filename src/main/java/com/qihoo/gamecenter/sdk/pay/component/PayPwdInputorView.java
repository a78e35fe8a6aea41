package com.qihoo.gamecenter.sdk.pay.component;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.pay.PayDelegate;
import com.qihoo.gamecenter.sdk.pay.launcher.PayPwdVerifyLauncher;
import com.qihoo.gamecenter.sdk.pay.res.InputLimiter;
import com.qihoo.gamecenter.sdk.pay.util.PayCallback;

/**
 * The pay pad: an optional amount line and content, the 6-digit mobile pay-password field and the
 * pay button with a tip. The button runs the pay listener when one is set; otherwise it hands the
 * entered password on as 65315 (0, password).
 */
public class PayPwdInputorView extends LinearLayout {

    private final Activity activity;
    private final FrameLayout contentFrame;
    private final EditText pwdInput;
    private final TextView tipText;
    private final Button payButton;
    private TextView amountView;
    private View titleView;
    private PayCallback payAction;
    private OnClickListener payBtnListener;

    public PayPwdInputorView(Activity activity, int mode) {
        super(activity);
        this.activity = activity;
        setOrientation(VERTICAL);
        setBackgroundColor(0xFFFFFFFF);
        contentFrame = new FrameLayout(activity);
        pwdInput = new EditText(activity);
        pwdInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        pwdInput.setHint("手机支付密码");
        pwdInput.setGravity(Gravity.CENTER);
        InputLimiter.apply(pwdInput, 6);
        tipText = new TextView(activity);
        tipText.setGravity(Gravity.CENTER);
        payButton = new Button(activity);
        payButton.setText("确认支付");
        payButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String pwd = pwdInput.getText().toString();
                if (payBtnListener != null) {
                    payBtnListener.onClick(v);
                    if (payAction != null && pwdInput.isShown() && pwdInput.isEnabled() && pwd.length() > 0) {
                        verify(pwd);
                    }
                } else if (payAction != null) {
                    payAction.onCallback(65315, PayPwdInputorView.this, 0, pwd);
                }
            }
        });
    }

    public void setAmountView(TextView view) {
        amountView = view;
        titleView = view;
    }

    /**
     * Builds the pad of the cashier: amount, password field, tip and button, at the bottom of the
     * cashier in its own height, so that the SMS code field above it stays in reach.
     */
    public void initViews() {
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        removeAllViews();
        if (amountView != null) {
            addView(amountView);
        }
        addView(pwdInput);
        addView(tipText);
        addView(payButton);
    }

    /** Builds the pad of a float: its content, the password field, tip and button. */
    public void buildLayout() {
        removeAllViews();
        addView(contentFrame);
        addView(pwdInput);
        addView(tipText);
        addView(payButton);
    }

    public void setContentView(View view) {
        contentFrame.removeAllViews();
        contentFrame.addView(view);
    }

    public void setCServiceIsGone() {
    }

    public void setBtnTip(String tip) {
        tipText.setText(tip);
        tipText.setVisibility(tip == null || tip.length() == 0 ? GONE : VISIBLE);
    }

    public void setBtnEnabled(boolean enabled) {
        payButton.setEnabled(enabled);
    }

    public void setPayAction(PayCallback action) {
        payAction = action;
    }

    public void setPayBtnListener(OnClickListener listener) {
        payBtnListener = listener;
    }

    public void clearInput() {
        pwdInput.setText("");
    }

    public void handleActivityResult(Activity context, Intent data) {
        clearInput();
    }

    public void setTitleEnable(boolean enable) {
        if (titleView != null) {
            titleView.setVisibility(enable ? VISIBLE : GONE);
        }
    }

    public void setPwdEnable(boolean enable) {
        pwdInput.setVisibility(enable ? VISIBLE : GONE);
    }

    public void setInputEnabled(boolean enabled) {
        pwdInput.setEnabled(enabled);
    }

    public void refreshView() {
        requestLayout();
    }

    public void setBackGroundColor(int color) {
        setBackgroundColor(color);
    }

    /**
     * A float's pad checks the password with the pay server and hands on 65315 with the server's
     * code (0 verified, 2545 wrong, 2544 locked, 1008 login expired) and the verified password's
     * token, or the server's message.
     */
    private void verify(String pwd) {
        Intent payIntent = new Intent(activity.getIntent());
        payIntent.putExtra("pay_pwd", pwd);
        new PayPwdVerifyLauncher(activity).launch(payIntent, new PayDelegate.PayListener() {
            @Override
            public void onResult(PayDelegate.PayResult result, String message, String extra) {
                int code = result == PayDelegate.PayResult.VERIFY_MOBILE_PAY_PWD_SUCCESS ? 0
                        : result == PayDelegate.PayResult.MOBILE_PAY_PWD_ERROR ? 2545
                        : result == PayDelegate.PayResult.MOBILE_PAY_PWD_ERROR_LOCK ? 2544
                        : result == PayDelegate.PayResult.QT_INVALID ? 1008 : -1;
                payAction.onCallback(65315, PayPwdInputorView.this, code, extra);
            }
        });
    }
}
