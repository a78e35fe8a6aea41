/*
 * Maps function codes to the code that serves them. execute runs an in-place task for a few
 * share-related codes. startOutSDK runs inside an SDK-hosted activity, which must be both an
 * Activity and an ActivityControlHost, and starts the launcher for the code. Both methods drop the
 * request if the environment check fails. Both refuse non-internal calls whose code is not
 * login-free until login has been called and a QT exists. startOutSDK also keeps static state
 * (last code, orientation, weak activity reference) to finish duplicate launches. It then fixes
 * orientation and window setup before the launcher runs, and clearActivityRef resets that
 * duplicate check.
 */
package com.qihoo.gamecenter.sdk.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.ActivityLauncher;
import com.qihoo.gamecenter.sdk.common.Dispatcher;
import com.qihoo.gamecenter.sdk.common.ErrorMessages;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.account.AccountState;
import com.qihoo.gamecenter.sdk.common.env.EnvironmentChecker;
import com.qihoo.gamecenter.sdk.common.res.ResourceLookup;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.login.plugin.account.AccountSwitchModule;
import com.qihoo.gamecenter.sdk.login.plugin.account.BindPhoneModule;
import com.qihoo.gamecenter.sdk.login.plugin.account.RealNameModule;
import com.qihoo.gamecenter.sdk.login.plugin.util.AccessTokenStore;
import com.qihoo.gamecenter.sdk.pay.flow.PaymentFlow;
import com.qihoo.gamecenter.sdk.pay.modules.Pay;
import com.qihoo.gamecenter.sdk.pay.modules.PayModuleAdapter;
import com.qihoo.gamecenter.sdk.pay.util.PayLogger;
import com.qihoo.gamecenter.sdk.pay.view.PayChannelView;
import com.qihoo.gamecenter.sdk.pay.view.PayConfirmView;
import com.qihoo.gamecenter.sdk.pay.view.PayCouponView;
import com.qihoo.gamecenter.sdk.pay.view.PayResultView;
import com.qihoo.gamecenter.sdk.pay.view.PayStatusView;
import com.qihoo.gamecenter.sdk.pay.view.QihooBiLayer;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.invitefriend.InviteFriendLayer;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.invitefriend.InviteSettingLayer;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.BulletinDetailLayer;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.BulletinListView;
import com.qihoo.gamecenter.sdk.support.gift.GiftView;
import com.qihoo.gamecenter.sdk.support.goldstore.confirmaddress.ConfirmAddressLayer;
import com.qihoo.gamecenter.sdk.support.goldstore.earngold.GoldEarnLayer;
import com.qihoo.gamecenter.sdk.support.goldstore.exchangebox.ExchangeBoxLayer;
import com.qihoo.gamecenter.sdk.support.goldstore.exchangelog.ExchangeLogLayer;
import com.qihoo.gamecenter.sdk.support.goldstore.giftdetail.GiftDetailLayer;
import com.qihoo.gamecenter.sdk.support.goldstore.homepage.GoldStoreLayer;
import com.qihoo.gamecenter.sdk.support.share3rd.ShareLauncher3rd;
import com.qihoo.gamecenter.sdk.support.share3rd.ShareLayer;
import com.qihoo.gamecenter.sdk.support.share3rd.sinaweibo.WeiboAuthLauncher;
import com.qihoo.gamecenter.sdk.support.share3rd.sinaweibo.WeiboShareLauncher;
import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessageManager;
import com.qihoo.gamecenter.sdk.support.ui.HelpView;
import com.qihoo.gamecenter.sdk.support.ui.PayPromptTask;
import com.qihoo.gamecenter.sdk.support.ui.ServiceView;
import com.qihoo.gamecenter.sdk.support.ui.SettingsView;
import com.qihoo.gamecenter.sdk.support.ui.ShareLauncher;
import com.qihoo.gamecenter.sdk.support.ui.SystemMessageView;
import com.qihoo.gamecenter.sdk.support.utils.ActivityUtils;
import com.qihoo.gamecenter.sdk.suspend.personal.PersonalCenterLayer;

import java.lang.ref.WeakReference;

/**
 * 支付模块调度类
 * 
 */
public class DispatcherPay implements Dispatcher {
	/**
	 * Function code of the last accepted startOutSDK launch. Its initial 0 never matches, because
	 * code 0 is finished before the duplicate check.
	 */
	private static int currentFunctionCode = 0;

	/**
	 * Orientation recorded with the last accepted launch, compared against the new activity's
	 * current configuration.
	 */
	private static int currentOrientation = Configuration.ORIENTATION_LANDSCAPE;

	/**
	 * Weak, so recording the last launch does not keep a finished activity from being collected.
	 */
	private static WeakReference activityRef = new WeakReference(null);

	@Override
	public void execute(Context context, int functionCode, Intent intent, IDispatcherCallback callback) {
		PayLogger.log("DispatcherPay", "execute() called, functionCode is ", functionCode);

		//调试模式
		PayLogger.showDebugTip(context, ResourceLookup.getString(ResourceLookup.StringIds.debug_mode_pro));

		// On an invalid environment the call ends without invoking the callback.
		if (!EnvironmentChecker.isValid(context)) {
			return;
		}

		ActivityLauncher.InSdkTask task = null;

		// SDK内部调用不需要判断Token和QT
		boolean isInSdkCall = intent != null && intent.getBooleanExtra("is_in_sdk_call", false);
		if (!isInSdkCall && !DisplayUtils.isLoginFree(functionCode)) {
			// 检查Token和QT
			if (!AccessTokenStore.isCheckSkipped()) {
				String errorMessage = null;

				// Only the first failing reason is reported: "login not called" is checked before
				// "QT empty".
				if (!AccountState.isLoginCalled()) {
					errorMessage = String.format(ErrorMessages.ERROR_FORMAT, "尚未调用登录接口");
				} else if (TextUtils.isEmpty(AccessTokenStore.getQt())) {
					errorMessage = String.format(ErrorMessages.ERROR_FORMAT, "SDK无登录状态QT");
				}

				// When both checks pass, errorMessage stays null, TextUtils.isEmpty is true, and
				// execution continues.
				if (!TextUtils.isEmpty(errorMessage)) {
					if (callback != null) {
						callback.onFinished(errorMessage);
					}

					return;
				}
			}
		}

		// Only 2070, 2052 and 519 produce a task. Any other code just logs a warning and the
		// callback is never invoked.
		switch (functionCode) {
		case 2070:
			task = new ShareLauncher3rd();
			break;
		case 2052:
			task = new ShareLauncher(context);
			break;
		case 519:
			task = new WeiboShareLauncher(context);
			break;
	
		default:
			PayLogger.warn("DispatcherPay", "Unrecognized execute function code: ", functionCode);
			break;
		}

		if (task != null) {
			task.start(context, intent, callback);
		}
	}

	@Override
	public void startOutSDK(ActivityHost context, int functionCode, Intent intent) {
		PayLogger.log("DispatcherPay", "startOutSDK() called, functionCode is ", functionCode);
		//调试模式
		PayLogger.showDebugTip((Activity) context, ResourceLookup.getString(ResourceLookup.StringIds.debug_mode_pro));
		
		// The hosting activity is finished without any callback when the environment check fails.
		if (!EnvironmentChecker.isValid((Context) context)) {

			((Activity) context).finish();
			return;
		}
		ActivityLauncher.OutSdkTask launcher = null;
		// A missing or zero code closes the host activity before any state is recorded.
		if (functionCode == 0) {
			PayLogger.log("DispatcherPay", "unknown function code finish!");

			Activity act = (Activity) context;
			if (act != null) {
				act.finish();
				return;
			}
		}

		Activity activity = (Activity) context;

		// Duplicate check, e.g. code 1025 launched twice. If the first activity is still alive and
		// not finishing, the orientation is unchanged, and the new activity is not recreating from
		// saved state, the newer one finishes. Otherwise the newer activity, code and orientation
		// replace the record. This runs before the login check, so a launch rejected below still
		// becomes the recorded one.
		synchronized (activityRef) {
			boolean hasSavedInstanceState = intent.getBooleanExtra("has_saved_instance_state", false);
			int orientation = activity.getResources().getConfiguration().orientation;

			Activity lastActivity = (Activity) activityRef.get();

			if ((currentFunctionCode == functionCode) && (lastActivity != null) && (!lastActivity.isFinishing())
					&& (currentOrientation == orientation) && (!hasSavedInstanceState)) {

				activity.finish();

				return;
			} else {
				currentFunctionCode = functionCode;

				activityRef = new WeakReference(activity);
				currentOrientation = orientation;
			}

		}

		// SDK内部调用不需要判断Token和QT
		boolean isInSdkCall = intent != null && intent.getBooleanExtra("is_in_sdk_call", false);
		// Same login rules as execute, but the error goes through the host's execCallback and then
		// the host finishes.
		if (!isInSdkCall && !DisplayUtils.isLoginFree(functionCode)) {
			// 检查Token和QT
			if (!AccessTokenStore.isCheckSkipped()) {
				String errorMessage = null;

				if (!AccountState.isLoginCalled()) {
					errorMessage = String.format(ErrorMessages.ERROR_FORMAT, "尚未调用登录接口");
				} else if (TextUtils.isEmpty(AccessTokenStore.getQt())) {
					errorMessage = String.format(ErrorMessages.ERROR_FORMAT, "SDK无登录状态QT");
				}

				if (!TextUtils.isEmpty(errorMessage)) {
					((ActivityControlHost) context).execCallback(errorMessage);

					((Activity) context).finish();

					return;
				}
			}
		}

		// 设置屏幕方向
		boolean landscape = intent.getBooleanExtra("screen_orientation", true);
		ActivityUtils.setScreenOrientation(landscape, activity);

		// Orientation and window are prepared before the launcher runs, so every launcher starts
		// with them in place.
		DisplayUtils.prepareWindow(activity);

		switch (functionCode) {
		case 1025:
			launcher = new Pay();
			break;
		case 1028:
			launcher = new PayModuleAdapter();
			break;
		case 2069:
			launcher = new ShareLayer();
			break;
		case 2050:
			launcher = new PayPromptTask();
			break;
		case 1034:
			launcher = new PayStatusView();
			break;
		case 2074:
			launcher = new GiftView();
			break;

		case 1029:
			launcher = new QihooBiLayer();
			break;
		case 1030:
			launcher = new PayChannelView();
			break;
		case 1031:
			launcher = new PayConfirmView();
			break;
		case 1032:
			launcher = new PayResultView();
			break;
		case 1033:
			launcher = new PayCouponView();
			break;
		case 2071:
			launcher = new WeiboAuthLauncher();
			break;

		// 支付流程
		case 257:
		// Codes 257 and 258 both run PaymentFlow, after two flags are added to the same intent it
		// receives.
		case 258:
			intent.putExtra("show_autologin_switch", true);
			intent.putExtra("hide_guide", true);
			launcher = new PaymentFlow();
			break;

		case 259:
			launcher = new AccountSwitchModule();
			break;

		case 260:
			launcher = new RealNameModule();
			break;
		case 263:
			launcher = new BindPhoneModule();
			break;
		case 2049:
			launcher = new ServiceView();
			break;
		case 2072:
			launcher = new BulletinListView();
			break;
		case 2073:
			launcher = new BulletinDetailLayer();
			break;
		case 2057:
			//显示消息中心，更新消息状态。
			SystemMessageManager.getInstance(activity).setHasNewMessage(false);
			launcher = new SystemMessageView();
			break;
		case 2059:
			launcher = new SettingsView();
			break;
		case 2068:
			launcher = new HelpView();
			break;
		case 2075:
			launcher = new GoldStoreLayer();
			break;
		case 2076:
			launcher = new ConfirmAddressLayer();
			break;
		case 2077:
			launcher = new ExchangeBoxLayer();
			break;
		case 2078:
			launcher = new ExchangeLogLayer();
			break;
		case 2079:
			launcher = new GiftDetailLayer();
			break;
		case 2080:
			launcher = new GoldEarnLayer();
			break;
		case 2081:
			launcher = new PersonalCenterLayer();
			break;
		case 526:
			launcher = new InviteFriendLayer();
			break;
		case 529:
			launcher = new InviteSettingLayer();
			break;
		// 未识别功能号
		default:
			PayLogger.warn("DispatcherPay", "Unrecognized function code: ", functionCode);
			break;
		}

		if (launcher != null) {
			launcher.run(context, intent);
		}
	}

	/**
	 * Emptying the reference makes lastActivity null, so the next startOutSDK with the same code
	 * and orientation is accepted rather than treated as a duplicate.
	 */
	public static void clearActivityRef() {
		if (activityRef != null) {
			activityRef.clear();
		}
	}

}
