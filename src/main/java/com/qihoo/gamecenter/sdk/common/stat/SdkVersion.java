package com.qihoo.gamecenter.sdk.common.stat;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.utils.PreferenceUtils;

import java.util.HashMap;
import java.util.Map;

/** The parameters that go with a statistics event: the SDK version and the event's detail. */
public final class SdkVersion {

	private static final String KEY_PAY_AMOUNT = "stat_pay_amount";

	private SdkVersion() {
	}

	/** The SDK version and a detail text. */
	public static Map<String, String> getStatParams(String detail) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("sdkver", com.qihoo.gamecenter.sdk.common.version.SdkVersion.getVersionName());
		params.put("detail", detail);
		return params;
	}

	public static Map<String, String> toStatData(String detail) {
		return getStatParams(detail);
	}

	/** The SDK version and the amount of the last payment (savePayAmount). */
	public static Map<String, String> toStatData(Context context) {
		Map<String, String> params = getStatParams("");
		params.put("amount", String.valueOf(PreferenceUtils.getLong(context, KEY_PAY_AMOUNT)));
		return params;
	}

	public static void savePayAmount(Context context, long amount) {
		PreferenceUtils.putLong(context, KEY_PAY_AMOUNT, amount);
	}
}
