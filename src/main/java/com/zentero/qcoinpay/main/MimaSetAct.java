/*
 * Hosts the page that follows the token step. It reads verify_code_token and the SetMPProcessModel
 * parcel from the launching intent and shows a MimaSetView. When the view supplies a password, it
 * starts a new QcoinActivity for MimaSetConfirmAct with the password, the token and the same
 * model. Leaving the page broadcasts mErrorModel with the model's reset flag and caller key. It
 * then finishes by the model's start tag and keep-start value.
 */
package com.zentero.qcoinpay.main;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;

import com.zentero.qcoinpay.ActView;
import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.callback.MimaPageCallback;
import com.zentero.qcoinpay.common.ResourceStrings;
import com.zentero.qcoinpay.json.models.SetMPProcessModel;
import com.zentero.qcoinpay.json.models.ErrorModel;
import com.zentero.qcoinpay.payview.pages.MimaSetView;
import com.zentero.qcoinpay.utils.ErrorBroadcaster;

public class MimaSetAct implements ActView, MimaPageCallback {

    private QcoinActivity mContainer;
    private MimaSetView mMainPage;
    
    private ErrorModel mErrorModel;
    
    /**
     * Set in onCreate from the parcel MimaConfirmAct attaches. It must be present, because
     * handleExit calls its getters.
     */
    private SetMPProcessModel mModel;
    /**
     * Stays null if the extra is absent, and is forwarded unchanged to the next page.
     */
    private String mVerifyCodeToken;

    public MimaSetAct(QcoinActivity activity) {
        mContainer = activity;
        mVerifyCodeToken = null;
        
        mErrorModel = new ErrorModel();
    }

    public void onCreate(Bundle savedInstanceState) {
        mContainer.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mMainPage = new MimaSetView(mContainer, this);
        mContainer.setContentView(mMainPage.getRootView());
        Bundle args = mContainer.getIntent().getExtras();
        mVerifyCodeToken = args.getString("verify_code_token");
        mModel = (SetMPProcessModel) args.getParcelable("set_mp_process_model");
    }

    
    public void onDestroy() {

        if (null != mMainPage) mMainPage.destroy();
    }

    
    public void onPause() {
    }
    
    
    /**
     * Repeats MimaConfirmAct's sequence: a refresh with false, then the keyboard 200 ms later
     * through a Handler on the calling thread's looper.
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

    
    public void onFinish(){
        if (null != mMainPage) mMainPage.destroy();
        if (null != mMainPage && mMainPage.isLoading()) mMainPage.hideLoading();
    }

    
    /**
     * The first Back press closes the keyboard, or else the popup, or else exits through goBack.
     * It is always consumed.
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
     * Unlike in MimaConfirmAct, handleExit here broadcasts this 1400 user-exit record before
     * finishing.
     */
    public void goBack() {
        mErrorModel.errorType = BlankAct.ErrorCategory.PC;
        mErrorModel.pcErrorCode = Integer.toString(1400);
        mErrorModel.errorMsg = ResourceStrings.getString(ResourceStrings.StringKey.user_exit);
        
        handleExit();
    }

    @Override
    public ViewGroup getRootViewGroup() {
        return mMainPage.getRootView();
    }

    /**
     * The next page receives the entered password, the token and the process model through extras.
     */
    @Override
    public void gotoConfirmMobilePwd(String mobilePwd) {
        Intent intent = new Intent(mContainer, QcoinActivity.class);
        intent.putExtra("mobile_pwd", mobilePwd);
        intent.putExtra("verify_code_token", mVerifyCodeToken);
        intent.putExtra("pagetype", MimaSetConfirmAct.class.getName());
        intent.putExtra("set_mp_process_model", mModel);
        mContainer.startActivity(intent);
    }

    @Override
    public void handleExit() {
    	// Finishes with the start tag that MimaConfirmAct stored in the model, not this
    	// container's getStartTag(), together with the model's keep-start value.
    	ErrorBroadcaster.broadcastSetPwdError(mContainer, mErrorModel, mModel.isReset(), mModel.getCallerKey());
        QcoinActivity.finishWithTag(mModel.getStartTag(), mModel.getKeepStart());
    }

}
