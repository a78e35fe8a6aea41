package com.qihoo.gamecenter.sdk.social.plugin.util;

import android.content.Context;
import android.icu.text.Transliterator;

/** Pinyin of Chinese text through the platform's ICU transliterator ("张" gives "zhang"). */
public class PinyinUtil {
	private static Transliterator transliterator;

	public static synchronized String toPinyin(Context context, String text) {
		if (transliterator == null) {
			transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
		}
		return transliterator.transliterate(text);
	}
}
