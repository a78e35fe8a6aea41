package com.zentero.qcoinpay.resource;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.InputStream;

/** The Q-coin screens' pictures by packed id: assets/drawable/<id as 8 hex digits>.png. */
public class ResourceLoader {

	private static ResourceLoader sInstance;
	private final Context mContext;

	private ResourceLoader(Context context) {
		mContext = context.getApplicationContext();
	}

	public static synchronized ResourceLoader getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new ResourceLoader(context);
		}
		return sInstance;
	}

	/** The picture of the id, or null when there is none. */
	public Drawable getDrawable(int id) {
		try {
			InputStream in = mContext.getAssets().open(String.format("drawable/%08x.png", id));
			try {
				return Drawable.createFromStream(in, null);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
	}
}
