/*
 * Drives a management page in a QcoinActivity and reports its outcome to the caller named by the
 * man_caller extra. Each of the three actions from MimaManView first checks the network. It then
 * registers SetResultReceiver and starts either QcoinUtil.setMobilePwd (reset or not) or the
 * confirm page through QcoinUtil.gotoMobilePwdConfirm. The receiver copies the broadcast's error
 * codes and message into mErrorModel and shows a toast for the reported state. On success it also
 * updates QcoinConfig.hasMobilePwd, and it unregisters itself afterwards. handleExit maps
 * hasMobilePwd to a man_state value, attaches mErrorModel, sends the result and finishes by the
 * saved start tag.
 */
package com.zentero.qcoinpay.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Window;

import com.zentero.framework.util.NetworkUtil;
import com.zentero.framework.net.LoadingHelper;
import com.zentero.framework.Log2;
import com.zentero.qcoinpay.ActView;
import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.config.QcoinConfig;
import com.zentero.qcoinpay.QcoinUtil;
import com.zentero.qcoinpay.callback.MimaManCallback;
import com.zentero.qcoinpay.common.ResourceStrings;
import com.zentero.qcoinpay.json.models.ErrorModel;
import com.zentero.qcoinpay.utils.ErrorBroadcaster;
import com.zentero.qcoinpay.payview.pages.MimaManView;
import com.zentero.qcoinpay.utils.ProgressUtil;
import com.zentero.qcoinpay.utils.ToastUtil;

public class MimaManAct implements ActView, MimaManCallback {
	
	private static final String TAG = "MimaAct";
	private QcoinActivity mContainer;
	private ErrorModel mErrorModel;
	
	private MimaManView mMainPage;
	/**
	 * Created lazily on first registration and set back to null only after a successful
	 * unregister, so one instance is reused across actions.
	 */
	private SetResultReceiver mSetReceiver;
	private int mStartTag;
	/**
	 * Target of the result sent in handleExit. It is null when the launching intent has no
	 * man_caller extra.
	 */
	private String mCaller;
	
	public MimaManAct(QcoinActivity activity) {
		mContainer = activity;
		mErrorModel = new ErrorModel();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		mContainer.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		mMainPage = new MimaManView(mContainer, this);
		mContainer.setContentView(mMainPage.getRootView());
		
		mStartTag = mContainer.getStartTag();
		mCaller = mContainer.getIntent().getStringExtra("man_caller");
	}

	@Override
	public void onDestroy() {
		unregistResultReceiver();
		
		if (null != mMainPage)
			mMainPage.destroy();
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
	}
	
	@Override
	public void onFinish(){
		if (null != mMainPage) mMainPage.destroy();
		if (null != mMainPage && mMainPage.isLoading()) mMainPage.hideLoading();
	}

	/**
	 * While loading, the first Back press hides the loader and cancels the request through
	 * LoadingHelper. It records code 1300 with user_cancel_loading but stays on the page, and a
	 * later goBack replaces that record with 1400. Otherwise Back closes an open popup or leaves
	 * through goBack. Every first Back press is consumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if (null != mMainPage && mMainPage.isLoading()) {
				mMainPage.hideLoading();
				LoadingHelper.cancel(mContainer);
				mErrorModel.errorType = BlankAct.ErrorCategory.PC;
				mErrorModel.pcErrorCode = Integer.toString(1300);
	            mErrorModel.errorMsg = ResourceStrings.getString(ResourceStrings.StringKey.user_cancel_loading);
			} else if (null != mMainPage && mMainPage.isPopupShowing()) {
				mMainPage.hidePopup();
			} else {
				goBack();
			}
			ret = true;
		}

		return ret;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		mMainPage.onConfigChanged(newConfig);
	}

	/**
	 * With no network, only a toast appears and nothing is registered. Otherwise the receiver is
	 * registered before the flow starts, so the result broadcast can reach it. Passing true
	 * selects the reset variant of setMobilePwd.
	 */
	@Override
	public void forgetMobilePwd() {
		Log2.d(TAG, "enter forgetMobilePwd");
		if (!NetworkUtil.isNetworkAvailable(mContainer)) {
			ToastUtil.showToast(mContainer, ResourceStrings.getString(ResourceStrings.StringKey.error_net_work));
			
			return;
		}
		registResultReceiver();
		setMobilePwd(true);
	}

	@Override
	public void modifyMobilePwd() {
		Log2.d(TAG, "enter modifyMobilePwd");
		if (!NetworkUtil.isNetworkAvailable(mContainer)) {
			ToastUtil.showToast(mContainer, ResourceStrings.getString(ResourceStrings.StringKey.error_net_work));
			
			return;
		}
		registResultReceiver();
		// Uses the credentials held in QcoinConfig, not intent extras. "man_is_caller" is the
		// caller key that MimaConfirmAct also stores in its process model.
		QcoinUtil.gotoMobilePwdConfirm(mContainer,
				QcoinConfig.qid, QcoinConfig.qcookie,
				QcoinConfig.tcookie, "man_is_caller");
	}

	@Override
	public void gotoSetMobilePwd() {
		Log2.d(TAG, "enter gotoSetMobilePwd");
		
		if (!NetworkUtil.isNetworkAvailable(mContainer)) {
			ToastUtil.showToast(mContainer, ResourceStrings.getString(ResourceStrings.StringKey.error_net_work));
			
			return;
		}
		registResultReceiver();
		// Passing false selects the non-reset path, unlike forgetMobilePwd.
		setMobilePwd(false);
	}
	
	/**
	 * A repeat call while registered reuses the same receiver object. Any registration exception
	 * is printed and swallowed, and mSetReceiver stays set.
	 */
	private void registResultReceiver() {
		try {
			// 注册用户成功、失败的广播
			IntentFilter intentFilter = new IntentFilter(mContainer.getPackageName() + "man_is_caller");
			if (mSetReceiver == null) {
				mSetReceiver = new SetResultReceiver();
			}
			// From API 33 on, RECEIVER_NOT_EXPORTED keeps broadcasts from other apps from reaching
			// this receiver. Older versions use the two-argument form.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				mContainer.registerReceiver(mSetReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				mContainer.registerReceiver(mSetReceiver, intentFilter);
			}
			
			Log2.d(TAG, "registResultReceiver succ.");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * mSetReceiver is cleared only when unregisterReceiver succeeds. If it throws, the reference
	 * is kept and a later call tries again.
	 */
	private void unregistResultReceiver() {
		Log2.d(TAG, "enter unregistResultReceiver");
		if (null != mSetReceiver) {
			try {
				mContainer.unregisterReceiver(mSetReceiver);
				mSetReceiver = null;
				
				Log2.d(TAG, "unregistResultReceiver succ.");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private class SetResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            // A missing set_state reads as 0 and goes to whichever branch matches 0, or else to
            // the unknown-state toast.
            int setState = bundle.getInt("set_state");
            
            mErrorModel.pcErrorCode = bundle.getString("pc_error_code");
    		mErrorModel.ucErrorCode = bundle.getString("uc_error_code");
    		mErrorModel.errorMsg = bundle.getString("error_msg");
            
            Log2.e(TAG, "SetResultReceiver setState " + setState);
            Log2.e(TAG, "SetResultReceiver mPCErrorCode " + mErrorModel.pcErrorCode);
            Log2.e(TAG, "SetResultReceiver mUCErrorCode " + mErrorModel.ucErrorCode);
            Log2.e(TAG, "SetResultReceiver mErrorMsg " + mErrorModel.errorMsg);
            
            // PC takes priority, and UC is chosen only when pc_error_code is empty. When both are
            // empty, errorType keeps its previous value.
            if (!TextUtils.isEmpty(mErrorModel.pcErrorCode)) {
            	mErrorModel.errorType = BlankAct.ErrorCategory.PC;
            } else if (!TextUtils.isEmpty(mErrorModel.ucErrorCode)) {
            	mErrorModel.errorType = BlankAct.ErrorCategory.UC;
            }
            
            // "1008" in pc_error_code ends the flow at once through handleExit. It skips the toast
            // and leaves the receiver registered until onDestroy.
            if ("1008".equals(mErrorModel.pcErrorCode)) {
            	handleExit();
            } else {
            	// Only SET_PWD_SUCCESS refreshes the page. Both success states set hasMobilePwd to
            	// "Y", which changes the man_state that handleExit reports.
            	if (setState == ErrorBroadcaster.SET_PWD_SUCCESS) {
                	ToastUtil.showToast(mContainer, ResourceStrings.getString(ResourceStrings.StringKey.set_mobile_pwd_succ_toast));
                	Log2.d(TAG, "SET_PWD_SUCCESS.");
                	QcoinConfig.hasMobilePwd = "Y";
                	mMainPage.refresh(true);
                } else if (setState == ErrorBroadcaster.RESET_PWD_SUCCESS) {
                	ToastUtil.showToast(mContainer, ResourceStrings.getString(ResourceStrings.StringKey.reset_mobile_pwd_succ_toast));
                	Log2.d(TAG, "RESET_PWD_SUCCESS.");
                	QcoinConfig.hasMobilePwd = "Y";
                } else if (setState == ErrorBroadcaster.SET_PWD_FAIL) {
                	ToastUtil.showToast(mContainer, ResourceStrings.getString(ResourceStrings.StringKey.set_mobile_pwd_fail_toast));
                	Log2.d(TAG, "SET_PWD_FAIL.");
                } else if (setState == ErrorBroadcaster.RESET_PWD_FAIL) {
                	ToastUtil.showToast(mContainer, ResourceStrings.getString(ResourceStrings.StringKey.reset_mobile_pwd_fail_toast));
                	Log2.d(TAG, "RESET_PWD_FAIL.");
                } else if (setState == 1900) {
                	ToastUtil.showToast(mContainer, ResourceStrings.getString(ResourceStrings.StringKey.error_net_work));
                	Log2.d(TAG, "ERROR_NET_WORK.");
                } else {
                	ToastUtil.showToast(mContainer, ResourceStrings.getString(ResourceStrings.StringKey.set_mobile_pwd_unknown_toast));
                	Log2.d(TAG, "未知情况.");
                }
                
                // Unregistered after any state other than "1008", so the next action registers
                // afresh.
                unregistResultReceiver();
            }
        }
    }
	
	private void setMobilePwd(boolean isResetPwd) {
		 QcoinUtil.setMobilePwd(mContainer,
				QcoinConfig.qid, QcoinConfig.qcookie, QcoinConfig.tcookie, isResetPwd, "man_is_caller", "");
	}

	/**
	 * Marks the exit as a user exit with code 1400, so a Back exit reports that code to mCaller.
	 */
	@Override
	public void goBack() {
		mErrorModel.errorType = BlankAct.ErrorCategory.PC;
		mErrorModel.pcErrorCode = Integer.toString(1400);
        mErrorModel.errorMsg = ResourceStrings.getString(ResourceStrings.StringKey.user_exit);
        
        handleExit();
	}

	/**
	 * A hasMobilePwd of "Y" maps to man_state 700, "N" to 800, and any other value, null included,
	 * to 900. For example, after a SET_PWD_SUCCESS broadcast the result carries 700. The error
	 * model goes into the same intent before it is sent to mCaller, and then the activities under
	 * mStartTag are finished.
	 */
	@Override
	public void handleExit() {
		Log2.d(TAG, "handleExitSDK hasMP : " + QcoinConfig.hasMobilePwd);
		
		Intent intent = new Intent();
		if ("Y".equals(QcoinConfig.hasMobilePwd)) {
			intent.putExtra("man_state", 700);
		} else if ("N".equals(QcoinConfig.hasMobilePwd)) {
			intent.putExtra("man_state", 800);
		} else {
			intent.putExtra("man_state", 900);
		}
		ProgressUtil.putErrorToIntent(intent, mErrorModel);
		
		ProgressUtil.sendResult(mContainer, intent, mCaller);
		QcoinActivity.finishWithTag(mStartTag);
	}
}
