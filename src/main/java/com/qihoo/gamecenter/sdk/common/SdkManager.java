package com.qihoo.gamecenter.sdk.common;

import com.qihoo.gamecenter.sdk.common.account.AccountState;

/** Holds the SDK's session state; Matrix.destroy releases it. */
public final class SdkManager {

	private static final SdkManager INSTANCE = new SdkManager();

	private SdkManager() {
	}

	public static SdkManager getInstance() {
		return INSTANCE;
	}

	/** Drops the callbacks that are still waiting for a result. */
	public void release() {
		CallbackRegistry.clear();
	}

	/** Forgets the login, so that the next init starts from a fresh session. */
	public void reset() {
		AccountState.reset();
	}
}
