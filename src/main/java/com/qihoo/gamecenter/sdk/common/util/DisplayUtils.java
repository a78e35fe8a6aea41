package com.qihoo.gamecenter.sdk.common.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.qihoo.gamecenter.sdk.common.AppInfo;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.utils.NetworkUtils;
import com.qihoo.gamecenter.sdk.common.utils.ToastUtil;
import com.qihoo.gamecenter.sdk.protocols.ProtocolConfigs;

/** Display, input and device helpers of the SDK's screens. */
public final class DisplayUtils {

	/** The screen width (dp) that the SDK's text sizes are made for. */
	private static final float BASE_WIDTH_DP = 360f;

	private DisplayUtils() {
	}

	/** Converts dp to whole pixels of the device's density. */
	public static int dipToPx(Context context, float dp) {
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics()));
	}

	/** A text size (dp) made smaller on screens narrower than the SDK's base width. */
	public static float scaleTextSize(Context context, float size) {
		int widthDp = context.getResources().getConfiguration().smallestScreenWidthDp;
		if (widthDp > 0 && widthDp < BASE_WIDTH_DP) {
			return size * widthDp / BASE_WIDTH_DP;
		}
		return size;
	}

	/** The callback argument at index if it is of the type, else null. */
	public static <T> T castArg(int index, Object[] args, Class<T> type) {
		if (args == null || index < 0 || index >= args.length || !type.isInstance(args[index])) {
			return null;
		}
		return type.cast(args[index]);
	}

	/** A number (fen) from text; 0 when the text is empty or no whole number. */
	public static long parseLong(String text) {
		try {
			return TextUtils.isEmpty(text) ? 0L : Long.parseLong(text.trim());
		} catch (NumberFormatException e) {
			return 0L;
		}
	}

	/** An amount (fen) from text; 0 when the text is empty or no whole number. */
	public static long parseAmount(String text) {
		return parseLong(text);
	}

	/** The login functions themselves run without a login. */
	public static boolean isLoginFree(int functionCode) {
		return functionCode == ProtocolConfigs.FUNC_CODE_LOGIN
				|| functionCode == ProtocolConfigs.FUNC_CODE_SWITCH_ACCOUNT
				|| functionCode == ProtocolConfigs.FUNC_CODE_REGISTER;
	}

	/** True when the activity hosts the pay function (the pay float). */
	public static boolean isInPayFloat(Activity activity) {
		Intent intent = activity.getIntent();
		return intent != null && intent.getIntExtra("function_code", 0) == ProtocolConfigs.FUNC_CODE_PAY;
	}

	/** Statistics are sent only while the device is online. */
	public static boolean isStatEnabled(Context context) {
		return NetworkUtils.isNetworkAvailable(context);
	}

	/** The host window of an SDK screen: no title, resized by the soft keyboard. */
	public static void prepareWindow(Activity activity) {
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	public static void hideKeyboard(Activity activity) {
		View focus = activity.getCurrentFocus();
		if (focus != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	/** Takes the focus from the focused input and hides the keyboard. */
	public static void clearInputFocus(Activity activity) {
		hideKeyboard(activity);
		View focus = activity.getCurrentFocus();
		if (focus != null) {
			focus.clearFocus();
		}
	}

	/** True when online; otherwise shows the message and returns false. */
	public static boolean checkNetwork(Context context, String message, String title) {
		if (NetworkUtils.isNetworkAvailable(context)) {
			return true;
		}
		ToastUtil.show(context, TextUtils.isEmpty(title) ? message : title + ": " + message);
		return false;
	}

	/** A dialog with one button; the button and a cancel both answer the callback. */
	public static void showAlertDialog(Context context, Intent intent, String title, String message, String button,
			final IDispatcherCallback callback) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(button, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						if (callback != null) {
							callback.onFinished("{\"errno\":0}");
						}
					}
				}).show();
	}

	/** The game's app id (AppInfo) as a request parameter. */
	public static String getAppId(Context context) {
		return String.valueOf(AppInfo.getAppId(context));
	}

	public static String getAppKey(Context context) {
		return AppInfo.getAppKey(context);
	}

	/** The device's id (Settings.Secure.ANDROID_ID). */
	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	public static boolean isAppInstalled(Context context, String packageName) {
		if (TextUtils.isEmpty(packageName)) {
			return false;
		}
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
