package com.qihoo.gamecenter.sdk.login.plugin.utils;

import android.content.Context;

import java.io.File;

/** Where the SDK keeps files on the external storage. */
public final class PathUtils {

	private PathUtils() {
	}

	/** The app's external files folder, or its internal one when there is no external storage. */
	public static String getStorageDir(Context context) {
		File dir = context.getExternalFilesDir(null);
		return (dir != null ? dir : context.getFilesDir()).getAbsolutePath();
	}
}
