/*
 * Packs the caller's arguments into a fresh Intent under fixed extra keys; SocialActions.contacts
 * reads "nick_like" and "exclud_other_game_friends" back by exactly these names.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist;

import android.content.Intent;

/** The extras of a contacts-friends request (function code 518). */
public class FriendListRequest {

	public static Intent buildContactsRequest(String appKey, String accessToken, String nickLike,
			boolean landscape, boolean excludeOtherGameFriends) {
		Intent intent = new Intent();
		intent.putExtra("function_code", 518);
		intent.putExtra("app_key", appKey);
		intent.putExtra("access_token", accessToken);
		intent.putExtra("nick_like", nickLike);
		intent.putExtra("screen_orientation", landscape);
		// Stored as a boolean here; SocialActions sends it on as "1" or "0", and a missing extra
		// counts as false.
		intent.putExtra("exclud_other_game_friends", excludeOtherGameFriends);
		intent.putExtra("is_in_sdk_call", true);
		return intent;
	}
}
