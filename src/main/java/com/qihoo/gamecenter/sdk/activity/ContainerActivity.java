/*
 * The only state is the installed control: it stays null until the launcher calls
 * setActivityControl inside startOutSDK, and it is cleared before each relaunch, so every
 * forwarding method first checks it. Where it is null, back and key presses fall to the Activity
 * defaults. Results reach the game through the callback whose id the current intent carries in
 * "callback_id".
 */
package com.qihoo.gamecenter.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.pay.DispatcherPay;
import com.qihoo.gamecenter.sdk.protocols.ProtocolConfigs;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * The SDK's screen host. Matrix.invokeActivity starts it with "function_code"; DispatcherPay picks
 * the launcher, which installs its control here, and every lifecycle call goes on to that control.
 */
public class ContainerActivity extends Activity implements ActivityControlHost {

	private BaseActivityControl control;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (savedInstanceState != null) {
			// Marks a recreation in the intent that the launcher receives, so it can tell this
			// from a first start.
			intent.putExtra("has_saved_instance_state", true);
		}
		open(intent, savedInstanceState);
	}

	/**
	 * A launch with the "params" JSON form carries its function code and extras inside the JSON.
	 * One with "action_code" (the token or QT was refused) and no code opens the login again.
	 */
	private void open(Intent intent, Bundle savedInstanceState) {
		String params = intent.getStringExtra("params");
		if (params != null) {
			try {
				JSONObject json = new JSONObject(params);
				// Stores a boolean: an absent or 2 value gives true, any other number gives false.
				intent.putExtra("screen_orientation", json.optInt("screen_orientation", 2) == 2);
				JSONObject inner = json.getJSONObject("params");
				for (Iterator<String> keys = inner.keys(); keys.hasNext();) {
					String key = keys.next();
					intent.putExtra(key, inner.getString(key));
				}
				// Overwrites the String copy made by the loop, since getIntExtra below ignores an
				// extra that is not an int.
				intent.putExtra("function_code", inner.getInt("function_code"));
			} catch (Exception e) {
				// A malformed JSON is only logged; extras put before the failure stay and the
				// intent's own function_code is used.
				e.printStackTrace();
			}
		}
		// Without "function_code", an intent with "action_code" opens the login and any other gets
		// 0.
		int code = intent.getIntExtra("function_code", intent.hasExtra("action_code") ? ProtocolConfigs.FUNC_CODE_LOGIN : 0);
		new DispatcherPay().startOutSDK(this, code, intent);
		// Skipped when the launcher installed no control or already finished the activity.
		if (control != null && !isFinishing()) {
			control.onCreateControl(savedInstanceState);
		}
	}

	@Override
	public void setActivityControl(BaseActivityControl control) {
		this.control = control;
	}

	@Override
	public void execCallback(String result) {
		// A missing id reads as 0, which the registry never issues, so no callback is found and
		// the result is dropped.
		IDispatcherCallback callback = CallbackRegistry.get(getIntent().getLongExtra("callback_id", 0));
		if (callback != null) {
			callback.onFinished(result);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (control != null) {
			// The current control sees every new intent, even one that is about to replace it.
			control.onNewIntentControl(intent);
		}
		if (intent.hasExtra("action_code") && !isFinishing()) {
			// The new intent becomes current so that execCallback uses its callback id; clearing
			// the control keeps the old one from getting events if no new one is installed.
			setIntent(intent);
			control = null;
			open(intent, null);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (control != null) {
			control.onStartControl();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (control != null) {
			control.onResumeControl();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (control != null) {
			control.onPauseControl();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (control != null) {
			control.onStopControl();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (control != null) {
			control.onDestroyControl();
		}
	}

	@Override
	public void onBackPressed() {
		if (control != null) {
			control.onBackPressedControl();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The control gets the key first; only a key it does not consume reaches the Activity.
		return (control != null && control.onKeyDownControl(keyCode, event)) || super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (control != null) {
			control.onActivityResultControl(requestCode, resultCode, data);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (control != null) {
			control.onWindowFocusChangedControl(hasFocus);
		}
	}
}
