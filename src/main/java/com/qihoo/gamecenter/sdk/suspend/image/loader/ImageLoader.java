package com.qihoo.gamecenter.sdk.suspend.image.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** Downloads an image on a worker thread into an ImageView, unless the view has since been given another URL. */
public class ImageLoader {
	private static ImageLoader instance;
	private final Map<String, Bitmap> cache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	private final Handler handler = new Handler(Looper.getMainLooper());

	public static synchronized ImageLoader getInstance(Context context) {
		if (instance == null) {
			instance = new ImageLoader();
		}
		return instance;
	}

	/** With keepOld false the view is cleared until the image arrives. */
	public void loadImage(final String url, final ImageView view, boolean keepOld) {
		view.setTag(url);
		Bitmap cached = TextUtils.isEmpty(url) ? null : cache.get(url);
		if (cached != null || TextUtils.isEmpty(url)) {
			view.setImageBitmap(cached);
			return;
		}
		if (!keepOld) {
			view.setImageDrawable(null);
		}
		new Thread(new Runnable() {
			public void run() {
				try {
					InputStream in = new URL(url).openStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					if (bitmap == null) {
						return;
					}
					cache.put(url, bitmap);
					handler.post(new Runnable() {
						public void run() {
							if (url.equals(view.getTag())) {
								view.setImageBitmap(bitmap);
							}
						}
					});
				} catch (Exception e) {
					// the view stays without an icon
				}
			}
		}).start();
	}
}
