/*
 * A read-only record of one welfare entry. It is filled only by parse from a JSON object and read
 * through getters.
 */
package com.qihoo.gamecenter.sdk.suspend.data.model;

import org.json.JSONObject;

/** One entry of the personal centre's welfare list. */
public class WelfareItem {
	private String id;
	private String title;
	private String description;
	private String iconUrl;
	private String url;
	private String packageName;

	/**
	 * optString gives an empty string for a missing key, so no field is ever null after parsing.
	 * The JSON keys desc, icon and pkg differ from the field names.
	 */
	public static WelfareItem parse(JSONObject json) {
		WelfareItem item = new WelfareItem();
		item.id = json.optString("id");
		item.title = json.optString("title");
		item.description = json.optString("desc");
		item.iconUrl = json.optString("icon");
		item.url = json.optString("url");
		item.packageName = json.optString("pkg");
		return item;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getUrl() {
		return url;
	}

	public String getPackageName() {
		return packageName;
	}
}
