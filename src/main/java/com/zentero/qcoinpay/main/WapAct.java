/*
 * Hosts a web page inside the payment flow. The static getIntent packs a title, a URL and an
 * optional JavaScript class name and object name into an intent. onCreate reads these, along with
 * the wap_pass_param and if_set_password flags and the process model. It then loads the URL either
 * with the model and this listener passed to the page, or plainly. handleSetSucc shows a
 * bind-success toast and, 3000 ms later, broadcasts the bind result and finishes the process.
 * Leaving when the web view cannot go back records code 1400. handleExit then sends a set-password
 * error or a bind failure, depending on mIfSetPassword.
 */
package com.zentero.qcoinpay.main;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Window;

import com.zentero.framework.Log2;
import com.zentero.framework.util.NoProGuard;
import com.zentero.qcoinpay.ActView;
import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.listener.WapPayListener;
import com.zentero.qcoinpay.resource.ResourceLoader;
import com.zentero.qcoinpay.common.ResourceStrings;
import com.zentero.qcoinpay.json.models.ErrorModel;
import com.zentero.qcoinpay.json.models.SetMPProcessModel;
import com.zentero.qcoinpay.payview.page.WapPage;
import com.zentero.qcoinpay.payview.customview.ToastDialog;
import com.zentero.qcoinpay.utils.ErrorBroadcaster;

public class WapAct implements ActView, WapPayListener {
	private static final String TAG = "WapPayPage";
	private static final String KEY_TITLE = "title";
	private static final String KEY_URL = "url";
	private static final String KEY_JS_OBJ = "jsobj";
	private static final String KEY_JS_OBJ_NAME = "jsobj_name";
	private WapPage wapPage;
	private QcoinActivity mContainer;
	/**
	 * Read from "if_set_password" and defaults to false; it selects which error broadcast
	 * handleExit sends.
	 */
	private boolean mIfSetPassword;

	private boolean mPassParam; // 是否需要初始化参数
	private SetMPProcessModel mModel;
	private ErrorModel mErrorModel;
	private ToastDialog toastDialog;
	private Handler handler = new Handler();
	private Runnable dismissRunable = new Runnable() {

		@Override
		public void run() {
			// Bind success carries only the caller key, with no reset flag.
			ErrorBroadcaster.broadcastBindResult(mContainer, mModel.getCallerKey());
			QcoinActivity.finishProcess(mModel.getProcessStart(), mModel.getProcessEnd());
			handler.removeCallbacks(this);
		}
	};

	public WapAct(QcoinActivity container) {
		mContainer = container;
		mErrorModel = new ErrorModel();
	}

	/**
	 * Writes into the intent it is given and returns that same object. A null jsClass stores a
	 * null class name; otherwise only getName() is stored, e.g. a class Foo in package a.b gives
	 * "a.b.Foo".
	 */
	public static Intent getIntent(Intent intent, String title,
			String url, Class<?> jsClass,
			String jsObjName) {
		intent.putExtra(KEY_TITLE, title);
		intent.putExtra(KEY_URL, url);
		intent.putExtra(KEY_JS_OBJ, jsClass == null ? null : jsClass.getName());
		intent.putExtra(KEY_JS_OBJ_NAME, jsObjName);
		return intent;
	}

	@Override
	public void goBack() {
		// If the web view can step back, the page stays open; otherwise the error model is filled
		// before handleExit, which reads it.
		if (wapPage.goBackInWeb()) {
			Log2.d(TAG, "goBack succ");
		} else {
			Log2.d(TAG, "can't goBack");
			mErrorModel.errorType = BlankAct.ErrorCategory.PC;
			mErrorModel.pcErrorCode = Integer.toString(1400);
			mErrorModel.errorMsg = ResourceStrings
					.getString(ResourceStrings.StringKey.user_exit);
			handleExit();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mContainer.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Intent intent = mContainer.getIntent();
		// The extras must be present; getExtras returns null when there are none, and the reads
		// below would then fail.
		Bundle bundle = intent.getExtras();
		String title = bundle.getString(KEY_TITLE);
		String url = bundle.getString(KEY_URL);
		Log2.i(TAG, "The URL is " + url);
		mPassParam = bundle.getBoolean("wap_pass_param", false);
		mIfSetPassword = bundle.getBoolean("if_set_password", false);
		mModel = bundle.getParcelable("set_mp_process_model");
		wapPage = new WapPage(mContainer, this);
		wapPage.setTitle(title);
		mContainer.setContentView(wapPage.getRootView());
		// Shown before loading starts; on back, onKeyDown hides it instead of navigating.
		wapPage.showLoading();
		// Only the param path passes mModel and this listener to the page.
		if (mPassParam) {
			wapPage.loadUrlWithParams(url, bundle.getString(KEY_JS_OBJ),
					bundle.getString(KEY_JS_OBJ_NAME), mModel, this);
		} else {
			wapPage.loadUrl(url, bundle.getString(KEY_JS_OBJ),
					bundle.getString(KEY_JS_OBJ_NAME));
		}
	}

	@Override
	public void onResume() {
		// A success report (and its toast) that a pause stopped starts again.
		if (toastDialog != null) {
			toastDialog.show();
			// toastDialog is set only in handleSetSucc and never reset, so after a success every
			// resume shows the dialog again and restarts the full 3000 ms wait.
			handler.postDelayed(dismissRunable, 3000L);
		}
	}

	@Override
	public void onPause() {
		// Pausing cancels a pending success report and closes the toast; onResume starts both again.
		handler.removeCallbacks(dismissRunable);
		if (toastDialog != null) {
			toastDialog.dismiss();
		}
	}

	@Override
	public void onDestroy() {
		// Drops a pending report so that no broadcast runs after destruction.
		handler.removeCallbacks(dismissRunable);
		if (toastDialog != null) {
			toastDialog.dismiss();
		}
	}

	@Override
	public void onFinish() {
		if ((wapPage != null) && (wapPage.isLoadingShown())) {
			wapPage.hideLoading();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumedEvent = false;
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			consumedEvent = true;
			// A back press while loading only hides the loading view; it does not stop the page
			// load or leave.
			if (wapPage.isLoadingShown()) {
				wapPage.hideLoading();
			} else {
				goBack();
			}
		}
		return consumedEvent;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	}

	private void handleExit() {
		if (mIfSetPassword) { // 设置了手机密码
			ErrorBroadcaster.broadcastSetPwdError(mContainer, mErrorModel, mModel.isReset(),
					mModel.getCallerKey());
		} else {
			// Without a password flow, the same error model is broadcast as a bind failure.
			ErrorBroadcaster.broadcastErrorCode(mContainer, mErrorModel, ErrorBroadcaster.BIND_FAIL,
					mModel.getCallerKey());
		}
		// Runs after either broadcast.
		QcoinActivity.finishProcess(mModel.getProcessStart(), mModel.getProcessEnd());
	}

	/**
	 * wap页js回调类
	 */
	public static abstract class JavaScriptCallback implements NoProGuard {
		private Activity mActivity;
		private Handler mHandler;
		protected Object mParam;

		public JavaScriptCallback(Activity activity) {
			mActivity = activity;
			mHandler = new Handler();
		}

		public JavaScriptCallback(Activity activity, Object param) {
			mActivity = activity;
			mHandler = new Handler();
			this.mParam = param;
		}

		protected Activity getActivity() {
			return mActivity;
		}

		protected Handler getHandler() {
			return mHandler;
		}
	}

	/**
	 * 处理绑定手机成功
	 */
	public void handleSetSucc() {
		Drawable icon = ResourceLoader.getInstance(mContainer).getDrawable(
				1073741836);
		// Built for 10000 ms, while the report is posted for 3000 ms, so onDestroy and onPause
		// dismiss the dialog if it is still up.
		toastDialog = new ToastDialog.Builder(mContainer)
				.setMessage(ResourceStrings
						.getString(ResourceStrings.StringKey.bind_mobile_success))
				.setIcon(icon).setDuration(10000L).create();
		toastDialog.show();
		handler.postDelayed(dismissRunable, 3000L);
	}
}
