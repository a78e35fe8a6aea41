/*
 * Static entry point for the SDK. init sets up each subsystem once and raises a static flag;
 * execute and invokeActivity check that flag and answer NOT_INITIALIZED until init has run.
 * destroy clears the flag, sends a broadcast and releases the shared managers, so init can run
 * again afterwards. execute hands an intent to an ActionDispatcher on the caller's side.
 * invokeActivity opens ContainerActivity instead, and passes the callback to it as a registry id.
 */
package com.qihoo.gamecenter.sdk.matrix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.AppInfo;
import com.qihoo.gamecenter.sdk.common.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.ErrorMessages;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.SdkManager;
import com.qihoo.gamecenter.sdk.common.startup.ActivityInitializer;
import com.qihoo.gamecenter.sdk.common.utils.DebugLog;
import com.qihoo.gamecenter.sdk.common.version.SdkVersion;
import com.qihoo.gamecenter.sdk.pay.PayVersion;
import com.qihoo.gamecenter.sdk.social.plugin.ActionDispatcher;
import com.qihoo.gamecenter.sdk.support.base.SupportInitializer;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.CompetitionBulletinInitializer;
import com.qihoo.gamecenter.sdk.support.goldstore.earngold.GoldEarnLogic;
import com.qihoo.gamecenter.sdk.suspend.QSuspendAgent;
import com.qihoo.psdk.QPushAgent;
import com.qihoo.stat.QHStatDo;
import com.zentero.qcoinpay.QcoinUtil;
import com.zentero.qcoinpay.common.LoadLib;

/**
 * SDK入口类
 * 
 */
public class Matrix {
	private static final String TAG = "Matrix";

	/**
	 * Set at the start of init, before any subsystem is set up, so a second init call returns at
	 * once. Only destroy clears it, and it is what execute and invokeActivity check.
	 */
	private static boolean isInited = false;

	/** 用于获取当前SDK版本名称 */
	public static String getVersionName(Context context) {
		// The context is not read; the value is the PayVersion constant.
		return PayVersion.VERSION_NAME;
	}

	/** 用于获取SDK版本编号 */
	public static int getVersionCode(Context context) {
		return PayVersion.VERSION_CODE;
	}

	/** 用于获取当前SDK版本名称，已过期，改用getVersionName() */
	@Deprecated
	public static String getVersion(Context context) {
		// Returns the same value as getVersionName.
		return getVersionName(context);
	}

	/**
	 * 获取渠道
	 * */
	public static String getChannel(Context ctx) {
		return AppInfo.getChannel(ctx);
	}

	/**
	 * 获取APP ID
	 * */
	public static int getAppId(Context ctx) {
		return AppInfo.getAppId(ctx);
	}

	/**
	 * 获取APP key
	 * */
	public static String getAppKey(Context ctx) {
		return AppInfo.getAppKey(ctx);
	}

	/**
	 * 获取私钥
	 */
	public static String getPrivateKey(Context ctx) {
		return AppInfo.getPrivateKey(ctx);
	}

	/** 初始化 */
	public static void init(Activity activity) {
		// A repeated init is a no-op until destroy resets the flag.
		if (!isInited) {
			isInited = true;

			// 预先在主线程加载AsyncTask类
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						Class.forName("android.os.AsyncTask");
					} catch (ClassNotFoundException e) {
						DebugLog.debug(TAG, e.toString());
					}
				}
			});

			DebugLog.init(activity);
			DebugLog.showDebugNotice(activity, "您正在使用Debug模式的360SDK.jar包");

			// 统计平台
			QHStatDo.init(activity.getApplicationContext());
			QHStatDo.set360SdkVersion(SdkVersion.getVersionName(), SdkVersion.VERSION_CODE, "STAT_KEY_PLACEHOLDER");
			QHStatDo.setDebug(false);

			// 消息推送
			QPushAgent.init(activity.getApplicationContext());

			// 悬浮窗
			QSuspendAgent.init(activity.getApplicationContext());

			// 公告模块初始化
			CompetitionBulletinInitializer.getInstance().init(activity);

			//support模块初始化
			SupportInitializer.init(activity.getApplicationContext());
			
			//Qcoin 配置初始化
			LoadLib.loadlib(activity.getApplicationContext());
			
			//支付资源的存储路径
			QcoinUtil.setResFullPath("360sdk_res/res_" + PayVersion.VERSION_CODE + "_" + 7 + ".dat");
			
			ActivityInitializer.getInstance(activity).initialize();
			
			Log.i(TAG, "Matrix init");
		}
	}

	public static void destroy(Context context) {
		// Clearing the flag first means any execute or invokeActivity call made during teardown is
		// already refused. The broadcast goes out before the managers are released.
		if (isInited) {
			isInited = false;
			sendMatrixDestroyBroadcast(context);
			CompetitionBulletinInitializer.getInstance().reset();
			GoldEarnLogic.onGameExit(context);
			SdkManager.getInstance().release();
			SdkManager.getInstance().reset();
			Log.i(TAG, "Matrix destroy");
		}
	}

	/** 执行附加业务 */
	public static void execute(Context context, Intent intent, IDispatcherCallback callback) {
		// A null callback means a call made before init is dropped silently.
		if (!isInited) {
			if (callback != null) {
				callback.onFinished(ErrorMessages.NOT_INITIALIZED);
			}
		} else {
			// A missing extra yields 0. The intent must not be null.
			int functionCode = intent.getIntExtra("function_code", 0);

			// The version code is added as a string, e.g. "304", not as an int extra.
			intent.putExtra("insdk_version", String.valueOf(PayVersion.VERSION_CODE));
			
			ActionDispatcher actionDispatcher = new ActionDispatcher();
			actionDispatcher.dispatch(context, functionCode, intent, callback);
			Log.i(TAG, "Matrix execute");
		}
	}

	/** 启动SDK的Activity */
	public static void invokeActivity(Context context, Intent intent, IDispatcherCallback callback) {
		if (!isInited) {
			if (callback != null) {
				callback.onFinished(ErrorMessages.NOT_INITIALIZED);
			}
		} else {
			// setClass replaces any component the caller set, so the intent always opens
			// ContainerActivity whatever it pointed to before.
			intent.setClass(context, ContainerActivity.class);
			intent.putExtra("insdk_version", String.valueOf(PayVersion.VERSION_CODE));
			// The callback object cannot go into an Intent. It is registered instead, and only its
			// long id travels as the "callback_id" extra.
			long callbackId = CallbackRegistry.register(callback);
			intent.putExtra("callback_id", callbackId);

			context.startActivity(intent);

			DebugLog.log("", TAG, "matrix invokeActivity, callbackId = " + callbackId + " callback = " + callback);
			Log.i(TAG, "Matrix invokeActivity");
		}
	}

	private static void sendMatrixDestroyBroadcast(Context context) {
		// The broadcast carries only the "action_matrix_destroyed" action and no extras.
		Intent intent = new Intent("action_matrix_destroyed");
		context.sendBroadcast(intent);
	}

}
