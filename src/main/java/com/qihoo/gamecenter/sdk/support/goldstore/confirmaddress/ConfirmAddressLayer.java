/*
 * Hosts the address confirmation screen inside an SDK activity. run stores the host activity and
 * launch intent, configures the window, and installs a ConfirmAddressControl as the activity's
 * control. That control's onCreateControl later reads the gift extras from the stored intent and
 * sets a ConfirmAddressView as the content view.
 */
package com.qihoo.gamecenter.sdk.support.goldstore.confirmaddress;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.ActivityLauncher;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.support.utils.ActivityUtils;
import com.qihoo.gamecenter.sdk.support.utils.SupportLog;

public class ConfirmAddressLayer implements ActivityLauncher.OutSdkTask {
	private Activity activity;
	private Intent intent;

	@Override
	public void run(ActivityHost host, Intent intent) {
		// The host must be an Activity; this cast sits outside the try, so a non-Activity host
		// throws here.
		this.activity = (Activity) host;
		this.intent = intent;
		// Window features are requested here, before onCreateControl sets the content view, which
		// is the order Android requires.
		this.activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.activity.getWindow().requestFeature(Window.FEATURE_PROGRESS);
		ActivityUtils.configureWindow(false, this.activity);

		// A host that is not an ActivityControlHost fails this cast. The error is only logged, and
		// the activity is left without this control.
		try {
			((ActivityControlHost) this.activity)
					.setActivityControl(new ConfirmAddressControl(host));
		} catch (Throwable e) {
			SupportLog.error("ConfirmAddressLayer", "error on set control", e.getLocalizedMessage());
			e.printStackTrace();
		}
	}

	private class ConfirmAddressControl extends BaseActivityControl {
		private ConfirmAddressView addressView;
		
		public ConfirmAddressControl(ActivityHost host) {
			super(host);
		}

		/**
		 * getStringExtra returns null for any absent extra, so the empty-string defaults hold only
		 * when the intent itself is null.
		 */
		protected ConfirmAddressView createAddressView() {
			String giftId = "";
			String giftName = "";
			String giftIcon = "";
			String giftType = "";
			if (ConfirmAddressLayer.this.intent != null) {
				giftId = ConfirmAddressLayer.this.intent.getStringExtra("gift_id");
				giftName = ConfirmAddressLayer.this.intent.getStringExtra("gift_name");
				giftIcon = ConfirmAddressLayer.this.intent.getStringExtra("gift_icon");
				giftType = ConfirmAddressLayer.this.intent.getStringExtra("gift_type");
			}
			
			return new ConfirmAddressView(ConfirmAddressLayer.this.activity, giftId, giftName, giftIcon, giftType);
		}

		@Override
		public void onBackPressedControl() {
			super.onBackPressedControl();
		}

		@Override
		public void onCreateControl(Bundle bundle) {
			SupportLog.info("ConfirmAddressLayer", "onCreateControl Entry!");
			super.onCreateControl(bundle);
			// Without the background picture extra, the window's background drawable is removed
			// and the view's own translucent backdrop is what shows.
			if (!ConfirmAddressLayer.this.intent.hasExtra("ui_background_pictrue")) {
				ConfirmAddressLayer.this.activity.getWindow().setBackgroundDrawable(null);
			}

			// Kept in a field; it is built after the background decision and before it becomes the
			// activity's content.
			addressView = createAddressView();

			ConfirmAddressLayer.this.activity.setContentView(addressView);
		}

		@Override
		public void onDestroyControl() {
			SupportLog.info("ConfirmAddressLayer", "onDestroyControl Entry!");
			super.onDestroyControl();
		}
	}
}
