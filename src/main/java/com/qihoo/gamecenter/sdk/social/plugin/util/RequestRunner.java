package com.qihoo.gamecenter.sdk.social.plugin.util;

import android.content.Context;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

/** Runs a blocking request: inline on a worker thread, on a worker thread (waited for) from the main one. */
public class RequestRunner {

	public interface Task {
		String doRequest();
	}

	public static String run(Context context, final Task task) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			return task.doRequest();
		}
		try {
			return Executors.newSingleThreadExecutor().submit(new Callable<String>() {
				public String call() {
					return task.doRequest();
				}
			}).get();
		} catch (Exception e) {
			LogUtil.error("Plugin.RequestRunner", "request failed", e);
			return null;
		}
	}
}
