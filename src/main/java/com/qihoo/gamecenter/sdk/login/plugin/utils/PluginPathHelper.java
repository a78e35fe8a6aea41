/*
 * Returns a plugin folder under the storage folder, creating it when needed.
 */
package com.qihoo.gamecenter.sdk.login.plugin.utils;

import android.content.Context;

import java.io.File;

/** The folder of the SDK plugins' data. */
public final class PluginPathHelper {

	private PluginPathHelper() {
	}

	public static String getPluginDataPath(Context context) {
		File dir = new File(PathUtils.getStorageDir(context), "plugin");
		// mkdirs returns false for a folder that already exists; the path comes back either way.
		dir.mkdirs();
		return dir.getAbsolutePath();
	}
}
