/*
 * Fetches one gift's details from the store server and turns the reply into a GiftDetail.
 * fetchGiftDetailAsync runs the blocking request on a new thread and posts the result back through
 * a Handler made on the calling thread. requestGiftDetail signs the query with app id, nonce,
 * access token, gift id and SDK version, and sends it using a DES key. It then decrypts the reply
 * with the same key and hands the "data" object to parseGift. A GiftDetail is always returned;
 * callers must check isSuccess and isUnavailable rather than null.
 */
package com.qihoo.gamecenter.sdk.support.goldstore.giftdetail;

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

import org.json.JSONObject;

public class GiftDetailTasks {
	
	// 异步获取指定礼品的详细信息
	public static void fetchGiftDetailAsync(final Context context, final String giftId, final GiftDetailCallback callback) {
		// new Handler() binds to the calling thread's Looper, so this must be called from a thread
		// that has one, such as the main thread.
		final Handler handler = new Handler();
		new Thread(new Runnable() {
			@Override
			public void run() {
				final GiftDetail detail = getGiftDetail(context, giftId);
				// With a null callback the request still runs and its result is discarded.
				if (callback != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							callback.onGiftDetailLoaded(detail);
						}
					});
				}
			}
		}).start();
	}

	// 获取同步获取指定礼品的详细信息
	public static GiftDetail getGiftDetail(Context context, String giftId) {
		return requestGiftDetail(context, giftId);
	}
	
	public static GiftDetail requestGiftDetail(Context context, String giftId) {
		GiftDetail detail = new GiftDetail();
		// appid and nonce go in a list of their own; the token, gift id and SDK version go in
		// paras.
		List<NetworkChecker.SignedParam> checkParams = new ArrayList<NetworkChecker.SignedParam>();
		String AppID = DisplayUtils.getAppId(context);
		String Nonce = NetworkChecker.createNonce();
		checkParams.add(new NetworkChecker.SignedParam("appid", AppID));
		checkParams.add(new NetworkChecker.SignedParam("nonce", Nonce));

		List<NetworkChecker.SignedParam> paras = new ArrayList<NetworkChecker.SignedParam>();
		String accessToken = AccessTokenStore.getAccessToken();
		paras.add(new NetworkChecker.SignedParam("access_token", accessToken));
		paras.add(new NetworkChecker.SignedParam("giftid", giftId));
		String SdkVer = NetworkChecker.getSdkVersion();
		paras.add(new NetworkChecker.SignedParam("sdkver", SdkVer));
		String DesKey = NetworkChecker.getDesKey();
		String url = NetworkChecker.buildUrl("http://api.store.example/10/ucenter/giftdetail?", checkParams, paras, paras, DesKey);

		SupportLog.info("GiftDetailTasks", "fetchGiftList url = ", url);
		SupportLog.info("GiftDetailTasks", "appid=", AppID);
		SupportLog.info("GiftDetailTasks", "nonce=", Nonce);
		SupportLog.info("GiftDetailTasks", "access_token=", "***");
		SupportLog.info("GiftDetailTasks", "DesKey=", "***");
		SupportLog.info("GiftDetailTasks", "giftid=", giftId);
		// The same DesKey is used to build the request and, below, to decrypt the reply.
		String res = HttpClient.request(context, url, DesKey);
		SupportLog.info("GiftDetailTasks", "fetchGiftList server ret = ", res);

		// success stays false for an empty reply, a non-zero errno, a missing "gift" object or any
		// exception while parsing.
		detail.success = false;
		if (!TextUtils.isEmpty(res)) {
			String parsed = NetworkChecker.decrypt(res, DesKey);
			SupportLog.info("GiftDetailTasks", "parsed res = ", parsed);
			try {
				JSONObject json = new JSONObject(parsed);
				// A reply with no errno counts as -1, which is treated as a failure.
				int errno = json.optInt("errno", -1);
				if (errno == 0) {
					// SUCCEED
					JSONObject data = json.getJSONObject("data");
					if (detail.parseGift(data)) {
						detail.success = true;
					}
				} else if (4001 == errno) {
					detail.unavailable = true;
				}
			} catch (Throwable e) {
				SupportLog.error("GiftDetailTasks", "parse gift detail result error!", e.getLocalizedMessage());
			}
		}

		return detail;
	}
	
	public static class GiftDetail {
		private String icon;
		private String name;
		private String cost;
		private String intro;
		private String howToUse;
		private String type;
		private ArrayList items;
		private boolean success = false;
		private boolean unavailable = false;
		private boolean ordered = false;

		public boolean isSuccess() {
			return success;
		}
		
		/**
		 * Returns false and leaves every field null, items included, when there is no "gift"
		 * object. Missing gift strings become "". Order rows come first, then stock rows. Example:
		 * order {"id":"12","code":"AB"} adds an order-number row and a highlighted code row, then
		 * any available, occupied, lefttime or deadline rows. Order {"id":"0"} adds no order rows
		 * and leaves ordered false.
		 */
		public boolean parseGift(JSONObject gift) {
			boolean result = false;
			JSONObject giftjson = gift.optJSONObject("gift");
			JSONObject orderjson = gift.optJSONObject("order");
			if (giftjson != null) {
				this.name = giftjson.optString("name", "");//礼品名
				this.icon = giftjson.optString("icon", "");//礼品icon
				this.cost = giftjson.optString("cost", "");//礼品价格
				this.intro = giftjson.optString("intro", "");//礼品说明
				this.howToUse = giftjson.optString("howtouse", "");//礼品使用说明
				this.type = giftjson.optString("type", "");//礼品类型
				// Rebuilt on every call, so parsing twice does not duplicate rows.
				this.items = new ArrayList();//礼品动态信息，需要从多个地方合并
				if(orderjson!=null){
					//获取订单相关信息
					String id = orderjson.optString("id", "");
					// An order only counts when its id is non-empty and not "0".
					if(!TextUtils.isEmpty(id)&&!"0".equals(id)){
						//礼品按照字段类型 合并成List
						this.items.add(
								new DetailItem("订单号："
										,id, false));//订单号
						String test =  orderjson.optString("code", "");
						// The gift code is the only row created highlighted.
						if (!TextUtils.isEmpty(test)) {
							this.items.add(
									new DetailItem("礼品码："
											,test, true));//礼品码
						}
						test = orderjson.optString("status", "");
						if (!TextUtils.isEmpty(test)) {
							this.items.add(
									new DetailItem("订单状态："
											,test, false));//订单状态
						}
						test = orderjson.optString("name", "");
						if (!TextUtils.isEmpty(test)) {
							this.items.add(
									new DetailItem("姓名："
											,test, false));//姓名
						}
						test = orderjson.optString("phone", "");
						if (!TextUtils.isEmpty(test)) {
							this.items.add(
									new DetailItem("电话："
											,test, false));//电话
						}
						test = orderjson.optString("address", "");
						if (!TextUtils.isEmpty(test)) {
							this.items.add(
									new DetailItem("地址："
											,test, false));//地址
						}
						// Set once the id is valid, even if no other order field is present.
						this.ordered = true;
					}
				}
				//礼品动态信息
				String test = giftjson.optString("available", "");
				if (!TextUtils.isEmpty(test)) {
					this.items.add(
							new DetailItem("剩余数量："
									,test, false));
				}
				test = giftjson.optString("occupied", "");
				if (!TextUtils.isEmpty(test)) {
					this.items.add(
							new DetailItem("兑换人数："
									,test, false));
				}
				test = giftjson.optString("lefttime", "");
				if (!TextUtils.isEmpty(test)) {
					this.items.add(
							new DetailItem("剩余天数："
									,test, false));
				}
				test = giftjson.optString("deadline", "");
				if (!TextUtils.isEmpty(test)) {
					this.items.add(
							new DetailItem("领取期限："
									,test, false));
				}
				result = true;
			}
			return result;

		}

		public boolean isUnavailable() {
			return unavailable;
		}

		public String getIcon() {
			return icon;
		}

		public String getName() {
			return name;
		}

		public String getCost() {
			return cost;
		}

		/**
		 * Returns the live list, which is null until parseGift has found a gift object.
		 */
		public ArrayList getItems() {
			return items;
		}

		public String getIntro() {
			return intro;
		}

		public String getHowToUse() {
			return howToUse;
		}

		public String getType() {
			return type;
		}

		public boolean hasOrder() {
			return ordered;
		}

		/**
		 * One label/value row of the detail list; parseGift fills label with a fixed caption and
		 * value with the server string.
		 */
		public static class DetailItem {
			public String label = "";
			public String value = "";
			public boolean highlighted = false;
			public DetailItem(String label, String value, boolean highlighted) {
				this.label = label;
				this.value = value;
				this.highlighted = highlighted;
			}

		}


	}
	
	/**
	 * Called on the thread that called fetchGiftDetailAsync, with a GiftDetail whose flags must be
	 * checked.
	 */
	public interface GiftDetailCallback {
		void onGiftDetailLoaded(GiftDetail detail);
	}
	
}
