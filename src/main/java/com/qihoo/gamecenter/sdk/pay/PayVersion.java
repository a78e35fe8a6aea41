package com.qihoo.gamecenter.sdk.pay;

/**
 * 支付功能版本。
 * 
 */
public class PayVersion {

	/** 支付版本名称 */
	public static final String VERSION_NAME = "1.1.6";

	/** 支付版本编号 */
	public static final int VERSION_CODE = 304;
}
