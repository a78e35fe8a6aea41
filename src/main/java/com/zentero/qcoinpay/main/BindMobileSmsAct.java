/*
 * Runs SMS-code verification for a number chosen on the previous screen. onCreate reads the
 * extras, registers an SMS receiver and starts the page countdown. The page then calls
 * clickRequestSMSCode and clickVerifySMSCode, each routed to UserConnection when if_uc_code is
 * "Y", or to the QCoin HTTP endpoints otherwise. A QCoin request stores the code length in
 * mMessageLength, which the receiver uses to pull codes out of incoming messages and fill them in.
 * A verified code either opens MimaSetAct in a new QcoinActivity or, in a bind-only UC flow, shows
 * a success dialog whose delayed runnable broadcasts the result and ends the process; onDestroy
 * removes that runnable and unregisters the receiver.
 */
package com.zentero.qcoinpay.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Window;

import com.zentero.framework.Log2;
import com.zentero.framework.login.LoginInfo;
import com.zentero.framework.login.UserConnection;
import com.zentero.framework.net.RequestManager;
import com.zentero.framework.net.RequestParams;
import com.zentero.qcoinpay.ActView;
import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.QcoinBaseResponseHandler;
import com.zentero.qcoinpay.QcoinBaseHttpRequest;
import com.zentero.qcoinpay.common.ResourceStrings;
import com.zentero.qcoinpay.json.models.ErrorModel;
import com.zentero.qcoinpay.json.models.SetMPProcessModel;
import com.zentero.qcoinpay.listener.BindMobileSmsListener;
import com.zentero.qcoinpay.payview.customview.ToastDialog;
import com.zentero.qcoinpay.payview.page.BindMobileSmsPage;
import com.zentero.qcoinpay.resource.ResourceLoader;
import com.zentero.qcoinpay.config.QcoinConfig;
import com.zentero.qcoinpay.utils.DeviceUtil;
import com.zentero.qcoinpay.utils.ErrorBroadcaster;
import com.zentero.qcoinpay.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class BindMobileSmsAct implements ActView, BindMobileSmsListener {

    private static final String TAG = "BindMobileSmsAct";
    private BindMobileSmsPage mMainPage;
    /**
     * A Handler created without a looper binds to the constructing thread's looper. It only
     * carries dismissRunable, which onDestroy and onFinish remove so the result broadcast cannot
     * fire after teardown.
     */
    private Handler handler = new Handler();
    private MessageReceivedManager mMessageReceivedManager;
    private String mMobile;
    /**
     * When this is "Y", handleExit only finishes this activity, with no error broadcast and no
     * finishProcess.
     */
    private String ifCanBack;
    /**
     * "Y" sends both request and verify through UserConnection. Any other value, including null,
     * uses the QCoin endpoints.
     */
    private String mIfUCCode;
    private ErrorModel mErrorModel;
    private LoginInfo mInfo;
    /**
     * Stays -1 until a QCoin request returns captcha_len. The UC path sets the page length to 6
     * but leaves this field unchanged, so the receiver and onCodeRequested can see -1.
     */
    private int mMessageLength = -1;
    private QcoinActivity mContainer;
    private SetMPProcessModel mModel;
    private boolean ifSetPassword;
    public String bindSmsLabel;
    /**
     * 短信广播接收
     */
    public static final String RECEIVE_MESSAGE = "android.provider.Telephony.SMS_RECEIVED";
    /**
     * Guards registerReceiver and unregisterReceiver so the receiver is neither registered twice
     * nor unregistered when it is not registered.
     */
    private boolean isSMSReceiverReg = false;
    public boolean isReset = false;

    public BindMobileSmsAct(QcoinActivity containner) {
        this.mContainer = containner;
        mErrorModel = new ErrorModel();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mContainer.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Bundle bundle = mContainer.getIntent().getExtras();
        mMobile = bundle.getString("phone_num");
        ifCanBack = bundle.getString("backto_bindmb");
        mIfUCCode = bundle.getString("if_uc_code");
        ifSetPassword = bundle.getBoolean("if_set_password", true);
        bindSmsLabel = bundle.getString("bind_mobile_sms_label");
        mModel = bundle.getParcelable("set_mp_process_model");
        // The model is dereferenced here, so the extras must contain set_mp_process_model.
        isReset = mModel.isReset();
        // 启动注册短信
        myRegitsterBroadcast();
        // 屏蔽手机号中间四位
        String dispPhone = null;
        // Masks the middle digits: for example, "12345678901" becomes "123" + "****" +
        // substring(7) "8901" = "123****8901". Shorter or null numbers leave dispPhone null.
        if (mMobile != null && mMobile.length() >= 11) {
            dispPhone = new StringBuilder(mMobile.substring(0, 3)).append("****").append(
                    mMobile.substring(7)).toString();
        }
        mMainPage = new BindMobileSmsPage(mContainer, this, mMobile, dispPhone);

        mContainer.setContentView(mMainPage.getContentView());
        mMainPage.startCountDown();
        mInfo = new LoginInfo();
    }

    @Override
    public void onDestroy() {
        // Removing the pending runnable stops the bind-result broadcast and finishProcess from
        // running after the screen is gone.
        handler.removeCallbacks(dismissRunable);
        if (toastDialog != null) {
            toastDialog.dismiss();
        }
        myUnRegisterBroadcast();
        if (mMainPage != null) {
            mMainPage.release();
        }
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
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
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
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
    public void clickRequestSMSCode(String boundPhone) {
        // The constant-first equals lets a null mIfUCCode fall through to the QCoin path without
        // an exception.
        if (("Y").equals(mIfUCCode)) {
            requestSMSCodeFromUC(boundPhone);
        } else {
            requestSMSCodeFromQCoin(boundPhone);
        }
    }

    @Override
    public void clickVerifySMSCode(String pcCode) {
        // An empty code is rejected locally with a toast, and no request is sent.
        if (TextUtils.isEmpty(pcCode)) {
            ToastUtil.showToast(mContainer, ResourceStrings
                    .getString(ResourceStrings.StringKey.empty_set_identify));
            return;
        }

        if (("Y").equals(mIfUCCode)) {
            verifySMSCodeFromUC(pcCode);
        } else {
            verifySMSCodeFromQCoin(pcCode);
        }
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
        // Otherwise, set-password flows broadcast the recorded error model and bind-only flows
        // send returnBindMobileCancel. In both cases the model's process range is then finished.
        if (("Y").equals(ifCanBack)) {
            mContainer.finish();
        } else {
            if (ifSetPassword) {
                ErrorBroadcaster.broadcastSetPwdError(mContainer, mErrorModel, mModel.isReset(), mModel
                        .getCallerKey());
            } else {
                ErrorBroadcaster.returnBindMobileCancel(mContainer, mModel.getCallerKey());
            }
            QcoinActivity.finishProcess(mModel.getProcessStart(), mModel.getProcessEnd());
        }
    }

    // 短信申请成功界面更新
    private void handleRequestSMSCodeSuccess() {
        ToastUtil.showToast(mContainer, ResourceStrings
                .getString(ResourceStrings.StringKey.request_sms_success));
        // 去掉加载框
        mMainPage.hideRequestProgress();
        // Passes mMessageLength, which is -1 unless a QCoin request has already set it.
        mMainPage.onCodeRequested(mMessageLength);
    }

    // 短信申请失败界面更新
    private void handleRequestSMSCodeError() {
        mMainPage.onRequestFailed();
    }

    // 自动读取短信验证码后界面更新
    private void handleSMSCodeAutoInput(String smtCode) {
        ToastUtil.showToast(mContainer, ResourceStrings
                .getString(ResourceStrings.StringKey.sms_auto_input));
        mMainPage.fillSmsCode(smtCode);
    }

    private ToastDialog toastDialog;

    private void handleSetSucc() {
        Drawable drawable = ResourceLoader.getInstance(mContainer).getDrawable(
                1073741836);

        toastDialog = new ToastDialog.Builder(mContainer)
                .setMessage(ResourceStrings.getString(ResourceStrings.StringKey.bind_mobile_success)).setIcon(
                        drawable).setDuration(10000L).create();
        toastDialog.show();
        // The dialog is built with a 10000 ms duration, but the runnable posted at 3000 ms
        // broadcasts the bind result and finishes the process, so the flow ends after 3 seconds.
        handler.postDelayed(dismissRunable, 3000);
    }

    private Runnable dismissRunable = new Runnable() {
        public void run() {
            ErrorBroadcaster.broadcastBindResult(mContainer, mModel.getCallerKey());
            QcoinActivity.finishProcess(mModel.getProcessStart(), mModel.getProcessEnd());
            // Clears any further pending posts of this same runnable after it has run once.
            handler.removeCallbacks(this);
        }
    };

    // 申请短信验证码开始
    private void handleStartRequestSMSCode() {
        mMainPage.showRequestProgress();
    }

    private void requestSMSCodeFromQCoin(String mobile) {
        Log2.d(TAG, "enter requestSMSCodeFromQCoin");
        handleStartRequestSMSCode();
        // Stores the number passed in by the page, so verifySMSCodeFromQCoin later sends this
        // number.
        mMobile = mobile;
        RequestParams requestData = new RequestParams();
        // 手机号
        requestData.put("mobile", mobile);
        requestData.put("type", "setyaphonepwd");

        new QcoinBaseHttpRequest(mContainer).request(
                "https://payment.example/YaMobi/sendCaptcha", requestData,
                new QcoinBaseResponseHandler() {
                    @Override
                    public void onSuccessed(JSONObject json) {
                        // 短信申请成功
                        int len = 0;
                        try {
                            // If captcha_len is missing, the exception is only printed. len stays
                            // 0 for setCodeLength, and mMessageLength keeps its previous value (-1
                            // at first).
                            len = json.getInt("captcha_len");
                            mMessageLength = len;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        mMainPage.setCodeLength(len);
                        Log2
                                .e(TAG, "短信申请成功");
                        handleRequestSMSCodeSuccess();
                    }

                    @Override
                    public void onFailed(String status, String code, String msg) {
                        String errorMsg = ResourceStrings
                                .getString(ResourceStrings.StringKey.request_sms_failed);
                        if (!TextUtils.isEmpty(msg)) {
                            errorMsg = msg;
                        }

                        handleRequestSMSCodeError();

                        mErrorModel.errorType = BlankAct.ErrorCategory.PC;
                        mErrorModel.errorMsg = errorMsg;
                        mErrorModel.pcErrorCode = status;

                        // Status "1008" is shown as failure type "3", and any other status as "2".
                        // mErrorModel keeps the status and message for a later handleExit.
                        if ("1008".equals(status)) {
                            mMainPage.showFailure(code, "3", errorMsg);
                        } else {
                            mMainPage.showFailure(code, "2", errorMsg);
                        }
                    }

                    @Override
                    public void onNetWorkError(int status, String msg) {
                        // Network errors only reset the request state and show the message.
                        // mErrorModel is left untouched.
                        handleRequestSMSCodeError();
                        ToastUtil.showToast(mContainer, msg);
                    }
                });
    }

    private void requestSMSCodeFromUC(String boundPhone) {
        // 申请UC的6位验证码
        handleStartRequestSMSCode();
        UserConnection client = new UserConnection(mContainer);
        client.sendSmsCode(boundPhone, new UserConnection.ResultCallBack() {
            @Override
            public void onSucess() {
                // 短信申请成功
                mMainPage.setCodeLength(6);
                handleRequestSMSCodeSuccess();
            }

            @Override
            public void onError(int what, String msg) {
                // 短信申请失败
                handleRequestSMSCodeError();
                ToastUtil.showToast(mContainer, msg);
            }
        });
    }

    private void verifySMSCodeFromQCoin(final String smtCode) {
        Log2.d(TAG, "enter verifySMSCodeFromQCoin");
        mMainPage.showLoading();
        DeviceUtil.hideSoftInput(mContainer);

        RequestParams requestData = new RequestParams();
        // 手机号
        requestData.put("mobile", mMobile);
        requestData.put("type", "setyaphonepwd");
        requestData.put("captcha_code", smtCode);

        new QcoinBaseHttpRequest(mContainer).request(
                "https://payment.example/YaMobi/verifyCaptcha", requestData,
                new QcoinBaseResponseHandler() {
                    @Override
                    public void onSuccessed(JSONObject json) {
                        // 验证码校验成功
                        mMainPage.dismissLoading();
                        // If the response has no token, the exception is printed and MimaSetAct is
                        // still launched with a null verify_code_token.
                        String token = null;
                        try {
                            token = json.getString("token");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        gotoSetMobilePwd(token);
                    }

                    @Override
                    public void onFailed(String status, String code, String msg) {
                        Log2.d(TAG, "enter onFailed");
                        mMainPage.dismissLoading();
                        String errorMsg = ResourceStrings
                                .getString(ResourceStrings.StringKey.error_set_identify);
                        if (!TextUtils.isEmpty(msg)) {
                            errorMsg = msg;
                        }

                        mErrorModel.errorType = BlankAct.ErrorCategory.PC;
                        mErrorModel.errorMsg = errorMsg;
                        mErrorModel.pcErrorCode = status;

                        // Same mapping as the request path: "1008" gives type "3", and any other
                        // status gives "2".
                        if ("1008".equals(status)) {
                            mMainPage.showFailure(code, "3", errorMsg);
                        } else {
                            mMainPage.showFailure(code, "2", errorMsg);
                        }
                    }

                    @Override
                    public void onNetWorkError(int status, String msg) {
                        Log2.d(TAG, "enter onNetWorkError");
                        mMainPage.dismissLoading();
                        ToastUtil.showToast(mContainer, msg);
                    }
                });
    }

    private void gotoSetMobilePwd(String token) {
         // Starts a new QcoinActivity that shows MimaSetAct and carries the token and model. This
         // activity is not finished here.
         Intent intent = new Intent(mContainer, QcoinActivity.class);
         intent.putExtra("verify_code_token", token);
         intent.putExtra("pagetype", MimaSetAct.class.getName());
         intent.putExtra("set_mp_process_model", mModel);
         mContainer.startActivity(intent);
    }

    private void verifySMSCodeFromUC(final String smtCode) {
        Log2.d(TAG, "enter verifySMSCodeFromUC");
        mMainPage.showLoading();
        DeviceUtil.hideSoftInput(mContainer);
        UserConnection client = new UserConnection(mContainer);
        // Copies the current session values from QcoinConfig into mInfo for bindPhone. On success,
        // mInfo's values are written back to QcoinConfig.
        mInfo.qid = QcoinConfig.qid;
        mInfo.tCookie = QcoinConfig.tcookie;
        mInfo.qCookie = QcoinConfig.qcookie;
        client.bindPhone(mMobile, mInfo, smtCode,
                new UserConnection.ResultCallBack() {
                    @Override
                    public void onError(int what, String msg) {
                        // An empty callback message falls back to the local error_set_identify
                        // string.
                        String errorMsg = msg;
                        if (TextUtils.isEmpty(msg)) {
                            errorMsg = ResourceStrings
                                    .getString(ResourceStrings.StringKey.error_set_identify);
                        }
                        ToastUtil.showToast(mContainer, errorMsg);
                        mMainPage.dismissLoading();
                    }

                    @Override
                    public void onSucess() {
                        QcoinConfig.qid = mInfo.qid;
                        QcoinConfig.qcookie = mInfo.qCookie;
                        QcoinConfig.tcookie = mInfo.tCookie;
                        mMainPage.dismissLoading();

                        // Set-password flows continue to MimaSetAct. Bind-only flows show the
                        // success dialog and end through dismissRunable.
                        if (ifSetPassword) {
                            gotoSetMobilePwdUC();
                        } else {
                            handleSetSucc();
                        }
                    }
                });
    }

    private void gotoSetMobilePwdUC() {
         Intent intent = new Intent(mContainer, QcoinActivity.class);
         // Unlike the QCoin path, no verify_code_token is attached.
         intent.putExtra("pagetype", MimaSetAct.class.getName());
         intent.putExtra("set_mp_process_model", mModel);
         mContainer.startActivity(intent);
    }

    /**
     * 接收短信广播
     *
     */
    public class MessageReceivedManager extends BroadcastReceiver {
        private String logTag = "MyReceivedManagerPWP";

        public MessageReceivedManager() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Object[] pdus;
            try {
                Log2.e("TAG", "MessageReceivedManager onReceive");
                if (intent.getAction().equals(RECEIVE_MESSAGE)) {
                    Bundle bundler = intent.getExtras();

                    // The pdus extra holds raw PDU byte arrays. Each one is converted with
                    // SmsMessage.createFromPdu before its body is parsed.
                    pdus = (Object[]) bundler.get("pdus");

                    if (pdus != null && pdus.length > 0) {
                        Log2.d(logTag, "pdus.length is : "
                                + pdus.length);
                        SmsMessage[] msg = new SmsMessage[pdus.length];

                        for (int i = 0; i < pdus.length; i++) {
                            msg[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                        }

                        for (SmsMessage curMsg : msg) {
                            String message = curMsg.getMessageBody();
                            Log2.e(logTag,
                                    "get message content.");
                            // The parser receives the expected code length. Every message in the
                            // batch is tried, and each code found is filled in, so a later match
                            // overwrites an earlier one.
                            String smsCode = DeviceUtil.SmsCodeParser.parse(context,
                                    message, mMessageLength);
                            if (smsCode != null) {
                                handleSMSCodeAutoInput(smsCode);
                            }
                        }
                    }
                } else {
                    Log2.e(logTag, "not our message.");
                }
            } catch (Exception e) {
                Log2.e(logTag, "Exception", e);
            } catch (OutOfMemoryError e) {
                Log2.e(logTag, "catch OutOfMemoryError");
            }
        }
    }

    /**
     * 添加注册的广播
     *
     */
    public void myRegitsterBroadcast() {
        Log2.e(TAG, "enter myRegitsterBroadcast()");
        // The receiver is built lazily. isSMSReceiverReg becomes true only after registerReceiver
        // returns, so a failed registration leaves the flag false and a later call can retry.
        if (null == mMessageReceivedManager) {
            try {
                mMessageReceivedManager = new MessageReceivedManager();
            } catch (Exception e) {
                Log2.e(TAG,
                        "new MessageReceivedManager failed.");
            }
        }
        if (null != mMessageReceivedManager && false == isSMSReceiverReg) {
            try {
                mContainer.registerReceiver(mMessageReceivedManager, new IntentFilter(
                        RECEIVE_MESSAGE));
                isSMSReceiverReg = true;
                Log2.e(TAG,
                        "register MessageReceivedManager success.");
            } catch (Exception e) {
                Log2.e(TAG,
                        "register MessageReceivedManager failed.");
            }
        }
    }

    /**
     * 取消注册广播
     *
     */
    public void myUnRegisterBroadcast() {
        Log2.e(TAG, "enter myUnRegisterBroadcast()");
        // On success the reference is dropped along with the flag, so the next
        // myRegitsterBroadcast builds a new receiver. On failure both stay as they were.
        if (null != mMessageReceivedManager && true == isSMSReceiverReg) {
            try {
                mContainer.unregisterReceiver(mMessageReceivedManager);
                mMessageReceivedManager = null;
                isSMSReceiverReg = false;
                Log2.e(TAG,
                        "unregister MessageReceivedManager success.");
            } catch (Exception e) {
                Log2.e(TAG,
                        "unregister MessageReceivedManager failed.");
            }
        }
    }


}
