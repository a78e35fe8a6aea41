package com.zentero.qcoinpay.common;

import android.content.Context;

/** Loads the JNI library of UserConnection's native doSign and getSign (src/main/c). */
public class LoadLib {

	public static void loadlib(Context context) {
		System.loadLibrary("qcoinsign");
	}
}
