package com.zentero.qcoinpay.utils;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

/** Notes the device and how long the pay screen was in front (logged). */
public class RiskInfoCollector {

	private final Context mContext;
	private long mStart;

	public RiskInfoCollector(Context context) {
		mContext = context;
	}

	public void onStart() {
		mStart = SystemClock.elapsedRealtime();
		Log.i("RiskInfoCollector", mContext.getPackageName() + " on " + Build.MANUFACTURER + " " + Build.MODEL);
	}

	public void onStop() {
		Log.i("RiskInfoCollector", "in front for " + (SystemClock.elapsedRealtime() - mStart) + " ms");
	}
}
