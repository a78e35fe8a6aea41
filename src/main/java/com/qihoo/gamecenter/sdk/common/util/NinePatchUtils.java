package com.qihoo.gamecenter.sdk.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a stretchable drawable from a downloaded, uncompiled ".9.png": its one-pixel border marks
 * the stretchable columns (top row) and rows (left column) in black.
 */
public final class NinePatchUtils {

	private NinePatchUtils() {
	}

	/** The drawable of the file, or null when it cannot be read. */
	public static Drawable createFromFile(Context context, String path) {
		Bitmap raw = BitmapFactory.decodeFile(path);
		if (raw == null) {
			return null;
		}
		if (raw.getWidth() < 3 || raw.getHeight() < 3) {
			return new BitmapDrawable(context.getResources(), raw);
		}
		List<Integer> xDivs = markers(raw, true);
		List<Integer> yDivs = markers(raw, false);
		Bitmap content = Bitmap.createBitmap(raw, 1, 1, raw.getWidth() - 2, raw.getHeight() - 2);
		if (xDivs.isEmpty() || yDivs.isEmpty()) {
			return new BitmapDrawable(context.getResources(), content);
		}
		return new NinePatchDrawable(context.getResources(), content, chunk(xDivs, yDivs), new Rect(), null);
	}

	/** Start and end (exclusive) of each black run of the top row or the left column. */
	private static List<Integer> markers(Bitmap bmp, boolean top) {
		List<Integer> divs = new ArrayList<Integer>();
		int len = (top ? bmp.getWidth() : bmp.getHeight()) - 2;
		boolean inRun = false;
		for (int i = 0; i < len; i++) {
			int px = top ? bmp.getPixel(i + 1, 0) : bmp.getPixel(0, i + 1);
			boolean black = Color.alpha(px) == 255 && (px & 0xFFFFFF) == 0;
			if (black != inRun) {
				divs.add(i);
				inRun = black;
			}
		}
		if (inRun) {
			divs.add(len);
		}
		return divs;
	}

	/** The nine-patch chunk (serialized Res_png_9patch) of the divisions. */
	private static byte[] chunk(List<Integer> xDivs, List<Integer> yDivs) {
		int colors = (xDivs.size() + 1) * (yDivs.size() + 1);
		ByteBuffer buf = ByteBuffer.allocate(32 + 4 * (xDivs.size() + yDivs.size() + colors))
				.order(ByteOrder.nativeOrder());
		buf.put((byte) 1).put((byte) xDivs.size()).put((byte) yDivs.size()).put((byte) colors);
		buf.putInt(0).putInt(0);
		buf.putInt(0).putInt(0).putInt(0).putInt(0);
		buf.putInt(0);
		for (int x : xDivs) {
			buf.putInt(x);
		}
		for (int y : yDivs) {
			buf.putInt(y);
		}
		for (int i = 0; i < colors; i++) {
			buf.putInt(1); // NO_COLOR: the region is drawn from the bitmap
		}
		return buf.array();
	}
}
