package com.zentero.framework.net;

/** The transport state codes that HttpConnection reports to onFailed. */
public class BaseErrorCode {
	public static final int ERROR_CANCELLED = -1;
	public static final int ERROR_IO = 2;
	public static final int ERROR_TIMEOUT = 3;
	public static final int ERROR_APN = 4;
	public static final int ERROR_UNKNOWN = 5;
}
