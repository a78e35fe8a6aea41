package com.qihoo.gamecenter.sdk.common.utils;

import android.os.Environment;
import android.os.StatFs;

/** Free space of the external storage. */
public final class StorageUtils {

	private StorageUtils() {
	}

	/** The bytes free on the external storage, 0 when it is not mounted. */
	public static long getAvailableSize() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return 0;
		}
		StatFs fs = new StatFs(Environment.getExternalStorageDirectory().getPath());
		return fs.getAvailableBytes();
	}
}
