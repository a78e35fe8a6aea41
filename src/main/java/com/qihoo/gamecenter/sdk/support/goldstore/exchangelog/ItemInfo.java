/*
 * Holds one exchange record parsed from a server JSON entry: gift id, display name, and an icon
 * URL kept in the inherited imageUrl.
 */
package com.qihoo.gamecenter.sdk.support.goldstore.exchangelog;

import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.support.component.imagelist.ImageItem;
import com.qihoo.gamecenter.sdk.support.utils.SupportLog;

import org.json.JSONObject;

public class ItemInfo extends ImageItem {
	public String giftId = null;
	public String name = null;
	
	public void parseJson(JSONObject jsonObject) {
		try {
			// getString throws on a missing key; fields read before the failure keep their values,
			// and isValid rejects the entry when giftId or name is still empty.
			giftId = jsonObject.getString("giftid");
			name = jsonObject.getString("name");
			imageUrl = jsonObject.getString("icon");
		}
		catch (Throwable e) {
			SupportLog.error("ExchangeLog.ItemInfo", "from json error!", e.getLocalizedMessage());
		}
	}
	
	public boolean isValid() {
		// The icon is not checked, so an entry without one is still valid.
		return (!TextUtils.isEmpty(giftId) && !TextUtils.isEmpty(name));
	}
}
