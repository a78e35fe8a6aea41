package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist;

import java.util.HashMap;
import java.util.Map;

public class FriendListState {

	/** The user profiles that the rows' info panels have loaded, by user id, until the data changes. */
	public static class StateBuilder {
		final Map<String, String> profiles = new HashMap<String, String>();

		public synchronized void reset() {
			profiles.clear();
		}
	}
}
