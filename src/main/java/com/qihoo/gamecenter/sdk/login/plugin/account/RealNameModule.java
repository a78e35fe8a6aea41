/*
 * Collects a real name and ID card number in a form it builds on the host activity, then posts
 * them with the current access token. run must come first: it keeps the activity and installs the
 * control, whose creation builds the view that holds the fields submit reads. The request runs off
 * the main thread. On errno 0 the raw reply goes to the host's callback and the activity finishes;
 * otherwise the form shows the server's message or a network error.
 */
package com.qihoo.gamecenter.sdk.login.plugin.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.qihoo.gamecenter.sdk.login.plugin.http.HttpClient;
import com.qihoo.gamecenter.sdk.login.plugin.util.AccessTokenStore;

import org.json.JSONObject;

/**
 * Real-name registration (260): the user's name and ID card number, posted to the platform for
 * the logged-in user. The server's answer goes back to the caller.
 */
public class RealNameModule implements ActivityLauncher.OutSdkTask {

	private static final String URL = "http://api.gamehub.example/10/user/realname";

	private Activity activity;
	private EditText nameInput;
	private EditText idInput;
	private TextView errorView;

	@Override
	public void run(ActivityHost host, Intent intent) {
		// The host must be both an Activity and an ActivityControlHost, or these casts throw
		// ClassCastException.
		this.activity = (Activity) host;
		((ActivityControlHost) host).setActivityControl(new RealNameControl(host));
	}

	private void submit() {
		// Uri.Builder percent-encodes each value, so the body is plain ASCII, such as
		// access_token=t&realname=a%20b&idcard=x; the token is read again at each click.
		final String form = new Uri.Builder().appendQueryParameter("access_token", AccessTokenStore.getAccessToken())
				.appendQueryParameter("realname", nameInput.getText().toString().trim())
				.appendQueryParameter("idcard", idInput.getText().toString().trim()).build().getEncodedQuery();
		errorView.setText("正在提交...");
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				byte[] reply = HttpClient.fetch(URL, AccessTokenStore.getQt(), "application/x-www-form-urlencoded",
						form.getBytes());
				// Null when fetch failed with a non-200 status or an I/O error.
				return reply == null ? null : new String(reply);
			}

			@Override
			protected void onPostExecute(String reply) {
				// Runs on the main thread; a null reply, non-JSON text or a missing errno throws
				// and lands in the catch.
				try {
					JSONObject json = new JSONObject(reply);
					if (json.getInt("errno") == 0) {
						((ActivityControlHost) activity).execCallback(reply);
						// The callback gets the reply before the activity closes.
						activity.finish();
						return;
					}
					// An absent errmsg gives an empty string, which clears the status line.
					errorView.setText(json.optString("errmsg"));
				} catch (Exception e) {
					errorView.setText("网络错误，请重试");
				}
			}
		}.execute();
	}

	private View createView() {
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(32, 32, 32, 32);
		layout.setBackgroundColor(Color.WHITE);
		TextView title = new TextView(activity);
		title.setText("实名认证");
		title.setTextSize(20);
		title.setTextColor(Color.BLACK);
		layout.addView(title);
		nameInput = new EditText(activity);
		nameInput.setHint("真实姓名");
		layout.addView(nameInput);
		idInput = new EditText(activity);
		idInput.setHint("身份证号码");
		layout.addView(idInput);
		errorView = new TextView(activity);
		errorView.setTextColor(Color.parseColor("#e46052"));
		layout.addView(errorView);
		Button submitButton = new Button(activity);
		submitButton.setText("提交");
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		layout.addView(submitButton);
		return layout;
	}

	private class RealNameControl extends BaseActivityControl {

		public RealNameControl(ActivityHost host) {
			super(host);
		}

		@Override
		public void onCreateControl(Bundle savedInstanceState) {
			super.onCreateControl(savedInstanceState);
			// Building the view here fills the fields that submit reads.
			activity.setContentView(createView());
		}

		@Override
		public void onBackPressedControl() {
			((ActivityControlHost) activity).execCallback(String.format(ErrorMessages.ERROR_FORMAT, "用户取消实名认证"));
			// The cancel callback comes first, so the caller hears of it before the default back
			// handling runs.
			super.onBackPressedControl();
		}
	}
}
