/*
 * Fetches one page of the user's gift exchange records from a server, either on the calling thread
 * or on a background thread with the result posted back. fetchGiftList builds a signed, encrypted
 * request from the app id, a nonce, the access token, the paging start and count, and the SDK
 * version. It sends the request, decrypts the reply and parses it into a Result holding ItemInfo
 * entries plus success, needLogin and hasMore flags. fetchPageAsync must be called on a thread
 * with a Looper, since its Handler posts the callback back to that thread.
 */
package com.qihoo.gamecenter.sdk.support.goldstore.exchangelog;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.login.plugin.http.HttpClient;
import com.qihoo.gamecenter.sdk.login.plugin.util.AccessTokenStore;
import com.qihoo.gamecenter.sdk.login.plugin.util.NetworkChecker;
import com.qihoo.gamecenter.sdk.support.utils.SupportLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExchangeLogTasks {
	private static final String[] iconUrls = {
		"http://img.example/icons/icon1.png",
		"http://img.example/icons/icon2.png",
		"http://img.example/icons/icon3.png",
		"http://img.example/icons/icon4.png",
		"http://img.example/icons/icon5.png",
		"http://img.example/icons/icon6.png",
	};
	
	public static interface Callback {
		public void onResult(Result result);
	}
	
	/**
	 * Written only by fetchGiftList; the defaults describe a failure with no items, no login
	 * request and no further pages.
	 */
	public static class Result {
		private boolean success = false;
		private boolean needLogin = false;
		private ArrayList<ItemInfo> items = null;
		private boolean hasMore = false;
		
		public boolean isSuccess() {
			return success;
		}
		
		public boolean needLogin() {
			return needLogin;
		}
		
		/**
		 * Null unless the reply reported success with a list array; may be empty when every entry
		 * was invalid.
		 */
		public ArrayList<ItemInfo> getItems() {
			return items;
		}
		
		public boolean hasMore() {
			return hasMore;
		}
	}
	
	/**
	 * 异步装载数据页。
	 */
	public static void fetchPageAsync(final Context context, final int start, final int count, final Callback callback) {
		// The Handler binds to the calling thread's Looper, so onResult runs on the caller's
		// thread rather than the worker thread.
		final Handler handler = new Handler();
		(new Thread(new Runnable() {

			@Override
			public void run() {
				final Result result = fetchPage(context, start, count);
				// With a null callback the page is still fetched, but the result is discarded.
				if (callback != null) {
					handler.post(new Runnable() {

						@Override
						public void run() {
							callback.onResult(result);
						}
					});
				}
			}
		})).start();
	}
	
	/**
	 * 同步装载数据页。
	 */
	public static Result fetchPage(Context context, int start, int count) {
		return fetchGiftList(context, start, count);
	}
	
	public static Result fetchGiftList(Context context, int start, int count) {
		Result retInfo = new Result();
		String destUrl = "http://api.gamebox.example/10/ucenter/mygift?";
		List<NetworkChecker.SignedParam> signList = new ArrayList<NetworkChecker.SignedParam>();
		String appId = DisplayUtils.getAppId(context);
				
		String nonce = NetworkChecker.createNonce();
		signList.add(new NetworkChecker.SignedParam("appid", appId));
		signList.add(new NetworkChecker.SignedParam("nonce", nonce));
		
		List<NetworkChecker.SignedParam> paramList = new ArrayList<NetworkChecker.SignedParam>();
		String accessToken = AccessTokenStore.getAccessToken();
		paramList.add(new NetworkChecker.SignedParam("access_token", accessToken));
		paramList.add(new NetworkChecker.SignedParam("start", Integer.toString(start)));
		paramList.add(new NetworkChecker.SignedParam("count", Integer.toString(count)));
		
		final String sdkVer = NetworkChecker.getSdkVersion();		
		paramList.add(new NetworkChecker.SignedParam("sdkver", sdkVer));
		
		final String desKey = NetworkChecker.getDesKey();
		String requestUrl = NetworkChecker.buildUrl(destUrl, signList, paramList, paramList, desKey);
		SupportLog.info("ExchangeLogTasks", "fetchGiftList url = ", destUrl);
		
		
		SupportLog.info("ExchangeLogTasks", "appid=" ,appId);
		SupportLog.info("ExchangeLogTasks", "nonce=", nonce);
		SupportLog.info("ExchangeLogTasks", "start=", start);
		SupportLog.info("ExchangeLogTasks", "count=", count);		
				
		String strRes = HttpClient.request(context, requestUrl, desKey);
		SupportLog.info("ExchangeLogTasks", "fetchGiftList server ret = ", strRes);
		// An empty or null reply yields the default Result with success and needLogin both false,
		// which the window shows as a network error.
		if (TextUtils.isEmpty(strRes)) {
			retInfo.success = false;
			return retInfo;
		}
		// The reply is decrypted with the same DES key that was passed when sending the request.
		strRes = NetworkChecker.decrypt(strRes,desKey);
		SupportLog.info("ExchangeLogTasks", "parsed res = ", strRes);
		
		try {
			JSONObject jsonObj = new JSONObject(strRes);
			// A missing errno defaults to -1 and is treated as a failure.
			final int errno = jsonObj.optInt("errno", -1);			
			if (0 == errno) {
				JSONObject datObj = jsonObj.getJSONObject("data");
				// hasMore is true only when the field equals 1; a reply such as
				// {"errno":0,"data":{"hasmore":1,"list":[...]}} gives success true and hasMore
				// true.
				retInfo.hasMore = 1 == datObj.optInt("hasmore", 0);
				retInfo.success = true;
				JSONArray jsonArray = datObj.optJSONArray("list");
				if (jsonArray != null) {
					retInfo.items = new ArrayList<ItemInfo>();
					int len = jsonArray.length();
					for (int i = 0; i < len; i++) {
						JSONObject itemObj = jsonArray.getJSONObject(i);
						ItemInfo tmpItem = new ItemInfo();
						tmpItem.parseJson(itemObj);
						// Entries lacking giftid or name are dropped, so items.size() can be
						// smaller than the list length; the window advances its paging offset by
						// items.size().
						if (tmpItem.isValid()) {
							retInfo.items.add(tmpItem);
						}
					}
				}
			} else {
				// 4001: the session has expired and the user has to log in again
				if (4001 == errno) {
					retInfo.needLogin = true;
				}
			}
		}
		catch (Throwable e) {
			SupportLog.error("ExchangeLogTasks", "parse exchange log result error!", e.getLocalizedMessage());
		}
		
		return retInfo;
	}
}
