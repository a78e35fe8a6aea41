package com.qihoo.gamecenter.sdk.support.goldstore.homepage;

import com.qihoo.gamecenter.sdk.support.utils.SupportLog;

import org.json.JSONObject;

/**
 * A gift the user asks to exchange: from the store page's JSON (giftid, name, type, icon) or from
 * the screens that already know the gift.
 */
public class ExchangeRequest {
	public String giftId;
	public String giftName;
	public String giftType;
	public String giftIcon;

	/**
	 * Returns null for bad JSON.
	 */
	public static ExchangeRequest parse(String json) {
		try {
			JSONObject jo = new JSONObject(json);
			return create(jo.optString("giftid", ""), jo.optString("name", ""), jo.optString("type", ""), jo.optString("icon", ""));
		} catch (Throwable e) {
			SupportLog.error("ExchangeRequest", "parse error", e.getLocalizedMessage());
			return null;
		}
	}

	public static ExchangeRequest create(String id, String name, String type) {
		return create(id, name, type, null);
	}

	public static ExchangeRequest create(String id, String name, String type, String icon) {
		ExchangeRequest request = new ExchangeRequest();
		request.giftId = id;
		request.giftName = name;
		request.giftType = type;
		request.giftIcon = icon;
		return request;
	}
}
