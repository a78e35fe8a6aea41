package com.qihoo.gamecenter.sdk.support.goldstore.homepage;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.utils.ToastUtil;
import com.qihoo.gamecenter.sdk.protocols.ProtocolConfigs;
import com.qihoo.gamecenter.sdk.support.goldstore.appstore.AppStoreHelper;

import org.json.JSONObject;

/**
 * Exchanges a gift for gold on the server. A real gift needs a delivery address first, so without
 * one the confirm-address screen (2076) opens instead. After the server's answer the exchange box
 * (2077) shows the outcome; a successful exchange is also broadcast (ExchangeBroadcast).
 */
public class GiftExchanger {

	public interface ExchangeListener {
		void onStart();
		void onComplete(ExchangeResult result);
	}

	public static class ExchangeResult {
		/** The server's errno: 0 = done, 4001 = login expired, -1 = no reply. */
		public int code = -1;
		public String giftCode;
	}

	public static boolean exchange(Context ctx, ExchangeRequest request, ExchangeListener listener) {
		return exchange(ctx, request, null, null, null, listener);
	}

	public static boolean exchange(final Context ctx, final ExchangeRequest request, final String address,
			final String name, final String phone, final ExchangeListener listener) {
		if ("real".equalsIgnoreCase(request.giftType) && TextUtils.isEmpty(address)) {
			Intent intent = new Intent();
			intent.putExtra("gift_id", request.giftId);
			intent.putExtra("gift_name", request.giftName);
			intent.putExtra("gift_icon", request.giftIcon);
			intent.putExtra("gift_type", request.giftType);
			AppStoreHelper.openSdkScreen(ctx, ProtocolConfigs.FUNC_CODE_CONFIRM_ADDRESS, intent);
			return true;
		}
		listener.onStart();
		final Handler handler = new Handler();
		new Thread(new Runnable() {
			@Override
			public void run() {
				final ExchangeResult result = parse(UserInfoLoader.request(ctx, "http://api.store.example/10/ucenter/exchange?",
						"giftid", request.giftId, "address", address, "name", name, "phone", phone));
				handler.post(new Runnable() {
					@Override
					public void run() {
						onResult(ctx, request, result);
						listener.onComplete(result);
					}
				});
			}
		}).start();
		return true;
	}

	static ExchangeResult parse(String json) {
		ExchangeResult result = new ExchangeResult();
		try {
			JSONObject jo = new JSONObject(json);
			result.code = jo.optInt("errno", -1);
			JSONObject data = jo.optJSONObject("data");
			if (data != null) {
				result.giftCode = data.optString("code", "");
			}
		} catch (Throwable e) {
			result.code = -1;
		}
		return result;
	}

	/**
	 * No reply: a toast. Login expired: the re-login tip. Any other refusal (not enough gold): the
	 * exchange box's failure view.
	 */
	static void onResult(Context ctx, ExchangeRequest request, ExchangeResult result) {
		if (result.code == -1) {
			ToastUtil.show(ctx, "请求失败，请稍后再试~");
		} else if (result.code == 4001) {
			ToastUtil.show(ctx, "需要重新登录~");
		} else {
			if (result.code == 0) {
				ExchangeBroadcast.send(ctx);
			}
			Intent intent = new Intent();
			intent.putExtra("exchange_ok", result.code == 0);
			intent.putExtra("gift_name", request.giftName);
			intent.putExtra("gift_type", request.giftType);
			intent.putExtra("gift_code", result.giftCode);
			AppStoreHelper.openSdkScreen(ctx, ProtocolConfigs.FUNC_CODE_CONFIRM_OK, intent);
		}
	}
}
