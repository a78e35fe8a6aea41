package com.zentero.framework.util;

import android.util.Base64;

/** Base64 (no line breaks) of the native doSign output: the "parad" text. */
public class ByteEncoder {

	public static byte[] encode(byte[] data) {
		return Base64.encode(data, Base64.NO_WRAP);
	}
}
