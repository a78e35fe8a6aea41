package com.qihoo.gamecenter.sdk.common.res;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Raw bytes of a packed resource id. The pack is not part of the project: each id that the code
 * uses has a placeholder image in the assets, "drawable/<id as 8 hex digits>.png".
 */
public final class ResourceLoader {

	private ResourceLoader() {
	}

	/** The bytes of the resource (dir is a sub-folder of the drawables, "" for none), or null. */
	public static byte[] readBytes(Context context, String dir, int resId) {
		String name = String.format("drawable/%s%08x.png", dir == null || dir.isEmpty() ? "" : dir + "/", resId);
		try (InputStream in = context.getAssets().open(name)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} catch (IOException e) {
			return null;
		}
	}
}
