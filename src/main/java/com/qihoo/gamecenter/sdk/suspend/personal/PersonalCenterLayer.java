/*
 * Launcher task that turns the hosting activity into the personal-center screen. run casts the
 * host to an Activity, removes its title bar, requests the progress feature and configures the
 * window. It then installs a PersonalCenterControl built from the host as the activity's control.
 */
package com.qihoo.gamecenter.sdk.suspend.personal;

import android.app.Activity;
import android.content.Intent;
import android.view.Window;

import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.ActivityLauncher;
import com.qihoo.gamecenter.sdk.support.utils.ActivityUtils;
import com.qihoo.gamecenter.sdk.support.utils.SupportLog;

public class PersonalCenterLayer implements ActivityLauncher.OutSdkTask{
	
	private Activity activity = null;
	
	/**
	*该版本的activity装载启动器 执行方法
	 */
	@Override
	public void run(ActivityHost host, Intent intent) {
		
		SupportLog.info("PersonalCenterLayer","run Entry!");
		
		// The host must be an Activity. Any other host fails this cast with ClassCastException
		// before any window setup happens.
		activity = (Activity)host;
		//取消activity标题栏 需要在getwindow之前调用
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		activity.getWindow().requestFeature(Window.FEATURE_PROGRESS);
		ActivityUtils.configureWindow(false, activity);
		
		// If the activity is not an ActivityControlHost, or building the control throws, the error
		// is only logged and printed. The window stays configured but gets no control.
		try {
			((ActivityControlHost) activity).setActivityControl(new PersonalCenterControl(host));

		} catch (Throwable e) {
			SupportLog.error("PersonalCenterLayer","error on set control",e.getLocalizedMessage());
			e.printStackTrace();
		}
	}
	
	
	

}
