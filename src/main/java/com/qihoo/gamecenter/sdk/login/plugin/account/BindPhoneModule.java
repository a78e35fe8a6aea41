/*
 * run installs BindControl in the host activity. Its onCreateControl registers resultReceiver for
 * the package-specific action, copies the login into QcoinConfig and starts QcoinActivity;
 * onDestroyControl unregisters the receiver. When the bind flow broadcasts its result, the
 * receiver passes set_state (0 when absent) and error_msg to the host's callback as JSON, then
 * finishes the activity. The receiver is registered before the flow starts, so no result can
 * arrive unheard.
 */
package com.qihoo.gamecenter.sdk.login.plugin.account;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.ActivityLauncher;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.login.plugin.util.AccessTokenStore;
import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.RootActivity;
import com.zentero.qcoinpay.config.QcoinConfig;
import com.zentero.qcoinpay.json.models.SetMPProcessModel;
import com.zentero.qcoinpay.main.BindMobileAct;

import org.json.JSONObject;

/**
 * Bind phone (263): the Q-coin bind-mobile screens (QcoinActivity on BindMobileAct) for the
 * logged-in user, with no mobile password to set. Their end comes back as the broadcast
 * getPackageName() + "bind_is_caller" and goes on to the caller as JSON.
 */
public class BindPhoneModule implements ActivityLauncher.OutSdkTask {

	/**
	 * The same text is both the receiver's action suffix and the caller value placed in
	 * SetMPProcessModel.
	 */
	private static final String CALLER = "bind_is_caller";

	private Activity activity;

	@Override
	public void run(ActivityHost host, Intent intent) {
		this.activity = (Activity) host;
		((ActivityControlHost) host).setActivityControl(new BindControl(host));
	}

	private final BroadcastReceiver resultReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent data) {
			try {
				((ActivityControlHost) activity).execCallback(new JSONObject().put("set_state", data.getIntExtra("set_state", 0))
						.put("error_msg", data.getStringExtra("error_msg")).toString());
			} catch (Exception e) {
				// Any failure in building or sending the JSON is only printed; the activity still
				// finishes below, without a callback.
				e.printStackTrace();
			}
			activity.finish();
		}
	};

	/** Makes the logged-in user the Q-coin screens' user: its qid and the login's Q and T cookies. */
	public static void setQcoinUser() {
		// The login's QT is "Q=...; T=...".
		QcoinConfig.qid = AccessTokenStore.getQid();
		// The split is on "; " exactly, and parts other than Q= and T= are ignored. For example,
		// "Q=abc; T=xyz" sets qcookie to "abc" and tcookie to "xyz".
		for (String cookie : AccessTokenStore.getQt().split("; ")) {
			if (cookie.startsWith("Q=")) {
				QcoinConfig.qcookie = cookie.substring(2);
			} else if (cookie.startsWith("T=")) {
				QcoinConfig.tcookie = cookie.substring(2);
			}
		}
	}

	private class BindControl extends BaseActivityControl {

		public BindControl(ActivityHost host) {
			super(host);
		}

		@Override
		public void onCreateControl(Bundle savedInstanceState) {
			super.onCreateControl(savedInstanceState);
			IntentFilter filter = new IntentFilter(activity.getPackageName() + CALLER);
			// From API 33 the export flag can be passed, and RECEIVER_NOT_EXPORTED keeps other
			// apps from delivering to this receiver.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				activity.registerReceiver(resultReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				activity.registerReceiver(resultReceiver, filter);
			}
			// QcoinConfig is filled before QcoinActivity starts, so it holds the current login
			// when the bind screens open.
			setQcoinUser();
			// The screen type goes by class name, and the process model carries CALLER, which
			// matches the action the receiver listens for.
			activity.startActivity(new Intent(activity, QcoinActivity.class)
					.putExtra("pagetype", BindMobileAct.class.getName())
					.putExtra("set_mp_process_model", new SetMPProcessModel("N", CALLER, RootActivity.nextTag(), "N"))
					.putExtra("if_set_password", false));
		}

		@Override
		public void onDestroyControl() {
			super.onDestroyControl();
			// This matches the registration in onCreateControl, so the receiver does not outlive
			// the activity.
			activity.unregisterReceiver(resultReceiver);
		}
	}
}
