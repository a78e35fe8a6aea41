/*
 * Periodically fetches award notices for the user and shows up to three of them as toasts. The
 * single shared instance is set up by init, which stores the context and creates a Handler on the
 * calling thread. startPolling fetches the server's interval bounds on a separate thread and
 * starts a polling thread that sleeps a random interval, requests messages and posts toasts to the
 * handler. stopPolling clears the running flag and interrupts the sleep, so the thread releases
 * the context and exits.
 */
package com.qihoo.gamecenter.sdk.support.goldstore.earngold;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.common.utils.PreferenceUtils;
import com.qihoo.gamecenter.sdk.common.utils.ToastUtil;
import com.qihoo.gamecenter.sdk.login.plugin.http.HttpClient;
import com.qihoo.gamecenter.sdk.support.utils.SupportLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserCenterPollingTask {

	/**
	 * Volatile so the polling thread sees a replacement made by a later startPolling and can tell
	 * it is no longer the current thread.
	 */
	private volatile Thread pollingThread;
	private Handler handler;
	/**
	 * Checked after each sleep, after each toast, and again on the handler just before a toast is
	 * shown.
	 */
	private boolean running = false;
	private Context context;
	private Random random;
	private static UserCenterPollingTask instance = new UserCenterPollingTask();
	private static final String TAG = "GoldStoreUserCenterPollingTask";
	private static final String CONFIG_FILE_NAME = "polling_cfg";
	/**
	 * 用于存储上次最大轮询时间间隔，单位秒；
	 */
	private static final String KEY_MAX_POLL_INTERVAL = "polling_max_interval";
	/**
	 * 用于存储上次最小轮询时间间隔，单位秒；
	 */
	private static final String KEY_MIN_POLL_INTERVAL = "polling_min_interval";
	/**
	 * 默认的最大轮询时间间隔单位，即服务端没有返回而进行轮询时间间隔，单位秒；
	 */
	private static final long DEFAULT_MAX_POLL_INTERVAL = 30 * 60;// 30 mins
	/**
	 * 默认的最小轮询时间间隔单位，即服务端没有返回而进行轮询时间间隔，单位秒；
	 */
	private static final long DEFAULT_MIN_POLL_INTERVAL = 20 * 60;// 20 mins
	/**
	 * 获取轮询间隔时间配置URL；
	 */
	private static final String POLLING_INTERVAL_CONFIG_URL = "http://profile.example/task/notifytime?app=sdk";
	/**
	 * 轮询消息URL；
	 */
	private static final String POLLING_MSG_URL = "http://profile.example/task/awardnotify?app=sdk";

	private UserCenterPollingTask() {

	}

	public static UserCenterPollingTask getInstance() {
		return instance;
	}

	public void init(Context context) {
		this.context = context;
		this.handler = new Handler();
	}

	/**
	 * init must have run first; without a context, nothing starts.
	 */
	public void startPolling() {
		SupportLog.info(TAG, "startPolling Entry!");

		if (context == null) {
			return;
		}

		running = true;

		updatePollingTimeConfig();
		doPolling();
	}

	public void stopPolling() {
		SupportLog.info(TAG, "stopPollingAndDestroy Entry!");

		running = false;
		if (pollingThread != null && pollingThread.isAlive()
				&& !pollingThread.isInterrupted()) {
			try {
				// Interrupting wakes the thread from its sleep early, so it sees running is false
				// without waiting out the interval.
				pollingThread.interrupt();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	private void doPolling() {
		SupportLog.info(TAG, "doPolling Entry!");

		pollingThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// the first poll waits only two to three minutes
				long maxInterval = 180L;
				long minInterval = 120L;
				while (true) {

					// The interval is in seconds and is converted to milliseconds just below for
					// sleep.
					long wait = nextInterval(maxInterval, minInterval);
					SupportLog.info(TAG, "sleep: ", wait);
					wait *= 1000L;
					try {
						// An interrupt or other failure during the sleep is swallowed, and the
						// loop goes on to the checks below.
						Thread.sleep(wait);
					} catch (Throwable e) {
					}

					if (pollingThread != Thread.currentThread()) {
						return; // a later startPolling has its own thread
					}
					if (!running) {
						SupportLog.info(TAG, "polling return!");
						release();
						return;
					}

					// Bounds are reread on each pass, so values saved by the config request apply
					// from the next wait. Until then, the defaults of 30 and 20 minutes are used.
					maxInterval = getMaxInterval(context);
					minInterval = getMinInterval(context);

					try {
						String result = HttpClient.get(context,
								POLLING_MSG_URL);
						SupportLog.info(TAG, "polling res: ", result);
						if (!TextUtils.isEmpty(result)) {
							JSONObject js = new JSONObject(result);
							int errno = js.optInt("errno", -1);
							if (errno == 0) {
								JSONArray data = js.getJSONArray("data");
								int n = data.length();
								List<String> toastTxts = new ArrayList<String>();
								for (int i = 0; i < n; i++) {
									String txt = data.getString(i);
									if (!TextUtils.isEmpty(txt)) {
										toastTxts.add(txt);
									}
									// Collection stops once three non-empty texts are gathered.
									// Empty entries are skipped and do not count.
									if(toastTxts.size() >= 3){
										break;
									}
								}
								SupportLog.info(TAG, "toast txt size: ",
										toastTxts.size());
								for(String msg : toastTxts){
									showToast(msg);
									if (!running) {
										SupportLog.info(TAG,
												"polling return!");
										release();
										return;
									}
								}
							}
						}
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
			}
		});

		pollingThread.start();
	}

	private void showToast(final String msg) {
		SupportLog.info(TAG, "toast msg: ", msg);
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Rechecked on the handler thread, so toasts queued just before stopPolling are
				// dropped.
				if(!running){
					SupportLog.info(TAG, "run flg false return in toast");
					return;
				}
				ToastUtil.show(context, msg);
			}
		});
	}

	private void release() {
		SupportLog.info(TAG, "release Entry!");
		// Runs on the polling thread after it sees running is false. Because context is now null,
		// init must be called again before polling can restart.
		context = null;
		pollingThread = null;
	}

	private long nextInterval(long max, long min) {
		initRandom();

		// Example: max 1800 and min 1200 give a range of 600, so the wait is 1200 to 1799 seconds.
		// Reversed bounds give the same result. Equal bounds give a range of 1, so the wait is
		// always the bound itself.
		long range = Math.max(1, Math.abs(max - min));
		long interval = random.nextLong();
		interval = Math.abs(interval) % range;
		interval += Math.min(max, min);
		return interval;
	}

	private void initRandom() {
		if (random == null) {
			int id = 0;
			try {
				// The seed mixes the current time, this object's identity hash and up to the last
				// six characters of the device id read as an integer. A null or non-numeric id
				// leaves that part at 0.
				String deviceId = DisplayUtils.getDeviceId(context);
				int len = deviceId.length();
				int tailLen = 6;
				len = Math.min(len, tailLen);
				id = Integer.parseInt(deviceId.substring(
						deviceId.length() - len, deviceId.length()));
			} catch (Exception e) {
			}
			random = new Random(System.currentTimeMillis()
					+ System.identityHashCode(this) + id);
		}
	}

	private void updatePollingTimeConfig() {
		SupportLog.info(TAG, "updatePollingTimeConfig Entry!");

		if (context == null) {
			return;
		}

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String result = HttpClient.get(context,
							POLLING_INTERVAL_CONFIG_URL);
					SupportLog.info(TAG, "cfg res: ", result);
					if (!TextUtils.isEmpty(result)) {
						JSONObject js = new JSONObject(result);
						int errno = js.optInt("errno", -1);
						if (errno == 0) {
							JSONObject data = js.getJSONObject("data");
							// Missing max or min fields fall back to the defaults, which are then
							// saved as if the server had sent them.
							long max = data.optLong("max",
									DEFAULT_MAX_POLL_INTERVAL);
							long min = data.optLong("min",
									DEFAULT_MIN_POLL_INTERVAL);
							saveMaxInterval(context, max);
							saveMinInterval(context, min);
						}
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	private long getMaxInterval(Context context) {
		return PreferenceUtils.getLong(context,
				KEY_MAX_POLL_INTERVAL,
				DEFAULT_MAX_POLL_INTERVAL, CONFIG_FILE_NAME);
	}

	private void saveMaxInterval(Context context, long maxInterval) {
		PreferenceUtils.putLong(context,
				KEY_MAX_POLL_INTERVAL, maxInterval, CONFIG_FILE_NAME);
	}

	private long getMinInterval(Context context) {
		return PreferenceUtils.getLong(context,
				KEY_MIN_POLL_INTERVAL,
				DEFAULT_MIN_POLL_INTERVAL, CONFIG_FILE_NAME);
	}

	private void saveMinInterval(Context context, long interval) {
		PreferenceUtils.putLong(context,
				KEY_MIN_POLL_INTERVAL, interval, CONFIG_FILE_NAME);
	}
}
