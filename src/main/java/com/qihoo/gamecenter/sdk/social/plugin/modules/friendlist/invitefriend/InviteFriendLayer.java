/*
 * Launch task for the invite-friends screen. run reads the orientation flag from the intent and
 * applies it to the host activity. It then installs an InviteFriendsMultiTabControl built from the
 * same host and intent.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.invitefriend;

import android.app.Activity;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.ActivityLauncher;
import com.qihoo.gamecenter.sdk.support.utils.ActivityUtils;
import com.qihoo.gamecenter.sdk.social.plugin.util.PluginLogger;

/**
 * Sets the screen orientation, then hands the activity over to InviteFriendsMultiTabControl.
 */
public class InviteFriendLayer implements ActivityLauncher.OutSdkTask {

	private Activity activity;
	private Intent intent;
	private boolean landscape;

	@Override
	public void run(ActivityHost host, Intent intent) {
		activity = (Activity) host;
		this.intent = intent;
		// Landscape is the default when the extra is absent.
		landscape = this.intent.getBooleanExtra("screen_orientation",
				true);
		ActivityUtils.setScreenOrientation(landscape,activity);
		PluginLogger.debug("Plugin.InviteFriendLayer", "设置横竖屏");
		// Exceptions from the casts or from building the control are logged, and run still returns
		// normally.
		try {
			((ActivityControlHost) activity)
					.setActivityControl(new InviteFriendsMultiTabControl(
							(ActivityHost) activity, this.intent));
		} catch (Exception e) {
			PluginLogger.error("Plugin.InviteFriendLayer", "", e);
		}
		PluginLogger.debug("Plugin.InviteFriendLayer", "转移控制权");
	}
}
