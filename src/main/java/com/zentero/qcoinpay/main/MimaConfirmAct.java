/*
 * Hosts one page inside a QcoinActivity. It reads qid, qcookie and tcookie from the launching
 * intent and shows a MimaConfirmView, and when the view asks, it passes those values to the token
 * keyboard's getToken request. The response handler takes one of three routes. On success it
 * starts a new QcoinActivity for MimaSetAct with the returned token and the SetMPProcessModel
 * built in onCreate. A server failure shows the error on the page, and a network error broadcasts
 * mErrorModel and finishes all activities under the start tag. mErrorModel is shared state: goBack
 * and the handler fill it before any exit or broadcast reads it.
 */
package com.zentero.qcoinpay.main;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;

import com.qihoo.safepay.keyboard.TokenKeyboardView;
import com.zentero.framework.Log2;
import com.zentero.qcoinpay.ActView;
import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.QcoinBaseResponseHandler;
import com.zentero.qcoinpay.RootActivity;
import com.zentero.qcoinpay.callback.MimaPageCallback;
import com.zentero.qcoinpay.common.ResourceStrings;
import com.zentero.qcoinpay.json.models.SetMPProcessModel;
import com.zentero.qcoinpay.json.models.ErrorModel;
import com.zentero.qcoinpay.payview.pages.MimaConfirmView;
import com.zentero.qcoinpay.utils.ErrorBroadcaster;
import com.zentero.qcoinpay.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MimaConfirmAct implements ActView, MimaPageCallback {
	
	private static final String TAG = "MimaConfirmAct";
	
	private QcoinActivity mContainer;
	private MimaConfirmView mMainPage;
	
	private String qid;
	private String qcookie;
	private String tcookie;
    private int mStartTag;
    private String mIfReset;
    private String caller;
    private String keepstart;
    /**
     * Built once in onCreate and sent on as a parcelable extra, so the next page broadcasts and
     * finishes with the same reset flag, caller key, start tag and keep-start value.
     */
    private SetMPProcessModel model ;

    /**
     * Holds whatever the last writer left. goBack, onFailed and onNetWorkError overwrite its
     * fields, and handleErrorBroadcast reads them.
     */
    private ErrorModel mErrorModel;
    
	public MimaConfirmAct(QcoinActivity activity) {
		mContainer = activity;
		
		mErrorModel = new ErrorModel();
	}

	public void onCreate(Bundle savedInstanceState) {
		mContainer.requestWindowFeature(Window.FEATURE_NO_TITLE);
		qid = mContainer.getIntent().getStringExtra("qid");
		qcookie = mContainer.getIntent().getStringExtra("qcookie");
		tcookie = mContainer.getIntent().getStringExtra("tcookie");
		mStartTag = mContainer.getStartTag();
        mIfReset = "Y";
        caller = "man_is_caller";
        keepstart = "N";
        model = new SetMPProcessModel(mIfReset, caller, mStartTag, keepstart);
		// This object is passed for both parameters of the view's constructor.
		mMainPage = new MimaConfirmView(mContainer, this, this);
		mContainer.setContentView(mMainPage.getRootView());
	}

	
	public void onDestroy() {
		
		if (null != mMainPage)
			mMainPage.destroy();
	}

	
	public void onPause() {
	}
	
	
	public void onFinish(){
		if (null != mMainPage) mMainPage.destroy();
		if (null != mMainPage && mMainPage.isLoading()) mMainPage.hideLoading();
	}

	
	/**
	 * Only the first Back event (repeat count 0) is handled, and it is consumed. It closes the
	 * keyboard first, or else the popup, and leaves the flow only when neither is showing. Other
	 * keys return false.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if (null != mMainPage && mMainPage.isKeyboardShowing()) {
				mMainPage.hideKeyboard();
			} else if (null != mMainPage && mMainPage.isPopupShowing()) {
				mMainPage.hidePopup();
			} else {
				goBack();
			}
			ret = true;
		}

		return ret;
	}
	
	public void onConfigurationChanged(Configuration newConfig) {
		mMainPage.onConfigChanged(newConfig);
	}

	/**
	 * The keyboard is shown 200 ms after the refresh, through a Handler bound to the calling
	 * thread's looper.
	 */
	public void onResume() {
		mMainPage.refresh(false);
		
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mMainPage.showKeyboard();
			}
		}, 200);
	}
	
	
	/**
	 * Records a user-exit error with code 1400. handleExit in this class only finishes by start
	 * tag and does not broadcast mErrorModel.
	 */
	public void goBack() {
		mErrorModel.errorType = BlankAct.ErrorCategory.PC;
		mErrorModel.pcErrorCode = Integer.toString(1400);
		mErrorModel.errorMsg = ResourceStrings.getString(ResourceStrings.StringKey.user_exit);
		handleExit();
	}


	@Override
	public void gotoConfirmMobilePwd(String mobilePwd) {
		Intent intent = new Intent(mContainer, QcoinActivity.class);
		
		mContainer.startActivity(intent);
	}


	@Override
	public ViewGroup getRootViewGroup() {
		return mMainPage.getRootView();
	}


	/**
	 * The loader shown here is hidden again by each callback of mVerifyMobilePwdHandler. The fixed
	 * string "modifyyaphonepwd" and the three stored credentials are passed to the keyboard's
	 * request unchanged.
	 */
	public void getToken(TokenKeyboardView keyboard) {
		mMainPage.showLoading();
		keyboard.getToken(mContainer, mVerifyMobilePwdHandler,
				"modifyyaphonepwd", qid, qcookie,
				tcookie);
	}

	private QcoinBaseResponseHandler mVerifyMobilePwdHandler = new QcoinBaseResponseHandler() {
		@Override
		public void onFailed(String errno, String errmsg, String errtitle) {
			mMainPage.hideLoading();
			
			// This becomes the third argument of showError. It defaults to the input_legal_pwd
			// string and is replaced by errtitle when that is non-empty, while the raw errmsg
			// still goes in as the first argument.
			String errMsg = ResourceStrings.getString(ResourceStrings.StringKey.input_legal_pwd);
			if (!TextUtils.isEmpty(errtitle)) {
				errMsg = errtitle;
			}
			mErrorModel.errorType = BlankAct.ErrorCategory.PC;
			mErrorModel.errorMsg = errMsg;
			mErrorModel.pcErrorCode = errno;
			// Only errno "1008" also leaves the flow, after showing the error with "3". Every
			// other errno shows it with "2" and stays on the page.
			if ("1008".equals(errno)) {
				mMainPage.showError(errmsg, "3", errMsg);
				handleExit();
			}
			else if ("2545".equals(errno)) {
				mMainPage.showError(errmsg, "2", errMsg);
			} else if ("2544".equals(errno)) {
				mMainPage.showError(errmsg, "2", errMsg);
			} else {
				mMainPage.showError(errmsg, "2", errMsg);
			}
		}

		@Override
		public void onNetWorkError(int code, String msg) {
			mMainPage.hideLoading();
    		
    		Log2.d(TAG, "onNetWorkError errorCode " + code + " errorMsg " + msg);
    		
    		// Falls back to the request_setpwd_fail string when the network layer gives no
    		// message.
    		String errMsg = msg;
			if (TextUtils.isEmpty(errMsg)) {
				errMsg = ResourceStrings.getString(ResourceStrings.StringKey.request_setpwd_fail);
			}
    		
    		mErrorModel.errorType = BlankAct.ErrorCategory.PC;
        	mErrorModel.pcErrorCode = Integer.toString(code);
        	mErrorModel.errorMsg = errMsg;
        	
        	// Passing false suppresses the toast, so this path only broadcasts the error and
        	// finishes all activities under the start tag.
        	handleError(false);
		}

		@Override
		public void onSuccessed(JSONObject data) {
			mMainPage.hideLoading();
			
			// If the response has no "token" field, the JSONException is printed and token stays
			// null. gotoSetMobilePwd still runs and puts that null in the extra.
			String token = null;
			try {
				token = data.getString("token");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			gotoSetMobilePwd(token);
		}
	};
	
	/**
	 * The pagetype extra names MimaSetAct. verify_code_token and set_mp_process_model are the keys
	 * MimaSetAct.onCreate reads back.
	 */
	private void gotoSetMobilePwd(String token) {
		Intent intent = new Intent(mContainer, QcoinActivity.class);
		intent.putExtra("verify_code_token", token);
		intent.putExtra("pagetype", MimaSetAct.class.getName());
				intent.putExtra("set_mp_process_model", model);
		
		mContainer.startActivity(intent);
	}

	@Override
	public void handleExit() {
		QcoinActivity.finishWithTag(mContainer.getStartTag());
	}
	
	/**
	 * A toast appears only when showToast is true and the message is non-empty. The broadcast and
	 * finishAll happen in every case.
	 */
	private void handleError(boolean showToast) {
		if (showToast && !TextUtils.isEmpty(mErrorModel.errorMsg)) {
			ToastUtil.showToast(mContainer, mErrorModel.errorMsg);
		}
		
		handleErrorBroadcast();
		RootActivity.finishAll(mContainer.getStartTag());
	}
	
	private void handleErrorBroadcast() {
		// The reset flag is true because onCreate fixes mIfReset to "Y". The caller is
		// "man_is_caller", the same suffix MimaManAct appends to the package name in its
		// receiver's filter.
		ErrorBroadcaster.broadcastSetPwdError(mContainer, mErrorModel, "Y".equals(mIfReset), caller);
	}
}
