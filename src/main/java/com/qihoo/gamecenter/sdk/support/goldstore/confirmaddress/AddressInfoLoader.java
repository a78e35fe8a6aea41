/*
 * Fetches the user's saved delivery address from the server and turns it into an AddressInfo.
 * fetchAddressInfo does the blocking work: it builds a signed request URL, sends it, and decrypts
 * the reply with the same DES key. AddressInfo.parse then turns that JSON into fields.
 * loadAddressInfoAsync runs both steps on a new thread and posts the parsed address, or null, back
 * through a Handler to the thread that called it.
 */
package com.qihoo.gamecenter.sdk.support.goldstore.confirmaddress;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.login.plugin.http.HttpClient;
import com.qihoo.gamecenter.sdk.login.plugin.util.NetworkChecker;
import com.qihoo.gamecenter.sdk.login.plugin.util.AccessTokenStore;
import com.qihoo.gamecenter.sdk.support.utils.SupportLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AddressInfoLoader {
	public static interface AddressCallback {
		/**
		 * Runs on the thread that started the load; address is null when the request, the
		 * decryption or the parsing produced nothing usable.
		 */
		void onAddressLoaded(AddressInfo address);
	}
	public static class AddressInfo {
		public String address;
		public String name;
		public String phone;
		/**
		 * Returns null for empty input and for an errno other than 0, where a missing errno counts
		 * as -1. Malformed JSON or a missing data object throws, which is caught and logged and
		 * also yields null. Absent fields inside data become empty strings.
		 */
		public static AddressInfo parse(String src) {
			AddressInfo ret = null;
			if(!TextUtils.isEmpty(src)) {
				try {
					JSONObject obj = new JSONObject(src);
					int errno = obj.optInt("errno", -1);
					if(errno == 0) {
						JSONObject data = obj.getJSONObject("data");
						ret = new AddressInfo();
						ret.address = data.optString("address", "");
						ret.name = data.optString("name", "");
						ret.phone = data.optString("phone", "");
					}
					
				} catch (Throwable e) {
					SupportLog.error("UserAddressInfoRequest", "parse error", e.getLocalizedMessage());
				}
			}
			return ret;
		}
	}
	
	/**
	 * Blocks on network I/O, so it must not run on the main thread. Returns the decrypted response
	 * text, or null when ctx is null or the request returned null.
	 */
	public static String fetchAddressInfo(Context ctx) {
		String ret = null;
		if(ctx != null) {
			List<NetworkChecker.SignedParam> nparams = new ArrayList<NetworkChecker.SignedParam>();
			String appid = DisplayUtils.getAppId(ctx);
			String nonce = NetworkChecker.createNonce();
			nparams.add(new NetworkChecker.SignedParam("appid", appid));
			nparams.add(new NetworkChecker.SignedParam("nonce", nonce));
			List<NetworkChecker.SignedParam> params = new ArrayList<NetworkChecker.SignedParam>();
			String token = AccessTokenStore.getAccessToken();
			params.add(new NetworkChecker.SignedParam("access_token", token));
			String sdkver = NetworkChecker.getSdkVersion();
			params.add(new NetworkChecker.SignedParam("sdkver", sdkver));
			
			String desKey = NetworkChecker.getDesKey();
			String url = NetworkChecker.buildUrl("https://service.example" + "/10/ucenter/addressinfo?", nparams, params,
					params, desKey);
			String http_ret = HttpClient.request(ctx, url, desKey);

			String json_ret = null;
			if (null != http_ret) {
				// The reply is decrypted with the same key that was passed to buildUrl and to the
				// request.
				json_ret = NetworkChecker.decrypt(http_ret, desKey);
				
				SupportLog.info("UserAddressInfoRequest", "getUserAddressInfoFromServer ret = ", json_ret);
				ret = json_ret;
			}
		}
		return ret;
	}
	
	/**
	 * Returns false only for a null context; true means the worker thread was started, not that an
	 * address arrived.
	 */
	public static boolean loadAddressInfoAsync(final Context ctx, final AddressCallback callback) {
		boolean ret = false;
		if(ctx == null) {
			ret = false;
		} else {
			// The Handler binds to the caller's Looper, so this must be called from a thread that
			// has one, and the callback then runs on that thread.
			final Handler handler = new Handler();
			Runnable r = new Runnable() {
				
				@Override
				public void run() {
					String json = AddressInfoLoader.fetchAddressInfo(ctx);
					final AddressInfo addr = AddressInfo.parse(json);
					// The result is posted back because the fetch and the parse ran on the worker
					// thread.
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							if(callback != null) {
								callback.onAddressLoaded(addr);
							}
						}
					});
				}
			};
			new Thread(r).start();
			ret = true;
		}
		return ret;
	}
}
