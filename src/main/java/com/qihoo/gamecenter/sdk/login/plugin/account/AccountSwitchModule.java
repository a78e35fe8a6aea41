/*
 * Runs as a task inside a host activity. run stores the activity and intent and installs
 * RegisterControl, whose onCreateControl builds a screen of two stacked panels: the phone number
 * panel, shown, and the code panel, hidden. The panel's listener switches to the code panel once
 * it reports a number. register() checks the code and password, then calls UserConnection, whose
 * callback either hands the login to PaymentFlow or shows the error. Cancelling reports to the
 * host's callback and finishes the activity, and a register page returning OK sends the user JSON
 * instead.
 */
package com.qihoo.gamecenter.sdk.login.plugin.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.ActivityLauncher;
import com.qihoo.gamecenter.sdk.common.AppInfo;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.ErrorMessages;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.DialogListener;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.ManualLoginProgress;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.UseOtherPhoneNumRegDialog;
import com.qihoo.gamecenter.sdk.pay.flow.PaymentFlow;
import com.qihoo.gamecenter.sdk.protocols.ProtocolConfigs;
import com.zentero.framework.login.LoginInfo;
import com.zentero.framework.login.UserConnection;

import java.util.HashMap;
import java.util.Map;

/**
 * Register (259): the phone number panel sends the SMS code, then the code and a password register
 * the account (UserConnection.registByPhone), and the new user is logged in.
 */
public class AccountSwitchModule implements ActivityLauncher.OutSdkTask {

	private Activity activity;
	private Intent intent;
	private UseOtherPhoneNumRegDialog phonePanel;
	private LinearLayout codePanel;
	private TextView phoneView;
	private EditText codeInput;
	private EditText passwordInput;
	private TextView errorView;
	/**
	 * This is the number the phone panel reported. register() sends it, so the code step is
	 * reachable only after it is set.
	 */
	private String phone;

	@Override
	public void run(ActivityHost host, Intent intent) {
		this.activity = (Activity) host;
		this.intent = intent;
		((ActivityControlHost) host).setActivityControl(new RegisterControl(host));
	}

	private final DialogListener listener = new DialogListener() {
		@Override
		public void onAction(int action, Map data) {
			// Action 8 brings the entered number under "phone_number" and switches to the code
			// panel. Action 2 cancels, and any other action is ignored.
			if (action == 8) {
				phone = (String) data.get("phone_number");
				phoneView.setText(phone);
				// Clearing the error line removes any message left over from an earlier visit to
				// the code step.
				errorView.setText("");
				phonePanel.hide();
				codePanel.setVisibility(View.VISIBLE);
			} else if (action == 2) {
				cancel();
			}
		}

		@Override
		public void dismiss() {
			phonePanel.hide();
		}
	};

	/**
	 * The host's callback gets the cancel message before the activity finishes, so the caller
	 * always learns of the cancel.
	 */
	private void cancel() {
		((ActivityControlHost) activity).execCallback(String.format(ErrorMessages.ERROR_FORMAT, "用户取消注册"));
		activity.finish();
	}

	private void register() {
		String code = codeInput.getText().toString().trim();
		String password = passwordInput.getText().toString();
		// The code is trimmed but the password is not, so spaces count toward the six characters.
		// For example, "12345" is rejected while "12345 " (length 6) passes.
		if (TextUtils.isEmpty(code) || password.length() < 6) {
			errorView.setText("请输入验证码和至少6位的密码");
			return;
		}
		// This status stays until the callback replaces it: onError writes the server's message
		// into the same line.
		errorView.setText("正在注册...");
		new UserConnection(activity).registByPhone(phone, password, code, new UserConnection.LoginCallBack() {
			@Override
			public void onSucess(LoginInfo entity) {
				PaymentFlow.onLoggedIn(activity, entity, errorView);
			}

			@Override
			public void onError(int stateCode, String errorMsg) {
				errorView.setText(errorMsg);
			}
		});
	}

	private View createCodePanel() {
		codePanel = new LinearLayout(activity);
		codePanel.setOrientation(LinearLayout.VERTICAL);
		// These paddings are raw pixels, so their on-screen size depends on the screen density.
		codePanel.setPadding(32, 32, 32, 32);
		// The panel stays hidden until the phone panel reports a number through the listener.
		codePanel.setVisibility(View.GONE);
		phoneView = new TextView(activity);
		phoneView.setTextColor(Color.BLACK);
		codePanel.addView(phoneView);
		codeInput = new EditText(activity);
		codeInput.setHint("短信验证码");
		codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		codePanel.addView(codeInput);
		passwordInput = new EditText(activity);
		passwordInput.setHint("设置密码");
		passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		codePanel.addView(passwordInput);
		errorView = new TextView(activity);
		errorView.setTextColor(Color.parseColor("#e46052"));
		codePanel.addView(errorView);
		Button registerButton = new Button(activity);
		registerButton.setText("注册");
		registerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				register();
			}
		});
		codePanel.addView(registerButton);
		return codePanel;
	}

	private class RegisterControl extends BaseActivityControl {

		public RegisterControl(ActivityHost host) {
			super(host);
		}

		@Override
		public void onCreateControl(Bundle savedInstanceState) {
			super.onCreateControl(savedInstanceState);
			FrameLayout root = new FrameLayout(activity);
			root.setBackgroundColor(Color.WHITE);
			// The panel uses the intent that run stored. run sets it before installing this
			// control, so it is present when the control is created.
			phonePanel = new UseOtherPhoneNumRegDialog(activity, AppInfo.getAppKey(activity), intent, listener);
			phonePanel.setManualLoginProgress(new ManualLoginProgress(activity));
			// The code panel is added last, so it is drawn over the phone panel whenever it is
			// visible.
			root.addView(phonePanel);
			root.addView(createCodePanel());
			activity.setContentView(root);
			// Passing null shows the panel fresh, unlike the back path, which passes
			// "from_back_press".
			phonePanel.show(null);
		}

		@Override
		public void onActivityResultControl(int requestCode, int resultCode, Intent data) {
			super.onActivityResultControl(requestCode, resultCode, data);
			// The register page that the panel's link opened has logged the new user in.
			if (requestCode == ProtocolConfigs.RESULT_CODE_REGISTER && resultCode == Activity.RESULT_OK) {
				((ActivityControlHost) activity).execCallback(PaymentFlow.userJson());
				activity.setResult(Activity.RESULT_OK);
				activity.finish();
			}
		}

		@Override
		public void onBackPressedControl() {
			// Back on the code step returns to the phone number, which keeps the number.
			if (codePanel.getVisibility() == View.VISIBLE) {
				codePanel.setVisibility(View.GONE);
				Map<String, String> params = new HashMap<String, String>();
				params.put("from_back_press", "true");
				phonePanel.show(params);
			} else {
				// Back on the phone step cancels the whole registration.
				cancel();
			}
		}
	}
}
