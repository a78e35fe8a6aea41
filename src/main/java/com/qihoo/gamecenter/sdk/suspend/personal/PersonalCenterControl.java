/*
 * An activity control that builds the welfare screen, wires its close and refresh buttons, and
 * loads the list on a worker thread. Each load first shows only the spinner. fetch then makes a
 * blocking request and parses the JSON off the main thread. The result is posted back through the
 * main-looper handler: null shows refresh, an empty list shows the tip, and the adapter receives
 * the result in every case.
 */
package com.qihoo.gamecenter.sdk.suspend.personal;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.social.plugin.util.PluginUtils;
import com.qihoo.gamecenter.sdk.suspend.data.model.WelfareItem;
import com.qihoo.gamecenter.sdk.suspend.personal.layout.ActivityPersonalLayout;
import com.qihoo.gamecenter.sdk.suspend.res.ViewIds;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The personal centre: the game's welfare list in ActivityPersonalLayout. While the list loads
 * the spinner shows; a failed load shows "tap to refresh"; an empty list keeps the "in
 * preparation" tip. The close button closes the screen.
 */
public class PersonalCenterControl extends BaseActivityControl {
	private final Activity activity;
	private ActivityPersonalLayout layout;
	private PersonalListAdapter adapter;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public PersonalCenterControl(ActivityHost host) {
		super(host);
		activity = (Activity) host;
	}

	@Override
	public void onCreateControl(Bundle savedInstanceState) {
		super.onCreateControl(savedInstanceState);
		layout = new ActivityPersonalLayout(activity);
		activity.setContentView(layout);
		adapter = new PersonalListAdapter(activity, activity.getPackageName(), "");
		((ListView) layout.findViewById(ViewIds.PERSONAL_LIST)).setAdapter(adapter);
		layout.findViewById(ViewIds.PERSONAL_CLOSE).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				activity.finish();
			}
		});
		layout.findViewById(ViewIds.PERSONAL_REFRESH).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				load();
			}
		});
		layout.show();
		load();
	}

	private void load() {
		show(ViewIds.PERSONAL_LOADING, true);
		show(ViewIds.PERSONAL_REFRESH, false);
		show(ViewIds.PERSONAL_EMPTY_TIP, false);
		new Thread(new Runnable() {
			public void run() {
				final ArrayList<WelfareItem> items = fetch();
				handler.post(new Runnable() {
					public void run() {
						// A result that arrives after the screen began finishing is dropped, so
						// the views of a closing activity are not touched.
						if (activity.isFinishing()) {
							return;
						}
						show(ViewIds.PERSONAL_LOADING, false);
						show(ViewIds.PERSONAL_REFRESH, items == null);
						show(ViewIds.PERSONAL_EMPTY_TIP, items != null && items.isEmpty());
						// On failure the adapter receives null as well.
						adapter.updateItems(items);
					}
				});
			}
		}).start();
	}

	/** The welfare list, or null when the server gave none. */
	private ArrayList<WelfareItem> fetch() {
		try {
			JSONObject json = new JSONObject(PluginUtils.request(activity, "http://profile.example/11/personal/welfare?"));
			// A missing errno defaults to -1, so only an explicit 0 counts as success.
			if (json.optInt("errno", -1) != 0) {
				return null;
			}
			// getJSONObject and getJSONArray throw when data or list is missing, and the catch
			// turns that into null, the same as a server error.
			JSONArray list = json.getJSONObject("data").getJSONArray("list");
			ArrayList<WelfareItem> items = new ArrayList<WelfareItem>();
			for (int i = 0; i < list.length(); i++) {
				items.add(WelfareItem.parse(list.getJSONObject(i)));
			}
			return items;
		} catch (Exception e) {
			// Network errors and malformed JSON also give null, so the screen shows refresh rather
			// than the empty tip.
			return null;
		}
	}

	/**
	 * Looks the view up in layout on every call; each id passed must exist there, or the call
	 * throws.
	 */
	private void show(int id, boolean visible) {
		layout.findViewById(id).setVisibility(visible ? View.VISIBLE : View.GONE);
	}
}
