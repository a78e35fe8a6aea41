package com.qihoo.gamecenter.sdk.support.goldstore.homepage;

import android.content.Context;
import android.os.Handler;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.login.plugin.http.HttpClient;
import com.qihoo.gamecenter.sdk.login.plugin.util.AccessTokenStore;
import com.qihoo.gamecenter.sdk.login.plugin.util.NetworkChecker;
import com.qihoo.gamecenter.sdk.support.utils.SupportLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Loads the user card of the gold store (icon, name, gold balance, a server message) with a signed
 * request, like the other gold-store loaders.
 */
public class UserInfoLoader {

	public interface Callback {
		void onResult(UserInfo info);
	}

	public static class UserInfo {
		/** The server's errno: 0 = ok, 4001 = login expired. */
		public int code;
		public String iconUrl;
		public String title;
		public String coins;
		public String message;
	}

	/**
	 * The callback runs on the calling thread, with null when nothing came back.
	 */
	public static void load(final Context ctx, final Callback callback) {
		final Handler handler = new Handler();
		new Thread(new Runnable() {
			@Override
			public void run() {
				final UserInfo info = parse(request(ctx, "http://api.store.example/10/ucenter/userinfo?"));
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.onResult(info);
					}
				});
			}
		}).start();
	}

	static UserInfo parse(String json) {
		try {
			JSONObject jo = new JSONObject(json);
			UserInfo info = new UserInfo();
			info.code = jo.optInt("errno", -1);
			JSONObject data = jo.optJSONObject("data");
			if (data != null) {
				info.iconUrl = data.optString("icon", "");
				info.title = data.optString("name", "");
				info.coins = data.optString("coins", "");
				info.message = data.optString("message", "");
			}
			return info;
		} catch (Throwable e) {
			return null;
		}
	}

	/**
	 * Signs [appid, nonce] and [access_token, the non-null extra name/value pairs, sdkver] as the other loaders
	 * do; returns the decrypted reply or null.
	 */
	static String request(Context ctx, String base, String... extra) {
		List<NetworkChecker.SignedParam> sign = new ArrayList<NetworkChecker.SignedParam>();
		sign.add(new NetworkChecker.SignedParam("appid", DisplayUtils.getAppId(ctx)));
		sign.add(new NetworkChecker.SignedParam("nonce", NetworkChecker.createNonce()));
		List<NetworkChecker.SignedParam> params = new ArrayList<NetworkChecker.SignedParam>();
		params.add(new NetworkChecker.SignedParam("access_token", AccessTokenStore.getAccessToken()));
		for (int i = 0; i + 1 < extra.length; i += 2) {
			if (extra[i + 1] != null) {
				params.add(new NetworkChecker.SignedParam(extra[i], extra[i + 1]));
			}
		}
		params.add(new NetworkChecker.SignedParam("sdkver", NetworkChecker.getSdkVersion()));
		String key = NetworkChecker.getDesKey();
		String raw = HttpClient.request(ctx, NetworkChecker.buildUrl(base, sign, params, params, key), key);
		String json = raw == null ? null : NetworkChecker.decrypt(raw, key);
		SupportLog.info("UserInfoLoader", base, " ret = ", json);
		return json;
	}
}
