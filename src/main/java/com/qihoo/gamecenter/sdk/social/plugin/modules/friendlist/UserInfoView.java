/*
 * Shows a user's profile text under a recommended friend's row. bind looks in the shared
 * StateBuilder cache first. On a miss it shows the nick at once, fetches the profile on a worker
 * thread, caches it and posts it to the main thread. The userId field ties the view to its latest
 * binding.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.login.plugin.util.NetworkChecker;
import com.qihoo.gamecenter.sdk.social.plugin.util.PluginUtils;

import org.json.JSONObject;

/** The panel under a recommended friend's row: the user's profile, loaded once per data set. */
public class UserInfoView extends TextView {
	private String userId;

	public UserInfoView(Context context) {
		super(context);
		setPadding(40, 8, 40, 12);
		setTextColor(0xFF666666);
		setBackgroundColor(0xFFF4F4F4);
	}

	public void bind(Object extra, final String userId, String nick, final FriendListState.StateBuilder state) {
		this.userId = userId;
		String profile;
		synchronized (state) {
			profile = state.profiles.get(userId);
		}
		if (profile != null) {
			setText(profile);
			return;
		}
		setText(nick);
		final Context context = getContext();
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				final String text = load(context, userId);
				// A failed load is not cached, so the next bind for this user fetches again.
				if (text == null) {
					return;
				}
				synchronized (state) {
					state.profiles.put(userId, text);
				}
				handler.post(new Runnable() {
					public void run() {
						// The row may have been rebound or unbound while the request ran; only a
						// reply for the user still bound is shown, though it is cached either way.
						if (userId.equals(UserInfoView.this.userId)) {
							setText(text);
						}
					}
				});
			}
		}).start();
	}

	public void unbind() {
		userId = null;
	}

	private static String load(Context context, String userId) {
		try {
			JSONObject json = new JSONObject(PluginUtils.request(context, "http://relation.example/11/user/profile?",
					new NetworkChecker.SignedParam("qid", userId)));
			// A missing errno counts as -1, so only an explicit 0 succeeds. Any exception,
			// including a null or non-JSON reply, also ends in null.
			if (json.optInt("errno", -1) != 0) {
				return null;
			}
			JSONObject data = json.getJSONObject("data");
			StringBuilder sb = new StringBuilder(data.optString("nick"));
			// Example: nick "A", area "B", games "", sign "C" gives "A\nB\nC"; an empty field adds
			// no line.
			for (String k : new String[] { "area", "games", "sign" }) {
				if (!TextUtils.isEmpty(data.optString(k))) {
					sb.append('\n').append(data.optString(k));
				}
			}
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}
}
