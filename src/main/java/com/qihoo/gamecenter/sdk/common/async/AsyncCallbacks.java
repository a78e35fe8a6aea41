package com.qihoo.gamecenter.sdk.common.async;

/** Callbacks of the SDK's background requests. */
public final class AsyncCallbacks {

	private AsyncCallbacks() {
	}

	/** A request's outcome: code 0 means it succeeded, msg tells why not. */
	public interface Callback<T> {
		void onResult(int code, String msg, T result);
	}
}
