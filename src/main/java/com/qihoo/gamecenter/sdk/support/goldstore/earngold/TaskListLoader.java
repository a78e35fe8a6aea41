/*
 * Fetches the earn-gold task list from the user-center API. It builds a signed URL from the app
 * id, a nonce, the access token and the SDK version, and decrypts the response with the DES key.
 * It then parses the daily and game task arrays into EarnTask lists inside a TaskListResult. Only
 * successful results are cached, in a static field that later non-forced calls return without a
 * request. loadTasksAsync runs the blocking request on a new thread and posts the result back to
 * the calling thread.
 */
package com.qihoo.gamecenter.sdk.support.goldstore.earngold;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.login.plugin.http.HttpClient;
import com.qihoo.gamecenter.sdk.login.plugin.util.AccessTokenStore;
import com.qihoo.gamecenter.sdk.login.plugin.util.NetworkChecker;
import com.qihoo.gamecenter.sdk.support.utils.SupportLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TaskListLoader {

	/**
	 * Set only when the server answers errno 0. Failed or login-required results are not cached,
	 * so the next call requests again.
	 */
	private static TaskListResult cachedResult = null;

	// 强制刷新，反之取缓存的task列表
	public static TaskListResult getTasks(Context ctx, boolean forceRefresh) {
		return requestTasks(ctx, forceRefresh);
	}
	
	public static void loadTasksAsync(final Context ctx, final boolean forceRefresh, final TaskCallback callback) {
		// Created on the calling thread, so the callback runs on that thread's Looper; the calling
		// thread needs a Looper.
		final Handler handler = new Handler();
		Thread loader = new Thread(new Runnable() {
			@Override
			public void run() {
				final TaskListResult result = getTasks(ctx, forceRefresh);
				// With a null callback the request still runs and can refresh the cache, but
				// nothing is posted.
				if (callback != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							callback.onTasksLoaded(result);
						}
					});
				}
			}
		});
		loader.start();
	}

	/**
	 * Fills result in place. Missing string fields become empty strings. A missing process object
	 * leaves accomplished false and current and total at -1. Any exception stops the loop but
	 * keeps the tasks already added.
	 */
	private static void parseTaskArray(JSONArray array, ArrayList<EarnTask> result) {
		try {
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				EarnTask t = new EarnTask();

				t.id = o.optString("id", "");
				t.type = o.optString("type", "");
				t.title = o.optString("title", "");
				t.icon = o.optString("icon", "");
				t.award = o.optString("award", "");
				t.condition = o.optString("cond", "");

				// 完成条目
				JSONArray details = o.optJSONArray("detail");
				if (details != null) {
					for (int j = 0; j < details.length(); j++) {
						String s = details.getString(j);
						t.details.add(s);
					}
				}

				// item进度
				JSONObject process = o.optJSONObject("process");
				if (process != null) {
					t.accomplished = (process.optInt("accomplished", 0) == 1);
					t.current = process.optInt("current", -1);
					t.total = process.optInt("total", -1);
				}

				if (t.isValid()) {
					result.add(t);
				}
			}
		} catch (Throwable e) {
			SupportLog.error("GoldEarnTasks", "parse tasks info result error!", e.getLocalizedMessage());
		}
	}
	
	private final static String[] ICON_URLS = new String[]{
			"http://p17.img.example/t01a3f63ee5f98fc072.png",
			"http://p15.img.example/d/_open/logo48/104126128_48.png",
			"http://p19.img.example/d/_open/logo48/24_2.png",
			"http://p17.img.example/d/_open/logo48/103395554_48.png",
			"http://p8.img.example/d/_open/xinremen/tubiao/bfvideo120913.png",
			"http://p15.img.example/d/_open/logo48/102888_48_1.png",
	};

	/**
	 * Returns the cache when forceRefresh is false and a cached result exists. Otherwise it blocks
	 * the caller for a network request and builds a new result.
	 */
	public static TaskListResult requestTasks(Context ctx, boolean forceRefresh) {

		TaskListResult result;

		if (!forceRefresh && cachedResult != null) {
			result = cachedResult;
		} else {
			result = new TaskListResult();
			
			List<NetworkChecker.SignedParam> bparams = new ArrayList<NetworkChecker.SignedParam>();
			String appid = DisplayUtils.getAppId(ctx);
			String nonce = NetworkChecker.createNonce();
			bparams.add(new NetworkChecker.SignedParam("appid", appid));
			bparams.add(new NetworkChecker.SignedParam("nonce", nonce));
			
			List<NetworkChecker.SignedParam> commParams = new ArrayList<NetworkChecker.SignedParam>();
			String accessToken = AccessTokenStore.getAccessToken();
			commParams.add(new NetworkChecker.SignedParam("access_token", accessToken));
			String sdkver = NetworkChecker.getSdkVersion();
			commParams.add(new NetworkChecker.SignedParam("sdkver", sdkver));
			
			String desKey = NetworkChecker.getDesKey();
			
			String url = NetworkChecker.buildUrl("http://api.gamebox.example/10/ucenter/task?", bparams, commParams, commParams, desKey);
			SupportLog.info("GoldEarnTasks", "url = ", url);
			SupportLog.info("GoldEarnTasks", "appid=", appid);
			SupportLog.info("GoldEarnTasks", "nonce=", nonce);
			SupportLog.info("GoldEarnTasks", "access_token=", "***");
			SupportLog.info("GoldEarnTasks", "DesKey=", "***");
			String tasksRes = HttpClient.request(ctx, url, desKey);
			SupportLog.info("GoldEarnTasks", "server ret = ", tasksRes);
			// An empty response leaves both success and needLogin false.
			if (TextUtils.isEmpty(tasksRes)) {
				result.success = false;
			} else {
				String realRes = NetworkChecker.decrypt(tasksRes, desKey);
				SupportLog.info("GoldEarnTasks", "parsed res = ", realRes);
				// Invalid JSON or a missing data object is caught below and leaves success false.
				try {
					JSONObject errnoObj = new JSONObject(realRes);
					// A missing errno reads as -1, and any non-zero errno other than 4001 leaves
					// the result plain failed. 4001 sets needLogin instead.
					int errNo = errnoObj.optInt("errno", -1);
					if (errNo == 0) {
						JSONObject dataObj = errnoObj.getJSONObject("data");
						result.success = true;

						// A missing array leaves that list null rather than empty;
						// handleTaskResult checks for null.
						JSONArray dailyTasksArray = dataObj.optJSONArray("dailytask");
						if (dailyTasksArray != null) {
							result.dailyTasks = new ArrayList<EarnTask>();
							parseTaskArray(dailyTasksArray, result.dailyTasks);
						}

						JSONArray gameTasksArray = dataObj.optJSONArray("gametask");
						if (gameTasksArray != null) {
							result.gameTasks = new ArrayList<EarnTask>();
							parseTaskArray(gameTasksArray, result.gameTasks);
						}
						
						result.award = dataObj.optString("award", "");
						
						// The cache is written last, only after both arrays and the award have
						// been read.
						cachedResult = result;
					} else if (4001 == errNo) {
						result.needLogin = true;
					}

					
				} catch (Throwable e) {
					SupportLog.error("GoldEarnTasks", "parse tasks result error!", e.getLocalizedMessage());
				}
			}
		
		}

		return result;
	}

	public interface TaskCallback {

		void onTasksLoaded(TaskListResult result);
	}

	/**
	 * Only requestTasks sets these fields; callers read them through the getters.
	 */
	public static class TaskListResult {
		private boolean success = false;
		private boolean needLogin = false;
		private String award = null;
		private ArrayList<EarnTask> dailyTasks = null;
		private ArrayList<EarnTask> gameTasks = null;

		public boolean isSuccess() {
			return success;
		}

		public boolean isNeedLogin() {
			return needLogin;
		}
		
		public ArrayList<EarnTask> getDailyTasks() {
			return dailyTasks;
		}

		public ArrayList<EarnTask> getGameTasks() {
			return gameTasks;
		}
		
		public String getAward() {
			return award;
		}
	}
}
