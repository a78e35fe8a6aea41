package com.qihoo.gamecenter.sdk.common;

/** The game's callback for an SDK call: it receives the result as JSON text. */
public interface IDispatcherCallback {
	void onFinished(String data);
}
