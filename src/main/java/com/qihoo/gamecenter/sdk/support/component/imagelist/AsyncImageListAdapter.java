/*
 * A base adapter that keeps a list of ImageItems and binds each row with the item's image, loading
 * images on demand. getView binds the row, then asks loadImage for the bitmap, which returns it if
 * cached. Otherwise a background thread downloads the file into the cache directory if it is
 * absent, decodes it, and posts the result through the handler. The handler stores the result and
 * calls notifyDataSetChanged, so the row is bound again with the bitmap. Subclasses supply the row
 * views, the binding and the cache directory.
 */
package com.qihoo.gamecenter.sdk.support.component.imagelist;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.qihoo.gamecenter.sdk.common.download.ImageDownloader;
import com.qihoo.gamecenter.sdk.common.utils.UrlHashUtil;
import com.qihoo.gamecenter.sdk.support.utils.SupportLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * A list adapter whose rows each show an item's image: the image is downloaded once into
 * getCachePath() and the row is bound again when it is there (null until then).
 */
public abstract class AsyncImageListAdapter extends BaseAdapter {
	protected Context context;
	private final int logTag;
	private final ArrayList<ImageItem> items = new ArrayList<ImageItem>();
	/**
	 * Decoded bitmaps by URL. A null value means the file could not be decoded, and that URL is
	 * not tried again.
	 */
	private final HashMap<String, Bitmap> images = new HashMap<String, Bitmap>();
	/**
	 * URLs with a download in flight, so binding a row again before its image arrives starts no
	 * second thread.
	 */
	private final HashSet<String> loading = new HashSet<String>();
	/**
	 * Bound to the looper of the thread that builds the adapter, so that thread needs a looper;
	 * the posted results run there.
	 */
	private final Handler handler = new Handler();

	public AsyncImageListAdapter(Activity activity, ListView listView, int logTag) {
		this.context = activity;
		this.logTag = logTag;
	}

	public abstract int getImagesPerItem();

	public abstract View createView(Context context, int index);

	public abstract void bindViewWithImage(int position, View view, int index, Bitmap icon, Object item);

	public abstract void bindView(int position, View view, int index);

	public abstract String getCachePath();

	/**
	 * Neither setItems nor addItems notifies the list, so callers refresh it themselves. A null
	 * list leaves the items unchanged, or empty after setItems.
	 */
	public void setItems(ArrayList<? extends ImageItem> list) {
		items.clear();
		addItems(list);
	}

	public void addItems(ArrayList<? extends ImageItem> list) {
		if (list != null) {
			items.addAll(list);
		}
	}

	public void release(boolean recycle) {
		for (Bitmap bitmap : images.values()) {
			// With recycle true, the bitmap memory is freed at once, so no view may still be
			// drawing these bitmaps.
			if (recycle && bitmap != null) {
				bitmap.recycle();
			}
		}
		images.clear();
		items.clear();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : createView(context, 0);
		ImageItem item = items.get(position);
		// Only image slot 0 is bound per row. loadImage returns null on the first bind of a new
		// URL, so bindViewWithImage must accept a null icon.
		bindView(position, view, 0);
		bindViewWithImage(position, view, 0, loadImage(item.imageUrl), item);
		return view;
	}

	private Bitmap loadImage(final String url) {
		// An empty URL, a cached URL or one in flight starts no download. get then returns the
		// bitmap, or null for an empty URL, an in-flight URL or a failed decode.
		if (TextUtils.isEmpty(url) || images.containsKey(url) || loading.contains(url)) {
			return images.get(url);
		}
		loading.add(url);
		// getCachePath() is joined with no separator added, then the hashed URL and .png are
		// appended, so equal URLs map to one file.
		final String path = getCachePath() + UrlHashUtil.hash(url) + ".png";
		new Thread(new Runnable() {
			@Override
			public void run() {
				// A file already on disk skips the download, so images carry over across adapter
				// instances.
				if (!new File(path).exists()) {
					ImageDownloader.getInstance(context).download(url, path);
				}
				final Bitmap bitmap = BitmapFactory.decodeFile(path);
				SupportLog.info("AsyncImageListAdapter" + logTag, "image ", url, " -> ", bitmap != null);
				handler.post(new Runnable() {
					@Override
					public void run() {
						loading.remove(url);
						// A null bitmap is stored as well, which marks the URL as done and stops
						// retries.
						images.put(url, bitmap);
						// Redraws the list; the new getView calls now find the bitmap in images.
						notifyDataSetChanged();
					}
				});
			}
		}).start();
		return null;
	}
}
