/*
 * Static helpers for share content. They check image paths by suffix, existence, byte size and
 * pixel count; ShareLayer.checkPicture calls these in that order. They also shrink bitmaps to a
 * byte budget, estimated at 4 bytes per pixel, and build share text from the app label.
 */
package com.qihoo.gamecenter.sdk.support.share3rd;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.support.utils.SupportLog;

import java.io.File;

public class ShareUtils {

	// 存储支持的后缀名
	private static final String[] imageSuffixes = new String[] { ".png", ".jpg", ".jpeg", ".gif" };

	/**
	 * Returns a scaled copy only when the estimate exceeds maxSize. It returns null when bmp is
	 * null, maxSize is zero or less, the estimate fits the budget, or scaling throws. The scale is
	 * sqrt(maxSize/size) on both axes, so the area shrinks by maxSize/size. For example, 2000x1000
	 * is an estimated 8,000,000 bytes; with a 2,000,000 budget the scale is 0.5, giving about
	 * 1000x500.
	 */
	public static Bitmap compressBitmap(Bitmap bmp, long maxSize) {

		Bitmap result = null;

		if (null != bmp && maxSize > 0) {
			try {
				long size = bmp.getWidth() * bmp.getHeight() * 4; // byte
				if (size <= 0) {
					return null;
				} else if (size > maxSize) {
					// 计算压缩比
					double scale = Math.sqrt(((double) maxSize) / size);
					// 设置变换矩阵
					Matrix matrix = new Matrix();
					matrix.postScale((float) scale, (float) scale);
					// 创建图片
					result = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
				}
			} catch (Throwable e) {
				SupportLog.error("ShareUtils", "compress bmp error!", e);
				e.printStackTrace();
			}
		}

		return result;
	}

	/**
	 * 根据图片的长宽进行压缩
	 */
	public static Bitmap decodeSampledBitmap(String path, long maxSize) {

		Bitmap bmp = null;

		if (!TextUtils.isEmpty(path)) {
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// 计算inSampleSize
				options.inJustDecodeBounds = true;
				
				BitmapFactory.decodeFile(path, options);
				long size = options.outWidth * options.outHeight * 4;
				if (size > maxSize) {
					
					double ratio = (double)options.outWidth / (double)options.outHeight;
					int newHeight = (int) Math.sqrt(maxSize / ratio / 4);
					if (newHeight> 0) {
						options.inSampleSize = (int) Math.ceil((double) options.outHeight / newHeight);
						if (options.inSampleSize < 1) {
							options.inSampleSize = 1;
						}
					} else {
						// A budget so small that the target height truncates to 0 gives up and
						// returns null.
						return bmp;
					}
					
					// 读入
					options.inJustDecodeBounds = false;
					bmp = BitmapFactory.decodeFile(path, options);
				} else {
					options.inJustDecodeBounds = false;
					bmp = BitmapFactory.decodeFile(path, options);
				}
			} catch (Throwable e) {
				SupportLog.error("ShareUtils", "load bmp error!", e);
				e.printStackTrace();
			}
		}

		return bmp;
	}

	/**
	 * Appends a fixed phrase to the app name, in its wrapped form (justPlain false).
	 */
	public static String getShareText(Context context) {
		return getShareAppName(context, false) + "\u8d85\u597d\u73a9\uff0c\u5b8c\u5168\u505c\u4e0d\u4e0b\u6765\u7684\u8282\u594f\uff0c\u6765\u8ddf\u6211PK\u5427~";
	}
	/**
	 * @param justPlain
	 *            true-仅返回纯文本，不加书名号
	 */
	public static String getShareAppName(Context context, boolean justPlain) {
		String name = null;
		try {
			PackageManager pm = context.getApplicationContext().getPackageManager();
			name = (String) pm.getApplicationLabel(context.getApplicationInfo());
			if (!TextUtils.isEmpty(name)) {
				if (!justPlain) {
					name = "\u300a" + name + "\u300b";
				}
			} else {
				name = "\u8fd9\u6e38\u620f";
			}
		} catch (Throwable e) {
			SupportLog.error("ShareUtils", "getShareAppName error!", e);
			e.printStackTrace();
			name = "\u8fd9\u6e38\u620f";
		}
		SupportLog.info("ShareUtils", "get app name : ", name);
		return name;
	}
	
	/**
	 * Checks only the name and that the file exists; byte size and pixel count are checked
	 * separately by isSharePicValid.
	 */
	public static boolean isSharePathValid(String path) {
		if (TextUtils.isEmpty(path)) {
			return false;
		}
		if (!hasImageSuffix(path)) {
			return false;
		}
		return fileExists(path);
	}

	public static String getPlainAppName(Context context) {
		return getShareAppName(context, true);
	}

	public static boolean fileExists(String filePath) {
		File file = new File(filePath);
		return file.exists() && !file.isDirectory();
	}

	/**
	 * The suffix starts at the last dot and is compared ignoring case, so "A.PNG" passes. A dot at
	 * index 0 (".png") fails, as does "/dir.v/file", whose suffix is ".v/file". A null path throws
	 * inside the try and yields false.
	 */
	public static boolean hasImageSuffix(String filePath) {
		boolean result = false;

		try {
			int index = filePath.lastIndexOf(".");
			if (index > 0) {
				String suffix = filePath.substring(index);
				for (String item : imageSuffixes) {
					if (item.equalsIgnoreCase(suffix)) {
						result = true;
						break;
					}
				}
			}
		} catch (Throwable e) {
			SupportLog.error("ShareUtils", "checkSharePicName error", e);
			e.printStackTrace();
		}

		return result;
	}
	
	public static boolean isSharePicValid(String path) {
		if (!isFileSizeValid(path)) {
			return false;
		}
		if (!isResolutionValid(path)) {
			return false;
		}
		return true;
	}

	/**
	 * The limit is 5,242,880 bytes, inclusive. File.length() returns 0 for a missing file, which
	 * is why ShareLayer checks existence first.
	 */
	public static boolean isFileSizeValid(String filePath) {
		boolean result = false;

		if (!TextUtils.isEmpty(filePath)) {
			File file = new File(filePath);
			long size = file.length();
			if (size <= 1024 * 1024 * 5) {
				result = true;
			}
		}

		return result;
	}

	public static boolean isResolutionValid(String picPath) {

		boolean result = false;

		if (!TextUtils.isEmpty(picPath)) {
			try {
				// 获取图片的长宽
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(picPath, options);
				int height = options.outHeight;
				int width = options.outWidth;
				// Limits the pixel count to 921,600, not each side, so 720x1280 and 2000x400 both
				// pass.
				if (width * height <= 1280 * 720) {
					result = true;
				}
			} catch (Throwable e) {
				SupportLog.error("ShareUtils", "checkPicResolution error!", e);
				e.printStackTrace();
			}
		}

		return result;
	}

}
