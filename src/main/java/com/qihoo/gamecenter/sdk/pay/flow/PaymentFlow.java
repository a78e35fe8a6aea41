/*
 * Shows an account-and-password login screen, built in code inside the host activity, and answers
 * the caller with the logged-in user as JSON. run keeps the host activity and installs
 * LoginControl, whose onCreateControl builds the view through createView. The login button calls
 * login, which hands the two fields to UserConnection; on success onLoggedIn stores the cookies,
 * re-logs in off the main thread, then broadcasts, answers and finishes. The register link starts
 * the same activity class with function code 259 under request 102, and a RESULT_OK for that
 * request answers with userJson as well; back answers with an error.
 */
package com.qihoo.gamecenter.sdk.pay.flow;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.ActivityLauncher;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.ErrorMessages;
import com.qihoo.gamecenter.sdk.common.account.AccountState;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.login.plugin.util.AccessTokenStore;
import com.qihoo.gamecenter.sdk.login.plugin.util.NetworkChecker;
import com.qihoo.gamecenter.sdk.support.goldstore.earngold.GoldEarnLogic;
import com.zentero.framework.login.LoginInfo;
import com.zentero.framework.login.UserConnection;

import org.json.JSONObject;

/**
 * Login and switch account (257, 258): account and password, checked by the sign-in server
 * through UserConnection.login. The user is recorded for the SDK and returned as JSON to the
 * caller; the register link opens 259, whose new user is returned the same way.
 */
public class PaymentFlow implements ActivityLauncher.OutSdkTask {

	/**
	 * Set in run before LoginControl exists; createView, login and the control's callbacks all
	 * read it.
	 */
	private Activity activity;
	/**
	 * These three views are created in createView; login reads them, and login is reached only
	 * from the button built there.
	 */
	private EditText accountInput;
	private EditText passwordInput;
	private TextView errorView;

	/**
	 * The host is cast to both Activity and ActivityControlHost, so it must be both; the login
	 * flag is set before the control is installed.
	 */
	@Override
	public void run(ActivityHost host, Intent intent) {
		this.activity = (Activity) host;
		AccountState.setLoginCalled(true);
		((ActivityControlHost) host).setActivityControl(new LoginControl(host));
	}

	/**
	 * Records the user that the sign-in server accepted and gets the access token for its login
	 * cookies (QT). Then tells the SDK's parts (broadcast "action_login_finish"), answers the caller
	 * and closes the screen with RESULT_OK. Without a token the login is dropped and the error shown.
	 */
	public static void onLoggedIn(final Activity activity, LoginInfo info, final TextView errorView) {
		// The qid fills both of the first two slots; the cookie string is "Q=<qCookie>;
		// T=<tCookie>", so qCookie "a" and tCookie "b" give "Q=a; T=b". It is stored before the
		// task starts and cleared again if reLogin fails.
		AccessTokenStore.setLogin(info.qid, info.qid, "", "Q=" + info.qCookie + "; T=" + info.tCookie);
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				// reLogin runs off the main thread; its Boolean picks the branch in onPostExecute.
				return NetworkChecker.reLogin(activity);
			}

			@Override
			protected void onPostExecute(Boolean ok) {
				// On failure the screen stays open with the message, so the user can try again.
				if (!ok) {
					AccessTokenStore.clear();
					errorView.setText("登录失败，请重试");
					return;
				}
				// setPackage keeps the broadcast inside this app's own package.
				activity.sendBroadcast(new Intent("action_login_finish").setPackage(activity.getPackageName()));
				GoldEarnLogic.onLoginSuccess(activity);
				((ActivityControlHost) activity).execCallback(userJson());
				activity.setResult(Activity.RESULT_OK);
				activity.finish();
			}
		}.execute();
	}

	/** The logged-in user as the JSON answer to the caller. */
	public static String userJson() {
		try {
			JSONObject user = new JSONObject();
			user.put("qid", AccessTokenStore.getQid());
			user.put("access_token", AccessTokenStore.getAccessToken());
			// Answer shape: {"error_code":0,"data":{"qid":...,"access_token":...}}; any exception
			// becomes ERROR_FORMAT filled with its message.
			return new JSONObject().put("error_code", 0).put("data", user).toString();
		} catch (Exception e) {
			return String.format(ErrorMessages.ERROR_FORMAT, e.getMessage());
		}
	}

	/**
	 * The account is trimmed but the password is not, so spaces in a password are kept; an empty
	 * field stops here, before any network call.
	 */
	private void login() {
		String account = accountInput.getText().toString().trim();
		String password = passwordInput.getText().toString();
		if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
			errorView.setText("请输入帐号和密码");
			return;
		}
		// This progress text stays until the callback replaces it with a server error or
		// onLoggedIn's outcome.
		errorView.setText("正在登录...");
		new UserConnection(activity).login(account, password, new UserConnection.LoginCallBack() {
			@Override
			public void onSucess(LoginInfo entity) {
				onLoggedIn(activity, entity, errorView);
			}

			@Override
			public void onError(int stateCode, String errorMsg) {
				// The server's message is shown as it comes; the screen stays open.
				errorView.setText(errorMsg);
			}
		});
	}

	private View createView() {
		int pad = DisplayUtils.dipToPx(activity, 16);
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(pad, pad, pad, pad);
		layout.setBackgroundColor(Color.WHITE);

		TextView title = new TextView(activity);
		title.setText("帐号登录");
		title.setTextSize(20);
		title.setTextColor(Color.BLACK);
		layout.addView(title);

		accountInput = new EditText(activity);
		accountInput.setHint("帐号");
		accountInput.setSingleLine();
		layout.addView(accountInput);

		passwordInput = new EditText(activity);
		passwordInput.setHint("密码");
		// Plain text input with the password variation, so the typed characters are masked.
		passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		layout.addView(passwordInput);

		errorView = new TextView(activity);
		errorView.setTextColor(Color.parseColor("#e46052"));
		layout.addView(errorView);

		Button loginButton = new Button(activity);
		loginButton.setText("登录");
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
		layout.addView(loginButton);

		TextView registerLink = new TextView(activity);
		registerLink.setText("注册新帐号");
		registerLink.setTextColor(Color.BLUE);
		registerLink.setGravity(Gravity.RIGHT);
		registerLink.setPadding(0, pad, 0, 0);
		registerLink.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same activity class is relaunched as function 259 inside the SDK; the
				// orientation extra is passed on, defaulting to true.
				Intent register = new Intent(activity, activity.getClass());
				register.putExtra("function_code", 259);
				register.putExtra("is_in_sdk_call", true);
				register.putExtra("screen_orientation", activity.getIntent().getBooleanExtra("screen_orientation", true));
				// Request code 102 is the one onActivityResultControl matches.
				activity.startActivityForResult(register, 102);
			}
		});
		layout.addView(registerLink);
		return layout;
	}

	/**
	 * An inner class, so it reaches the enclosing flow's activity, createView and fields.
	 */
	private class LoginControl extends BaseActivityControl {

		public LoginControl(ActivityHost host) {
			super(host);
		}

		@Override
		public void onCreateControl(Bundle savedInstanceState) {
			super.onCreateControl(savedInstanceState);
			activity.setContentView(createView());
		}

		@Override
		public void onActivityResultControl(int requestCode, int resultCode, Intent data) {
			super.onActivityResultControl(requestCode, resultCode, data);
			// The register screen (259) has logged the new user in.
			if (requestCode == 102 && resultCode == Activity.RESULT_OK) {
				((ActivityControlHost) activity).execCallback(userJson());
				activity.finish();
			}
		}

		@Override
		public void onBackPressedControl() {
			((ActivityControlHost) activity).execCallback(String.format(ErrorMessages.ERROR_FORMAT, "用户取消登录"));
			// The cancel answer goes out before the base back handling runs.
			super.onBackPressedControl();
		}
	}
}
