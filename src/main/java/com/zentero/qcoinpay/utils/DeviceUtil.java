package com.zentero.qcoinpay.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceUtil {

	public static void hideSoftInput(Activity activity) {
		View focus = activity.getCurrentFocus();
		if (focus != null) {
			((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	/** Finds the verification code in the text of an SMS. */
	public static class SmsCodeParser {

		/** The first run of exactly len digits (4 to 8 when len is unknown, i.e. not positive), or null. */
		public static String parse(Context context, String body, int len) {
			if (body == null) {
				return null;
			}
			String digits = len > 0 ? "{" + len + "}" : "{4,8}";
			Matcher m = Pattern.compile("(?<!\\d)\\d" + digits + "(?!\\d)").matcher(body);
			return m.find() ? m.group() : null;
		}
	}
}
