package com.zentero.framework.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.provider.Settings;

/** The app's version and the machine id sent with passport requests. */
public class Validator {

	public static String getVersion(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// A package without a versionName, or a failed lookup, gives "1.0".
			return info.versionName == null ? "1.0" : info.versionName;
		} catch (Exception e) {
			return "1.0";
		}
	}

	public static String getMid(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// The id is the MD5 hex of ANDROID_ID, or of the package name when ANDROID_ID is null, so
		// it always has 32 hex characters.
		return com.zentero.framework.MD5.getMD5(id == null ? context.getPackageName() : id);
	}
}
