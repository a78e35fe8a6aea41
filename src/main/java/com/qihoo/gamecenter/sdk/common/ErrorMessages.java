package com.qihoo.gamecenter.sdk.common;

/** The JSON error results that the SDK hands to a callback. */
public final class ErrorMessages {

	/** An error result; %s is the message. */
	public static final String ERROR_FORMAT = "{\"error_code\":-1,\"error_msg\":\"%s\"}";

	/** The answer to a call made before Matrix.init or after Matrix.destroy. */
	public static final String NOT_INITIALIZED = String.format(ERROR_FORMAT, "not initialized");

	private ErrorMessages() {
	}
}
