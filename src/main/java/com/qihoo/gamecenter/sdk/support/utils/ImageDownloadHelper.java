/*
 * Downloads a remote image into a local cache file named by a hash of its URL and reports the
 * saved path in a JSON object under the key path. downloadImageSync does the blocking work, and
 * downloadImage runs it on a new thread and delivers the result through a Handler on the caller's
 * thread. A map guarded by downloadLock keeps one list of waiting callbacks per URL. Concurrent
 * requests for the same URL therefore start only one thread, and all of them are answered when it
 * finishes, after which the entry is removed.
 */
package com.qihoo.gamecenter.sdk.support.utils;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.download.ImageDownloader;
import com.qihoo.gamecenter.sdk.common.utils.StorageUtils;
import com.qihoo.gamecenter.sdk.common.utils.UrlHashUtil;
import com.qihoo.gamecenter.sdk.login.plugin.utils.PluginPathHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 主要用于下载远程的图片，把图片存储下来；
 * 该类需要支持多线程调用
 */
public class ImageDownloadHelper {

	public static interface ImageDownloadCallback {
		public void onResult(JSONObject jo);
	}

	/**
	 * Returns the saved path from a result object, an empty string if the key is absent, or null
	 * for a null object.
	 */
	public static String getDownloadImagePath(JSONObject jo) {
		String filePath = null;

		try {
			if (jo != null) {
				filePath = jo.optString("path", "");
			}
		} catch (Throwable e) {
			SupportLog.error("ImageDownloadHelper", "getDownloadImagePath parse jo error!", e.getLocalizedMessage());
		}

		return filePath;
	}

	public static JSONObject downloadImageSync(Context context, String url, boolean isNineImage) {
		JSONObject jsonObject = null;
		SupportLog.info("ImageDownloadHelper", "downloadImageSync entry! url = ", url);

		if (!TextUtils.isEmpty(url)) {
			String imageHash = UrlHashUtil.hash(url);
			// The flag changes only the extension, so one URL can be cached both as hash.png and
			// as hash.9.png.
			String fileName = imageHash + (isNineImage ? ".9.png" : ".png");

			String imageFilePath = null;
			// 可用空间超过1M时存到插件数据目录，否则存到缓存目录
			if (StorageUtils.getAvailableSize() > 1024 * 1024L) {
				String pluginDataPath = PluginPathHelper.getPluginDataPath(context);
				imageFilePath = pluginDataPath + File.separator + "imgcache" + File.separator;
			} else {
				imageFilePath = context.getCacheDir() + File.separator + "imgcache" + File.separator;
			}

			File imageFilePathFile = new File(imageFilePath);
			imageFilePathFile.mkdirs();

			String savePath = imageFilePath + fileName;
			SupportLog.info("ImageDownloadHelper", "downloadImageSync savepath = ", savePath);
			File saveFile = new File(savePath);

			// An existing file counts as a cache hit and no network request is made; the path is
			// reported in both cases.
			if (!saveFile.exists()) {
				SupportLog.info("ImageDownloadHelper", "begin download image");
				ImageDownloader imageDownloader = ImageDownloader.getInstance(context);
				imageDownloader.download(url, savePath);
			} else {
				SupportLog.info("ImageDownloadHelper", "local already exist the image");
			}

			try {
				jsonObject = new JSONObject();
				jsonObject.put("path", savePath);
			} catch (Throwable e) {
				e.printStackTrace();
				SupportLog.error("ImageDownloadHelper", "downloadImageSync gen res error!", e.getLocalizedMessage());
				jsonObject = null;
			}
		}

		return jsonObject;
	}

	public static void downloadImage(final Context context, final boolean isNineImage, final String url,
			final ImageDownloadCallback callback) {
		if (tryRegisterCallback(url, callback)) {
			// The Handler binds to the calling thread's Looper, so the caller must have one, and
			// callbacks run on that thread rather than on the worker.
			final Handler handler = new Handler();
			new Thread(new Runnable() {

				@Override
				public void run() {
					final JSONObject jsonObject = downloadImageSync(context, url, isNineImage);
					// the callbacks of later askers of this url wait for this post too
					handler.post(new Runnable() {
						@Override
						public void run() {
							notifyCallbacks(url, jsonObject);
						}
					});
				}
			}).start();
		}
	}

	/**
	 * Maps each URL being downloaded to its waiting callbacks; an entry exists only between the
	 * first request for that URL and the notification.
	 */
	private static HashMap pendingCallbacks = new HashMap();
	private static final Object downloadLock = new Object();

	// 同一个url只开一个下载线程，其余回调排队等待
	private static boolean tryRegisterCallback(String url, ImageDownloadCallback callback) {
		// Only the first request for a URL creates its list and returns true, and later requests
		// just join that list. An empty URL returns false, so no download starts and the callback
		// is never called. A null callback still reserves the URL.
		boolean needNewDownloadThread = false;
		if (!TextUtils.isEmpty(url)) {
			synchronized (downloadLock) {
				ArrayList pendings = null;
				if (pendingCallbacks.containsKey(url)) {
					pendings = (ArrayList) pendingCallbacks.get(url);
				}

				if (pendings == null) {
					pendings = new ArrayList();
					pendingCallbacks.put(url, pendings);
					needNewDownloadThread = true;

				}
				if (callback != null) {
					pendings.add(callback);
				}
			}
		}

		return needNewDownloadThread;
	}

	private static void notifyCallbacks(String url, JSONObject jsonObject) {
		if (!TextUtils.isEmpty(url)) {
			synchronized (downloadLock) {
				if (pendingCallbacks.containsKey(url)) {
					ArrayList pendings = (ArrayList) pendingCallbacks.get(url);
					if (pendings != null && pendings.size() > 0) {
						for (ImageDownloadCallback callback : (ArrayList<ImageDownloadCallback>) pendings) {
							// Every waiter receives the same JSON object, which is null if
							// building the result failed.
							callback.onResult(jsonObject);
						}
					}
					// Removing the entry lets the next request for this URL start a new thread,
					// which then finds the cached file.
					pendingCallbacks.remove(url);
				}
			}
		}
	}
}
