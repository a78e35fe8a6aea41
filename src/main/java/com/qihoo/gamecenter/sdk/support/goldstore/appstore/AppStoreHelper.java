/*
 * Two kinds of helpers: openSdkScreen and its wrappers put a function code and the in-SDK flag
 * into an Intent and hand it to NetworkChecker.startSdkActivity, while the rest find and launch
 * other apps. Launches of other apps first check for a launch intent or a resolvable ACTION_VIEW
 * handler, return false when there is none, and go through start, which adds NEW_TASK when the
 * context is not an Activity.
 */
package com.qihoo.gamecenter.sdk.support.goldstore.appstore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.login.plugin.util.NetworkChecker;
import com.qihoo.gamecenter.sdk.protocols.ProtocolConfigs;

/**
 * Ways out of the gold store: the SDK's own screens (by function code, in ContainerActivity) and
 * the outside apps that download a game (the game center app, the app store app, the browser).
 * The outside apps are only started by Intent.
 */
public class AppStoreHelper {
	/**
	 * Checked through getLaunchIntentForPackage; the returned launch intent itself then carries
	 * the extras.
	 */
	private static final String GAME_CENTER = "com.qihoo.gameunion";
	private static final String APP_STORE = "com.qihoo.appstore";

	/** Opens an SDK screen with the given function code and extras, from inside the SDK. */
	public static void openSdkScreen(Context ctx, int functionCode, Intent intent) {
		// The extras are written into the caller's intent, so an intent passed in is changed.
		intent.putExtra("function_code", functionCode);
		intent.putExtra("is_in_sdk_call", true);
		// ctx is cast to Activity, so a caller holding another kind of Context gets a
		// ClassCastException here.
		NetworkChecker.startSdkActivity((Activity) ctx, intent, null);
	}

	public static void openExchangeRecord(Context ctx) {
		openSdkScreen(ctx, ProtocolConfigs.FUNC_CODE_EXCHANGE_LOG, new Intent());
	}

	public static void openEarnGold(Context ctx) {
		openSdkScreen(ctx, ProtocolConfigs.FUNC_CODE_GOLDEARN_TASK_LIST, new Intent());
	}

	public static void openGiftDetail(Context ctx, String giftId, boolean isExchangeLog) {
		Intent intent = new Intent();
		intent.putExtra("gift_id", giftId);
		intent.putExtra("is_exchange_log", isExchangeLog);
		openSdkScreen(ctx, ProtocolConfigs.FUNC_CODE_GIFT_DETAIL, intent);
	}

	/** Invite friends (function code 526); the callback hears {"invite_count":n}. */
	public static void inviteFriends(Activity activity, IDispatcherCallback callback) {
		Intent intent = new Intent();
		intent.putExtra("function_code", ProtocolConfigs.FUNC_CODE_INVITE_FRIEND_BY_SDK);
		intent.putExtra("is_in_sdk_call", true);
		// Unlike openSdkScreen this passes a callback, which is how the invite result gets back.
		NetworkChecker.startSdkActivity(activity, intent, callback);
	}

	public static boolean isGameCenterAvailable(Context ctx) {
		return ctx.getPackageManager().getLaunchIntentForPackage(GAME_CENTER) != null;
	}

	public static boolean isAppStoreAvailable(Context ctx) {
		return ctx.getPackageManager().getLaunchIntentForPackage(APP_STORE) != null;
	}

	public static boolean openInGameCenter(Context ctx, String pkg) {
		Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(GAME_CENTER);
		// Returns false both when the game center package has no launch intent and when pkg is
		// empty, so callers can try another route.
		if (intent == null || TextUtils.isEmpty(pkg)) {
			return false;
		}
		intent.putExtra("pname", pkg);
		start(ctx, intent);
		return true;
	}

	public static boolean openInAppStore(Context ctx, String pkg, boolean directDown) {
		// Same as openAppStoreDownload with the fixed from value 107.
		return downloadInAppStore(ctx, pkg, directDown, 107);
	}

	public static boolean openAppStoreDownload(Context ctx, String pkg, boolean directDown, int from) {
		return downloadInAppStore(ctx, pkg, directDown, from);
	}

	public static boolean downloadInAppStore(Context ctx, String pkg, boolean directDown, int from) {
		Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(APP_STORE);
		if (intent == null || TextUtils.isEmpty(pkg)) {
			return false;
		}
		// The caller's package name and from travel as extras next to pname and is_direct_down.
		intent.putExtra("from_out_side_start_type", from);
		intent.putExtra("from_out_side", ctx.getPackageName());
		intent.putExtra("pname", pkg);
		intent.putExtra("is_direct_down", directDown);
		start(ctx, intent);
		return true;
	}

	/** Any installed market app that shows the package. */
	public static boolean tryDownloadInMarket(Context ctx, String pkg, boolean directDown) {
		return downloadInBrowser(ctx, "market://details?id=" + pkg);
	}

	public static boolean canOpenUrl(Context ctx, String url) {
		// resolveActivity tells, before anything starts, whether any app handles the URL; a null
		// or empty url returns false without being parsed.
		return !TextUtils.isEmpty(url)
				&& new Intent(Intent.ACTION_VIEW, Uri.parse(url)).resolveActivity(ctx.getPackageManager()) != null;
	}

	public static boolean isDirectDownloadAvailable(Context ctx, String url) {
		return canOpenUrl(ctx, url);
	}

	public static boolean canDownloadInBrowser(Context ctx, String url) {
		return canOpenUrl(ctx, url);
	}

	/** Whether the url is one of the SDK's own pages (a *.example host). */
	public static boolean isSdkPage(String url) {
		String host = Uri.parse(url).getHost();
		return host != null && host.endsWith(".example");
	}

	public static void openUrl(Context ctx, String url) {
		// No resolve check here; if no app handles the URL, startActivity throws
		// ActivityNotFoundException, whereas downloadInBrowser checks first and returns false.
		start(ctx, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public static boolean startDirectDownload(Context ctx, String url) {
		return downloadInBrowser(ctx, url);
	}

	public static boolean downloadInBrowser(Context ctx, String url) {
		if (!canOpenUrl(ctx, url)) {
			return false;
		}
		openUrl(ctx, url);
		return true;
	}

	private static void start(Context ctx, Intent intent) {
		// Starting an activity from a non-Activity context such as the Application requires
		// FLAG_ACTIVITY_NEW_TASK.
		if (!(ctx instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		ctx.startActivity(intent);
	}
}
