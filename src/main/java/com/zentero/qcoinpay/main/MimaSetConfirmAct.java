/*
 * Drives the confirmation step of setting a mobile password. onCreate builds the page and reads
 * the first-entered password, an optional verification token and the process model from the
 * launching intent. clickSetMobilePwd then posts both entries to the server. On success a toast is
 * shown, and 3000 ms later dismissRunable broadcasts the result and finishes the process range. On
 * a failure or network error the details go into mErrorModel and the page shows a hint or a toast.
 * handleExit broadcasts whatever mErrorModel holds at that moment, which is the empty model from
 * the constructor if nothing was recorded.
 */
package com.zentero.qcoinpay.main;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;

import com.zentero.framework.Log2;
import com.zentero.framework.net.LoadingHelper;
import com.zentero.framework.net.RequestParams;
import com.zentero.qcoinpay.ActView;
import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.QcoinBaseHttpRequest;
import com.zentero.qcoinpay.QcoinBaseResponseHandler;
import com.zentero.qcoinpay.listener.MimaSetPwdListener;
import com.zentero.qcoinpay.resource.ResourceLoader;
import com.zentero.qcoinpay.common.ResourceStrings;
import com.zentero.qcoinpay.json.models.ErrorModel;
import com.zentero.qcoinpay.json.models.SetMPProcessModel;
import com.zentero.qcoinpay.payview.page.MimaSetPage;
import com.zentero.qcoinpay.payview.customview.ToastDialog;
import com.zentero.qcoinpay.utils.ErrorBroadcaster;
import com.zentero.qcoinpay.utils.ToastUtil;

import org.json.JSONObject;

public class MimaSetConfirmAct implements ActView, MimaSetPwdListener {
	private static final String TAG = "MimaSetConfirmAct";
	/**
	 * Created in onCreate; most methods use it without a null check, so they assume onCreate has
	 * already run.
	 */
	private MimaSetPage mMainPage;
	private QcoinActivity mContainer;
	/**
	 * The password entered on the previous step, read from the "mobile_pwd" extra and sent as
	 * "phonepwd".
	 */
	private String mMobilePwd;
	/**
	 * Optional; it is sent as "token" only when non-empty.
	 */
	private String mVerifyCodeToken;
	/**
	 * Read from the "set_mp_process_model" extra; supplies the reset flag, the caller key and the
	 * process range used by both exit paths.
	 */
	private SetMPProcessModel mModel;
	/**
	 * Filled by the failure callbacks and by a cancel through the back key; only handleExit reads
	 * it.
	 */
	private ErrorModel mErrorModel;

	private ToastDialog toastDialog;
	/**
	 * Bound to the looper of the thread that constructs this object; dismissRunable is posted and
	 * removed through this one instance, so removeCallbacks can find it.
	 */
	private Handler handler = new Handler();

	private Runnable dismissRunable = new Runnable() {
		@Override
		public void run() {
			// Success report: the result broadcast goes out before finishProcess closes the flow's
			// activities.
			ErrorBroadcaster.broadcastSetPwdResult(mContainer, mModel.isReset(), mModel.getCallerKey());
			QcoinActivity.finishProcess(mModel.getProcessStart(), mModel.getProcessEnd());
			handler.removeCallbacks(this);
		}
	};

	public MimaSetConfirmAct(QcoinActivity container) {
		this.mContainer = container;
		mErrorModel = new ErrorModel();
	}

	/**
	 * Uses a fresh Handler, not the field, so the removeCallbacks calls in onDestroy and onFinish
	 * do not cancel this post.
	 */
	private void autoShowKeyBoard(int delayMills) {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mMainPage.showKeyBoard();
			};
		}, delayMills);
	}

	private void autoScrollToTop(int delayMills) {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mMainPage.scrollToTop();
			};
		}, delayMills);
	}

	/**
	 * 处理设置手机密码成功
	 */
	private void handleSetSucc() {
		// The icon is loaded by numeric id through ResourceLoader and is shared with the
		// bind-success toast.
		Drawable icon = ResourceLoader.getInstance(mContainer).getDrawable(
				1073741836);
		// The dialog is built for 10000 ms, but the report is posted for 3000 ms, so the broadcast
		// and finishProcess come first; onDestroy and onFinish dismiss the dialog if it is still
		// up.
		toastDialog = new ToastDialog.Builder(mContainer)
				.setMessage(ResourceStrings
						.getString(ResourceStrings.StringKey.set_mobile_pwd_succ_toast))
				.setIcon(icon).setDuration(10000L).create();
		toastDialog.show();
		handler.postDelayed(dismissRunable, 3000L);
	}

	@Override
	public void clickSetMobilePwd(String against_payPwd, String payPwd) {

		// Loading is shown before the request, and every response callback below hides it again.
		mMainPage.showLoading();
		Log2.d(TAG, "enter clickSetMobilePwd");
		Log2.d(TAG, "ifReset : " + mModel.isReset());
		// 密码不写入日志
		Log2.d(TAG, "phonepwd : " + (TextUtils.isEmpty(mMobilePwd) ? "empty" : "******"));
		Log2.d(TAG, "re_phonepwd : " + (TextUtils.isEmpty(against_payPwd) ? "empty" : "******"));
		// 组装请求参数
		RequestParams params = new RequestParams();
		params.put("type", "setyaphonepwd");
		// payPwd goes out as "phonepwd_orgi" and against_payPwd as "re_phonepwd", alongside the
		// stored first entry.
		params.put("phonepwd_orgi", payPwd);
		params.put("phonepwd", mMobilePwd);
		params.put("re_phonepwd", against_payPwd);
		if (!TextUtils.isEmpty(mVerifyCodeToken))
			params.put("token", mVerifyCodeToken);
		// Sends "Y" for a reset flow and "N" otherwise.
		params.put("reset_flag", mModel.isReset() ? "Y" : "N");
		QcoinBaseHttpRequest httpReq = new QcoinBaseHttpRequest(mContainer);
		// 发送
		httpReq.request("https://pay.example/YaMobi/doSetPhonePwd", params,
				new QcoinBaseResponseHandler() {
					@Override
					public void onSuccessed(JSONObject jObj) {
						mMainPage.hideLoading();
						Log2.d(TAG,
								"clickSetMobilePwd record is : "
										+ jObj.toString());
						handleSetSucc(); // 处理设置成功
					}

					@Override
					public void onFailed(String resultCode,
							String resultParams, String msg) {
						Log2.e(TAG, "onFailed result_code : " + resultCode);
						mMainPage.hideLoading();
						// Starts from the default failure text and uses the server message only
						// when it is non-empty.
						String ErrMsg = ResourceStrings
								.getString(ResourceStrings.StringKey.set_mobile_pwd_fail);
						if (!TextUtils.isEmpty(msg))
							ErrMsg = msg; // 错误信息
						// Recorded so that a later handleExit broadcasts this failure.
						mErrorModel.errorType = BlankAct.ErrorCategory.PC;
						mErrorModel.errorMsg = ErrMsg;
						mErrorModel.pcErrorCode = resultCode;
						// The constant is on the left, so a null resultCode gives false and takes
						// the else path. For example, "1008" sets the hint with "3", while "1009"
						// or null sets it with "2".
						if ("1008".equals(resultCode))
							mMainPage.setVerifyHint(resultParams,
									"3", ErrMsg);
						else
							mMainPage
									.setVerifyHint(resultParams,
											"2",
											ErrMsg);
					}

					@Override
					public void onNetWorkError(int errCode, String errMsg) {
						mMainPage.hideLoading();

						mErrorModel.errorType = BlankAct.ErrorCategory.PC;
						mErrorModel.errorMsg = errMsg;
						// The numeric code is stored as its decimal string, e.g. 404 becomes
						// "404".
						mErrorModel.pcErrorCode = Integer.toString(errCode);
						ToastUtil.showToast(mContainer, errMsg); // 显示错误信息
					}
				});
	}

	@Override
	public void goBack() {
		// Only finishes the container; it neither broadcasts nor calls handleExit itself.
		mContainer.finish();
	}

	@Override
	public ViewGroup getRootViewGroup() {
		return mMainPage.getRootView();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mContainer.requestWindowFeature(Window.FEATURE_NO_TITLE);

		mMainPage = new MimaSetPage(mContainer, this);
		mContainer.setContentView(mMainPage.getRootView());

		Intent intent = mContainer.getIntent();
		Bundle bundle = intent.getExtras();
		// getExtras returns null when the intent has no extras, so these reads need the launching
		// intent to carry them.
		mMobilePwd = bundle.getString("mobile_pwd");
		mVerifyCodeToken = bundle.getString("verify_code_token");
		mModel = bundle.getParcelable("set_mp_process_model");
	}

	@Override
	public void onResume() {
		// The scroll and the keyboard are both delayed by 200 ms, and run only when neither the
		// loading view nor the keyboard is already up.
		if ((!mMainPage.isLoadingShown()) && (!mMainPage.isKeyboardShown())) {
			autoScrollToTop(200);
			autoShowKeyBoard(200);
		}
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onDestroy() {
		// Drops a pending success report so that no broadcast or finishProcess runs after
		// destruction.
		handler.removeCallbacks(dismissRunable);
		if (toastDialog != null) {
			toastDialog.dismiss();
		}
		if (mMainPage != null) {
			mMainPage.release();
		}
	}

	@Override
	public void onFinish() {
		handler.removeCallbacks(dismissRunable);
		if (toastDialog != null) {
			toastDialog.dismiss();
		}
		if (mMainPage != null) {
			mMainPage.release();
		}

		if ((mMainPage != null) && (mMainPage.isLoadingShown())) {
			mMainPage.hideLoading();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press is handled; key repeats and any other key return false. The
		// order is loading (cancelled and recorded as code 1300), then popup, then keyboard, then
		// goBack.
		boolean consumedEvent = false;
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			consumedEvent = true;
			if ((mMainPage != null) && (mMainPage.isLoadingShown())) {
				mMainPage.hideLoading();
				// Besides hiding the view, this cancels the request in flight through
				// LoadingHelper.
				LoadingHelper.cancel(mContainer);
				mErrorModel.errorType = BlankAct.ErrorCategory.PC;
				mErrorModel.pcErrorCode = Integer
						.toString(1300);
				mErrorModel.errorMsg = ResourceStrings
						.getString(ResourceStrings.StringKey.user_cancel_loading);
			} else if (mMainPage != null && mMainPage.isPopupShown())
				mMainPage.dismissPopup();
			else if ((mMainPage != null) && mMainPage.isKeyboardShown()) {
				mMainPage.hideKeyboard();
			} else {
				goBack();
			}
		}
		return consumedEvent;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Applies the new configuration and resizes before the delayed scroll, so the scroll uses
		// the new layout.
		mMainPage.applyConfiguration(newConfig);
		mMainPage.resizeForConfiguration(newConfig);
		autoScrollToTop(200);
	}

	@Override
	public void handleExit() {
		// Sends the recorded error with the model's reset flag and caller key, then closes the
		// process range.
		ErrorBroadcaster.broadcastSetPwdError(mContainer, mErrorModel, mModel.isReset(), mModel.getCallerKey());
		QcoinActivity.finishProcess(mModel.getProcessStart(), mModel.getProcessEnd());
	}

}
