/*
 * Opens the invite settings screen by installing SettingControl on the host. The control remembers
 * at construction whether the contacts could be read. It keeps the read box matching the current
 * permission and rechecks it each time the window regains focus. The ask-before-invite box is
 * saved to ContactsPermissionPrefs on every change. Both the close button and the back key send
 * the result before the screen closes.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.invitefriend;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.ActivityLauncher;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.controls.BaseControl;
import com.qihoo.gamecenter.sdk.social.plugin.util.ContactsAuthManager;
import com.qihoo.gamecenter.sdk.social.plugin.util.ContactsPermissionPrefs;
import com.qihoo.gamecenter.sdk.social.plugin.util.PluginUtils;

/**
 * The invite screen's settings (function code 529): whether the app may read the contacts (asked
 * as the contacts tab asks for READ_CONTACTS) and whether to ask before each SMS invite. Closing it
 * answers {"data":{"contactsSettingChanged":true|false}}, true when the contacts reading changed.
 */
public class InviteSettingLayer implements ActivityLauncher.OutSdkTask {

	@Override
	public void run(ActivityHost host, Intent intent) {
		((ActivityControlHost) host).setActivityControl(new SettingControl(host, intent));
	}

	private static class SettingControl extends BaseControl {
		/**
		 * Captured once when the control is built; notifyResult compares it with the permission at
		 * close time.
		 */
		private final boolean couldRead;
		private CheckBox readBox;

		SettingControl(ActivityHost host, Intent in) {
			super(host, in);
			couldRead = ContactsAuthManager.getInstance().hasPermission(activity);
		}

		@Override
		protected View createContentView(Context c) {
			LinearLayout root = new LinearLayout(c);
			root.setOrientation(LinearLayout.VERTICAL);
			root.setBackgroundColor(Color.WHITE);
			readBox = new CheckBox(c);
			readBox.setText("允许读取通讯录");
			readBox.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// A CheckBox toggles itself before onClick runs, so showReadState resets it to
					// the real permission; the request's answer arrives later and is picked up on
					// focus gain.
					activity.requestPermissions(new String[] { Manifest.permission.READ_CONTACTS }, 0);
					showReadState();
				}
			});
			root.addView(readBox);
			CheckBox askBox = new CheckBox(c);
			askBox.setText("短信邀请前询问");
			askBox.setChecked(ContactsPermissionPrefs.shouldAskPermission(c));
			askBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton box, boolean checked) {
					// Every change is saved at once, so closing needs no separate save step.
					ContactsPermissionPrefs.setAskPermission(activity, checked);
				}
			});
			root.addView(askBox);
			showReadState();
			return root;
		}

		/** Checked while the permission is held; only the system settings take it back. */
		private void showReadState() {
			boolean canRead = ContactsAuthManager.getInstance().hasPermission(activity);
			readBox.setChecked(canRead);
			readBox.setEnabled(!canRead);
		}

		@Override
		public void onCreateControl(Bundle savedInstanceState) {
			PluginUtils.setupWindow(activity.getWindow());
			super.onCreateControl(savedInstanceState);
			setTitle("邀请设置");
		}

		/**
		 * Empty because createContentView already wires its own views.
		 */
		@Override
		protected void bindViews() {
		}

		// the permission is answered in the system's dialog, after which the window gets the focus back
		@Override
		public void onWindowFocusChangedControl(boolean hasFocus) {
			super.onWindowFocusChangedControl(hasFocus);
			if (hasFocus) {
				showReadState();
			}
		}

		private void notifyResult() {
			// Example: denied at open and granted in this screen gives true; denied at open and
			// still denied gives false.
			boolean changed = couldRead != ContactsAuthManager.getInstance().hasPermission(activity);
			((ActivityControlHost) activity).execCallback("{\"data\":{\"contactsSettingChanged\":" + changed + "}}");
		}

		@Override
		protected void onClose() {
			notifyResult();
			// The result is sent before the base close runs.
			super.onClose();
		}

		@Override
		public void onBackPressedControl() {
			notifyResult();
			super.onBackPressedControl();
		}
	}
}
