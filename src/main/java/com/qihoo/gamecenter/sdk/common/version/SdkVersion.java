package com.qihoo.gamecenter.sdk.common.version;

/** The SDK's version, as reported to the statistics library and in requests ("sdkver"). */
public final class SdkVersion {

	/** The same number as the pay module's PayVersion.VERSION_CODE. */
	public static final int VERSION_CODE = 304;

	private static final String VERSION_NAME = "1.1.6";

	private SdkVersion() {
	}

	public static String getVersionName() {
		return VERSION_NAME;
	}
}
