package com.qihoo.gamecenter.sdk.suspend.utils;

import android.content.Context;

import com.qihoo.stat.QHStatDo;

import java.util.HashMap;
import java.util.Map;

/** Statistics of the floating menu's screens, with the host package. */
public class StatUtil {

	public static void onEvent(String event, String packageName, Context context) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("pkg", packageName);
		QHStatDo.event(context, event, params);
	}
}
