/*
 * Fetches one page of friend recommendations from the social server, starting a new thread for
 * each load call, and passes start and count as signed parameters through PluginUtils.request. The
 * reply text is parsed to JSON and handed to the callback on that same worker thread. Any failure
 * yields an empty JSONObject instead.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.invitefriend;

import android.content.Context;

import com.qihoo.gamecenter.sdk.login.plugin.util.NetworkChecker;
import com.qihoo.gamecenter.sdk.social.plugin.util.PluginUtils;

import org.json.JSONObject;

/** Fetches a page of recommended friends on a worker thread and hands the reply to the callback there. */
public class RecommendFriendsLoader {
	private static final RecommendFriendsLoader INSTANCE = new RecommendFriendsLoader();

	public interface RecommendCallback {
		void onRecommendFetched(JSONObject result);
	}

	public static RecommendFriendsLoader getInstance() {
		return INSTANCE;
	}

	public void load(final Context context, final RecommendCallback callback, final int offset, final int count) {
		new Thread(new Runnable() {
			public void run() {
				JSONObject result;
				try {
					result = new JSONObject(PluginUtils.request(context, "http://relation.example/11/friend/recommend?",
							new NetworkChecker.SignedParam("start", String.valueOf(offset)),
							new NetworkChecker.SignedParam("count", String.valueOf(count))));
				} catch (Exception e) {
					// A null reply makes the JSONObject constructor throw, so an absent reply also
					// ends here and the callback gets {}.
					result = new JSONObject();
				}
				callback.onRecommendFetched(result);
			}
		}).start();
	}
}
