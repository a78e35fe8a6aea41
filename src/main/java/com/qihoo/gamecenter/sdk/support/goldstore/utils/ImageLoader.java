package com.qihoo.gamecenter.sdk.support.goldstore.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import com.qihoo.gamecenter.sdk.support.utils.ImageDownloadHelper;

import org.json.JSONObject;

/**
 * Shows a remote icon in an ImageView once ImageDownloadHelper has it on disk; until then the view
 * keeps what it shows.
 */
public class ImageLoader {

	public static void load(Context ctx, String url, final ImageView view) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		ImageDownloadHelper.downloadImage(ctx, false, url, new ImageDownloadHelper.ImageDownloadCallback() {
			@Override
			public void onResult(JSONObject jo) {
				String path = ImageDownloadHelper.getDownloadImagePath(jo);
				Bitmap bitmap = TextUtils.isEmpty(path) ? null : BitmapFactory.decodeFile(path);
				if (bitmap != null) {
					view.setImageBitmap(bitmap);
				}
			}
		});
	}
}
