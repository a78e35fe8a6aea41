/*
 * Hosts the mobile-number entry screen inside a QcoinActivity. onCreate reads the process model,
 * the set-password flag and two labels from the intent extras, then builds the BindMobilePage,
 * which calls back into checkAccountExist and goBack. Only the success callback from
 * UserConnection moves forward, handing the model, flag and SMS label to the next screen.
 * mErrorModel and isCancle are filled in by back presses, goBack and submits, and handleExit reads
 * them to pick a broadcast before finishing the process range stored in the model.
 */
package com.zentero.qcoinpay.main;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Window;

import com.zentero.framework.login.UserConnection;
import com.zentero.framework.net.RequestManager;
import com.zentero.framework.util.PhoneUtil;
import com.zentero.qcoinpay.ActView;
import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.common.ResourceStrings;
import com.zentero.qcoinpay.json.models.ErrorModel;
import com.zentero.qcoinpay.json.models.SetMPProcessModel;
import com.zentero.qcoinpay.listener.BindMobileListener;
import com.zentero.qcoinpay.payview.page.BindMobilePage;
import com.zentero.qcoinpay.utils.DeviceUtil;
import com.zentero.qcoinpay.utils.NavigationUtil;
import com.zentero.qcoinpay.utils.ErrorBroadcaster;
import com.zentero.qcoinpay.utils.ToastUtil;

/**
 * Step that takes a mobile number, checks it through UserConnection, and on success opens the SMS
 * step. Every exit reports an error result through ErrorBroadcaster.
 */
public class BindMobileAct implements ActView, BindMobileListener {
    private BindMobilePage mMainPage;
    /**
     * Starts true and is cleared on the first submit, even a rejected one. From then on,
     * handleExit reports BIND_FAIL instead of BIND_NOT_SUBMITTED in bind-only flows.
     */
    private boolean isCancle = true;
    private QcoinActivity mContainer;
    /**
     * Created in the constructor, so it is never null. It is written by onKeyDown and goBack and
     * read by handleExit.
     */
    private ErrorModel mErrorModel;
    private SetMPProcessModel mModel;
    private boolean ifSetPassword;
    public String bindLabel;
    private String bindSmsLabel;

    public BindMobileAct(QcoinActivity container) {
        this.mContainer = container;
        mErrorModel = new ErrorModel();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mContainer.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Bundle bundle = mContainer.getIntent().getExtras();
        // handleExit calls methods on mModel without a null check, so the extras must carry this
        // parcelable.
        mModel = bundle.getParcelable("set_mp_process_model");
        // Defaults to true when the extra is absent. This selects the set-password branch of
        // handleExit.
        ifSetPassword = bundle.getBoolean("if_set_password", true);
        bindLabel = bundle.getString("bind_mobile_label");
        bindSmsLabel = bundle.getString("bind_mobile_sms_label");
        mMainPage = new BindMobilePage(mContainer, this);
        mContainer.setContentView(mMainPage.getContentView());
    }

    @Override
    public void onDestroy() {
        if (mMainPage != null) {
            mMainPage.release();
        }
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
        if (mMainPage != null) {
            mMainPage.release();
        }
    }

    @Override
    public void onFinish() {
        if (mMainPage != null && mMainPage.isLoadingShowing()) {
            mMainPage.dismissLoading();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        mMainPage.onConfigurationChanged(config);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event (repeat count 0) is acted on, so holding the key does not fire
        // repeated exits. Returning true consumes the event.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // A back press during loading cancels this container's pending requests and records
            // the cancel code 1300, but stays on the page. A later back press reaches goBack,
            // which overwrites these fields with 1400.
            if (mMainPage != null && mMainPage.isLoadingShowing()) {
                mMainPage.dismissLoading();
                RequestManager.cancelRequests(mContainer);

                mErrorModel.errorType = BlankAct.ErrorCategory.PC;
                mErrorModel.pcErrorCode = Integer.toString(1300);
                mErrorModel.errorMsg = ResourceStrings.getString(
                        ResourceStrings.StringKey.user_cancel_loading);
            } else if (mMainPage != null && mMainPage.isDialogShowing()) {
                mMainPage.dismissDialog();
            } else {
                goBack();
            }
            return true;
        }
        return false;
    }

    @Override
    public void checkAccountExist(final String mobile) {
        // Cleared before validation, so an empty or malformed submit still counts as an attempt in
        // handleExit.
        isCancle = false;
        if (TextUtils.isEmpty(mobile)) {
            ToastUtil.showToast(mContainer, ResourceStrings.getString(ResourceStrings.StringKey.enter_mobile_hint));
            return;
        }

        // The empty check runs first, so an empty field shows the enter-number hint rather than
        // the format error.
        if (!PhoneUtil.isValidMobile(mobile)) {
            ToastUtil.showToast(mContainer, ResourceStrings.getString(ResourceStrings.StringKey.bindmobile_num_error));
            return;
        }

        // Loading is shown before the asynchronous check. A back press in this window takes the
        // cancel branch of onKeyDown.
        mMainPage.showLoading();
        DeviceUtil.hideSoftInput(mContainer);

        new UserConnection(mContainer).checkAccountExist(mobile, new UserConnection.ResultCallBack() {
            @Override
            public void onSucess() {
                mMainPage.dismissLoading();
                NavigationUtil.gotoBindMobileSms(mContainer, mobile, mModel, ifSetPassword, bindSmsLabel);
            }

            @Override
            public void onError(int what, String msg) {
                mMainPage.dismissLoading();
                String errorMsg = msg;
                // For error 1037 the callback's message is replaced by the local
                // mobile_invalid_binded string. Any other code shows msg as given.
                if (what == 1037) {
                    errorMsg = ResourceStrings.getString(ResourceStrings.StringKey.mobile_invalid_binded);
                }

                ToastUtil.showToast(mContainer, errorMsg);
            }
        });
    }


    @Override
    public void goBack() {
        mErrorModel.errorType = BlankAct.ErrorCategory.PC;
        mErrorModel.pcErrorCode = Integer.toString(1400);
        mErrorModel.errorMsg = ResourceStrings.getString(ResourceStrings.StringKey.user_exit);
        handleExit();
    }

    @Override
    public void handleExit() {
        // Set-password flows report through broadcastSetPwdError with the model's reset flag.
        // Bind-only flows send broadcastErrorCode with a status chosen from isCancle.
        if (ifSetPassword) {
            ErrorBroadcaster.broadcastSetPwdError(mContainer, mErrorModel, mModel.isReset(), mModel
                    .getCallerKey());
        } else {
            int useridentity = ErrorBroadcaster.BIND_NOT_SUBMITTED;
            if (!isCancle) {
                useridentity = ErrorBroadcaster.BIND_FAIL;
            }
            ErrorBroadcaster.broadcastErrorCode(mContainer, mErrorModel, useridentity, mModel.getCallerKey());
        }
        // Both branches end by finishing the activity range whose bounds the model records.
        QcoinActivity.finishProcess(mModel.getProcessStart(), mModel.getProcessEnd());
    }
}
