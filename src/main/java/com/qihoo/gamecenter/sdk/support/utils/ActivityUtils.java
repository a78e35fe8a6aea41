/*
 * Static helpers for the support screens. They set window flags and orientation, look up packages
 * (a failed lookup gives 0 or false), start an app's launcher activity, and pack share fields into
 * an intent that NetworkChecker starts inside the SDK with the caller's current orientation.
 */
package com.qihoo.gamecenter.sdk.support.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.WindowManager;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.login.plugin.util.NetworkChecker;
import com.qihoo.gamecenter.sdk.protocols.ProtocolConfigs;

/**
 * Window, package and share helpers of the support screens.
 */
public class ActivityUtils {

    /** Window setup that each Layer makes in run(), before its content is set. */
    public static void configureWindow(boolean fullScreen, Activity activity) {
        if (fullScreen) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // Applied in both branches so the content is resized when the soft keyboard shows.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    public static void setScreenOrientation(boolean landscape, Activity activity) {
        // The sensor variants let the screen turn between the two landscape (or two portrait)
        // directions without leaving the chosen one.
        activity.setRequestedOrientation(landscape ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    /** The installed package's version code, 0 when it is not installed. */
    public static int getPackageVersionCode(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (Exception e) {
            // Any failure of the lookup, not only a missing package, yields 0.
            return 0;
        }
    }

    /** No build of this SDK blocks the app store's newer versions. */
    public static boolean isBlockedVersion() {
        return false;
    }

    public static boolean isInstalled(Context context, String packageName) {
        try {
            // Presence is judged only by getPackageInfo not throwing; the result is discarded.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static void launchApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // getLaunchIntentForPackage returns null when the package is absent or has no launcher
        // activity; then nothing starts.
        if (intent != null) {
            // NEW_TASK is required when the context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /** Opens the share screen (function code 2069) from inside the SDK; its result goes to callback. */
    public static void share(Context context, String url, String title, String desc, String pic, String icon,
            String slot, String shareId, IDispatcherCallback callback) {
        Intent intent = new Intent();
        intent.putExtra("function_code", ProtocolConfigs.FUNC_CODE_SHARE);
        intent.putExtra("share_url", url);
        intent.putExtra("share_title", title);
        intent.putExtra("share_desc", desc);
        intent.putExtra("share_pic", pic);
        intent.putExtra("share_icon", icon);
        intent.putExtra("share_slot", slot);
        intent.putExtra("share_id", shareId);
        intent.putExtra("is_in_sdk_call", true);
        // Tells the share screen whether the caller is in landscape now, so it can open in the
        // same orientation.
        intent.putExtra("screen_orientation",
                context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        // context must be an Activity, or this cast throws.
        NetworkChecker.startSdkActivity((Activity) context, intent, callback);
    }
}
