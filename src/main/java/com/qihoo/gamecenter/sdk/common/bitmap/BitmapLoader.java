package com.qihoo.gamecenter.sdk.common.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** Decodes picture files. */
public final class BitmapLoader {

	private BitmapLoader() {
	}

	/** The picture of the file (a mutable copy when asked), or null when it cannot be read. */
	public static Bitmap loadBitmap(String path, boolean mutable) {
		Bitmap bmp = BitmapFactory.decodeFile(path);
		if (bmp != null && mutable && !bmp.isMutable()) {
			bmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
		}
		return bmp;
	}
}
