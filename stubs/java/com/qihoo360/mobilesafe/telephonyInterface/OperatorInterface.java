// Stand-in for the dual-SIM telephony interface (no registry serves it): it answers from the one
// SIM that TelephonyManager knows.
package com.qihoo360.mobilesafe.telephonyInterface;

import android.content.Context;
import android.telephony.TelephonyManager;

public class OperatorInterface {

	private static String sOperator;

	/** Reads the SIM's operator code (MCC+MNC, empty without a SIM). */
	public static void init(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		sOperator = tm == null ? "" : tm.getSimOperator();
	}

	public static void reset() {
		sOperator = null;
	}
}
