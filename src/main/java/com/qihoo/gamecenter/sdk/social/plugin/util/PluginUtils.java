package com.qihoo.gamecenter.sdk.social.plugin.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.login.plugin.http.HttpClient;
import com.qihoo.gamecenter.sdk.login.plugin.util.AccessTokenStore;
import com.qihoo.gamecenter.sdk.login.plugin.util.NetworkChecker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PluginUtils {

	/** The friend-list screens keep the keyboard hidden until a field is tapped and pan above it. */
	public static void setupWindow(Window window) {
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}

	/**
	 * A signed request of the social servers, as InviteMsgFetcher makes it: appid and nonce in the
	 * clear, the access token and the given parameters signed, the reply decrypted with the
	 * request's key. Returns null when there is no reply.
	 */
	public static String request(Context context, String url, NetworkChecker.SignedParam... params) {
		List<NetworkChecker.SignedParam> common = new ArrayList<NetworkChecker.SignedParam>();
		common.add(new NetworkChecker.SignedParam("appid", DisplayUtils.getAppId(context)));
		common.add(new NetworkChecker.SignedParam("nonce", NetworkChecker.createNonce()));
		List<NetworkChecker.SignedParam> sign = new ArrayList<NetworkChecker.SignedParam>();
		sign.add(new NetworkChecker.SignedParam("access_token", AccessTokenStore.getAccessToken()));
		sign.addAll(Arrays.asList(params));
		String key = NetworkChecker.getDesKey();
		String body = HttpClient.request(context, NetworkChecker.buildUrl(url, common, sign, sign, key), key);
		return TextUtils.isEmpty(body) ? null : NetworkChecker.decrypt(body, key);
	}
}
