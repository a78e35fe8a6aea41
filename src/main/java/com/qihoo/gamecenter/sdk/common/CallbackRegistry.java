package com.qihoo.gamecenter.sdk.common;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the game's callbacks by id, since a callback object cannot travel in an Intent: the id
 * goes in the extra "callback_id" and the host activity looks the callback up with it.
 */
public final class CallbackRegistry {

	private static final Map<Long, IDispatcherCallback> CALLBACKS = new HashMap<Long, IDispatcherCallback>();
	private static long lastId = 0;

	private CallbackRegistry() {
	}

	/** Registers the callback (null too) and returns its id, never 0. */
	public static synchronized long register(IDispatcherCallback callback) {
		long id = ++lastId;
		CALLBACKS.put(id, callback);
		return id;
	}

	/** The callback of the id, or null when there is none. */
	public static synchronized IDispatcherCallback get(long id) {
		return CALLBACKS.get(id);
	}

	/** Forgets every callback (SDK destroy). */
	static synchronized void clear() {
		CALLBACKS.clear();
	}
}
