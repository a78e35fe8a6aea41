/*
 * Base adapter for the friend lists. Subclasses build and fill the rows. This class decides when a
 * row view can be reused and supplies each row's avatar. Avatars sit in a static cache shared by
 * every adapter, and a missing one is downloaded once on a worker thread. When it arrives the
 * adapter is redrawn, so getView runs again and finds the bitmap in the cache.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.BaseItemInfo;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * A list of BaseItemInfo rows. Each row is bound with its avatar, which is downloaded once per
 * URL; the list is redrawn when one arrives.
 */
public abstract class BaseListAdapter extends BaseAdapter {
	/**
	 * Shared by all adapters and never emptied, so each avatar URL is decoded at most once per
	 * process.
	 */
	private static final Map<String, Bitmap> avatars = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	/**
	 * A URL is added before its download starts and is never removed, so a download that failed or
	 * could not be decoded is not attempted again while the process lives.
	 */
	private static final Set<String> loading = Collections.synchronizedSet(new java.util.HashSet<String>());

	protected Activity activity;
	protected ListView listView;
	protected List dataList = new ArrayList();
	private final int type;
	private boolean forceRefresh;
	/**
	 * Weak keys let row views that the list drops be collected; only views this adapter created
	 * count as reusable.
	 */
	private final Set<View> itemViews = Collections.newSetFromMap(new WeakHashMap<View, Boolean>());
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public BaseListAdapter(Activity activity, ListView listView, int type) {
		this.activity = activity;
		this.listView = listView;
		this.type = type;
	}

	public abstract View createItemView(Context context, int viewType);

	public abstract void onBindView(int position, View convertView, int viewType);

	public abstract void onBindItem(int position, View convertView, int viewType, Bitmap avatar, Object info);

	public abstract int getListType();

	public abstract String getListTag();

	public synchronized void notifyChanged(boolean changed) {
		notifyDataSetChanged();
	}

	public ArrayList getItems() {
		return (ArrayList) dataList;
	}

	public void setItems(ArrayList items) {
		dataList = items;
		notifyChanged(true);
	}

	public void setForceRefresh(boolean force) {
		forceRefresh = force;
	}

	/**
	 * The stored forceRefresh flag applies to one refresh only and is cleared after it.
	 */
	public void refresh(boolean force) {
		notifyChanged(force || forceRefresh);
		forceRefresh = false;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A missing convertView, or one this adapter did not create, is replaced by a new row from
		// createItemView.
		if (convertView == null || !itemViews.contains(convertView)) {
			convertView = createItemView(activity, type);
			itemViews.add(convertView);
		}
		onBindView(position, convertView, type);
		Object info = getItem(position);
		onBindItem(position, convertView, type, avatarOf(info), info);
		return convertView;
	}

	private Bitmap avatarOf(Object info) {
		if (!(info instanceof BaseItemInfo) || TextUtils.isEmpty(((BaseItemInfo) info).avatar)) {
			return null;
		}
		final String url = ((BaseItemInfo) info).avatar;
		Bitmap b = avatars.get(url);
		// loading.add returns true only for the first caller, so concurrent binds of one URL start
		// one download.
		if (b == null && loading.add(url)) {
			new Thread(new Runnable() {
				public void run() {
					try {
						InputStream in = new URL(url).openStream();
						Bitmap bitmap = BitmapFactory.decodeStream(in);
						in.close();
						if (bitmap != null) {
							avatars.put(url, bitmap);
							// notifyDataSetChanged must run on the main thread, so the redraw is
							// posted there.
							mainHandler.post(new Runnable() {
								public void run() {
									notifyDataSetChanged();
								}
							});
						}
					} catch (Exception e) {
						// the row keeps its default avatar
					}
				}
			}).start();
		}
		// Null until the download lands; the posted redraw then binds the row again with the
		// cached bitmap.
		return b;
	}
}
