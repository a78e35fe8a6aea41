/*
 * Runs a payment screen hosted by a QcoinActivity, from loading the order to returning a result to
 * the caller. onCreate reads a token and secKey from the launch intent, builds the main page and
 * sends a signed getOrder request; its callback checks the response signature and the supported
 * pay types before handing the order to the page. User actions arrive through the PayViewListener
 * methods, and each one sends a request whose Callback reads the status and result_code and then
 * updates the page, shows a toast or shows a dialog. createOrderInfo supplies the token and secKey
 * to every request, and mOrderModel is updated after password changes. Two broadcast receivers are
 * registered on demand and removed on the exit paths and in onDestroy; results go back through
 * setResult with a pay_state extra.
 */
package com.zentero.qcoinpay.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.qihoo360.mobilesafe.telephonyInterface.OperatorInterface;
import com.zentero.framework.MD5;
import com.zentero.framework.Log2;
import com.zentero.framework.net.http.HttpRequest;
import com.zentero.framework.net.http.HttpRequest.Callback;
import com.zentero.framework.net.http.HttpRequest.Method;
import com.zentero.qcoinpay.ActView;
import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.QcoinUtil;
import com.zentero.qcoinpay.listener.PayViewListener;
import com.zentero.qcoinpay.QcoinBaseHttpRequest;
import com.zentero.qcoinpay.common.ResourceStrings;
import com.zentero.qcoinpay.json.models.OrderModel;
import com.zentero.qcoinpay.json.models.OrderInfo;
import com.zentero.qcoinpay.payview.page.PassWordPage;
import com.zentero.qcoinpay.payview.page.PassWordResetPayPage;
import com.zentero.qcoinpay.payview.page.PayMainPage;
import com.zentero.qcoinpay.payview.customview.CustomDialog;
import com.zentero.qcoinpay.utils.DeviceUtil;
import com.zentero.qcoinpay.utils.ErrorBroadcaster;
import com.zentero.qcoinpay.utils.ProgressUtil;
import com.zentero.qcoinpay.utils.RiskInfoCollector;
import com.zentero.qcoinpay.utils.ToastUtil;
import com.zentero.qcoinpay.utils.PathConfig;
import com.zentero.qcoinpay.config.QcoinConfig;
import com.zentero.qcoinpay.request.PayRequest;
import com.zentero.qcoinpay.request.SmsCodeRequest;
import com.zentero.qcoinpay.request.SmsCodeRequest.SmsType;
import com.zentero.qcoinpay.request.ResetPwdRequest;
import com.zentero.qcoinpay.request.SetPwdRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts both as the activity's delegate (ActView lifecycle and key events) and as the listener the
 * pages call back into (PayViewListener), so the pages never send requests themselves.
 */
public class PayAct implements ActView, PayViewListener {
    private static final String TAG = "PayAct";
    /**
     * Used both as the IntentFilter action when MessageReceivedManager is registered and as the
     * action checked again inside its onReceive.
     */
    public static final String RECEIVE_MESSAGE = "android.provider.Telephony.SMS_RECEIVED";

	private QcoinActivity mContainer;
	private Intent mIntent;
	/**
	 * Built once in onCreate from the intent extras and null before that; its token and secKey go
	 * into every request, and the secKey is also the suffix in the getOrder signature check.
	 */
	private OrderInfo createOrderInfo;
	/**
	 * Set only when a getOrder response parses fully; setPwdCallback and SetResultReceiver later
	 * change it and push it back to the controller.
	 */
	private OrderModel mOrderModel;
	private PayMainPage mPayMainPage;
	private PassWordPage passWordPage;
	private PassWordResetPayPage mPassWordResetPayPage;
	private CustomDialog exitDialog;
	private CustomDialog errorDialog;
	/**
	 * Holds the mer_trade_code of the last successful payment, which showResultPage returns to the
	 * caller.
	 */
	private String mOderNum;
    private RiskInfoCollector mRiu;
    /**
     * Created lazily in myRegitsterBroadcast and set back to null after a successful unregister.
     */
    private MessageReceivedManager mMessageReceivedManager;
    /**
     * Non-null only while registered; registSetMobilePwdResultReceiver uses this to avoid
     * registering twice.
     */
    private SetResultReceiver mReceiver;
    
    public PayAct(QcoinActivity container){
    	mContainer = container;
    }

	/**
	 * String codes compared with a server's err_show_type in showErrorMsgByServer: "1" shows a
	 * toast, "2" a dialog that stays, and "3" a dialog that exits the activity on confirm.
	 */
	public class ErrorShowType {
		public static final String TYPE_TOAST = "1";
		public static final String TYPE_DIALOG = "2";
		public static final String TYPE_DIALOG_EXIT = "3";
	}
	
	/**
	 * Callback for the single getOrder request sent from onCreate. Loading is hidden first so that
	 * every branch below leaves the page usable.
	 */
	private Callback getOrderCallback = new Callback() {
		
		@Override
		public void onResult(int resultStatus, JSONObject json) {
			mPayMainPage.hideLoading();
			// Statuses 2 to 5 each map to their own network message in an exit dialog; any other
			// status apart from 1 returns without showing anything.
			if(resultStatus == 5){
            	showErrorDialog(ResourceStrings.getString(ResourceStrings.StringKey.net_ex)); 
            	return;
            }else if(resultStatus == 4){
            	showErrorDialog(ResourceStrings.getString(ResourceStrings.StringKey.net_nullpointer)); 
            	return;
            }else if(resultStatus == 3){
            	showErrorDialog(ResourceStrings.getString(ResourceStrings.StringKey.net_timeout)); 
            	return;
            }else if(resultStatus == 2){
            	showErrorDialog(ResourceStrings.getString(ResourceStrings.StringKey.net_io)); 
            	return;
            }else if(resultStatus != 1){
            	return;
            }

            // orderMap collects every record field as a string, including sign, for the signature
            // check; mOrder stays null unless result_code is 0000 and the whole record parses.
            String errorMsg = null;
        	HashMap<String, String> orderMap = new HashMap<String, String>();
            OrderModel mOrder = null;
            JSONObject params = null;
            // 可获得返回数据
            if (null != json) {
	            Log2.e("getOrderCallback", json.toString());

            	String resultCode = null;
            	// result_code is read before result_msg, so if only result_msg is missing, the
            	// code survives the exception and the message stays null.
            	try {
            		resultCode = json.getString("result_code");
            		errorMsg = json.getString("result_msg");
            	}catch (JSONException e) {
            		Log2.e(TAG, "JSONException", e);
            	}
            	
	            if ((null != resultCode) && "0000".equals(resultCode)) {
	           		try {
	           			OrderModel order = new OrderModel();
						params = json.getJSONObject("record");
						Log2.e("OrderModel", params.toString());
						// Each record key is copied into both the map and the model; mOrderModel
						// is assigned only after the loop, so a JSONException partway through
						// leaves it untouched.
						Iterator<String> it = params.keys ();
						while (it.hasNext ()) {
							String key = it.next ();
							String data = params.getString(key);
							orderMap.put(key, data);
							order.setValue(key, data);
						}
						mOrderModel = order;
						mOrder = order;
	           		} catch (JSONException e) {
	           			Log2.e(TAG, "JSONException", e);
	           		}
	            }
            }
            
            // Checks run in order: no order shows the server message or pay_fail, a bad signature
            // shows the verify-failed message, then the pay type is checked. Only an order that
            // passes all three reaches the page, with MOBILE_QCOIN preselected.
            if(null == mOrder){
            	if(null == errorMsg || "".equals(errorMsg)){
            		errorMsg = ResourceStrings.getString(ResourceStrings.StringKey.pay_fail);
            	}
            	showErrorDialog(errorMsg);
            } else if (!vertifyGetOrderSign(orderMap)) {
				showErrorDialog(ResourceStrings
						.getString(ResourceStrings.StringKey.dialog_vertify_failed));
            } else if (ifSupportQcoin(mOrder.supportPayType)) {
				mPayMainPage.setOrder(mOrder);
				mPayMainPage.payStatus.setPayType("MOBILE_QCOIN");// 默认选中
            } else {
            	showErrorDialog(ResourceStrings.getString(ResourceStrings.StringKey.error_nosupport));
            }
		}
	};
	
	/**
	 * Substring test, so "MOBILE_QCOIN_RESET" or a comma-joined list that includes the type also
	 * passes; null or empty gives false.
	 */
	private boolean ifSupportQcoin(String supportPayType) {
        if (!TextUtils.isEmpty(supportPayType)) {
            if (supportPayType.contains("MOBILE_QCOIN")) {
                return true;
            }
        }
        return false;
	}
	
	/**
	 * 校验getOrder接口返回数据的签名
	 * 
	 * @param reponseMap
	 *            HashMap<String, String> 接口返回的数据
	 */
	private boolean vertifyGetOrderSign(HashMap<String, String> reponseMap) {

		// /得到 Map.Entry 对象集
		List<Map.Entry<String, String>> list = new ArrayList<java.util.Map.Entry<String, String>>(
				reponseMap.entrySet());
		// 按key排序
		Collections.sort(list, new Comparator<Map.Entry<String, String>>() {
			@Override
			public int compare(Map.Entry<String, String> entry1,
					Map.Entry<String, String> entry2) {
				// Plain String.compareTo, so the order is case-sensitive and by UTF-16 code unit:
				// "Amount" sorts before "amount", and "b_x" before "ba". Map keys are unique, so
				// no two entries compare equal.
				return entry1.getKey()
						.compareTo(entry2.getKey());
			}
		});

		// 以 key=value& 拼接，sign 字段单独取出
		StringBuilder key2value = new StringBuilder();
		// Receives the record's own sign value, and stays "" if the record has no sign key.
		String s = "";
		// Example: for the record {b=2, a=1, sign=X}, the sorted entries build "a=1&b=2&" while
		// sign is skipped wherever it sorts. The trailing & is then removed, secKey is appended
		// with no separator, and the MD5 of "a=1&b=2"+secKey is compared with X.
		for (Map.Entry<String, String> entry : list) {
			String getOrderKey = entry.getKey();
			String getOrderValue = entry.getValue();
			if ("sign".equals(getOrderKey)) {
				s = getOrderValue;
				continue;
			}
			key2value.append(getOrderKey).append("=").append(getOrderValue)
					.append("&");
		}
		// Guards the empty case: a record that holds only sign leaves the builder empty, so
		// nothing is deleted and only secKey is digested.
		if (key2value.toString().endsWith("&")) {
			key2value.deleteCharAt(key2value.length() - 1);
		}

		String seckey = key2value.append(createOrderInfo.secKey).toString();
		String sign = MD5.getMD5(seckey);
        Log2.i(TAG, "sign=" + sign + "order.sign=" + s);
		// 签名验证,使用 order.sign
		return sign.equals(s);
	}

    /**
     * The toast is always shown; the reset page is told only when it exists and its view is on
     * screen, so a hidden page keeps its state.
     */
    private void handleRequestSMSCodeError() {
		ToastUtil.showToast(mContainer, ResourceStrings.getString(ResourceStrings.StringKey.request_sms_failed));
		
		if (mPassWordResetPayPage != null && mPassWordResetPayPage.getView().isShown()) {
			mPassWordResetPayPage.onSmsRequestFailed();
		}
    }
    
    /**
     * Stays -1 until a smscodelen value arrives. It is never reset, so a later response without
     * that field keeps the previous length for both the reset page and the SMS parser.
     */
    private int mMessageLength = -1;
	/**
	 * Callback for the SMS code request sent from clickRequestSMSCode. Statuses 2 to 5 and a null
	 * body all take the same error path.
	 */
	private Callback requestSMSCode = new Callback() {

		@Override
		public void onResult(int resultStatus, JSONObject json) {
			if(resultStatus == 5){
            	handleRequestSMSCodeError();
            	return;
            }else if(resultStatus == 4){
            	handleRequestSMSCodeError();
            	return;
            }else if(resultStatus == 3){
            	handleRequestSMSCodeError();
            	return;
            }else if(resultStatus == 2){
            	handleRequestSMSCodeError();
            	return;
            }else if(resultStatus != 1){
            	return;
            }

			if (json == null) {
				handleRequestSMSCodeError();
				return;
			}

			String resultCode = null;
			String resultMsg = null;
			String errShowType = null;
			String defaultMsg = ResourceStrings
					.getString(ResourceStrings.StringKey.request_sms_failed);
			// Fields are read in this order: result_code, err_show_type (optString never throws),
			// result_msg, then smscodelen. A missing smscodelen throws after the first three are
			// set, and mMessageLength keeps its old value.
			try {
				resultCode = json.getString("result_code");
				errShowType = json.optString("err_show_type");
				resultMsg = json.getString("result_msg");
				mMessageLength = json.getInt("smscodelen");
				Log2.e(TAG, "requestSMSCode, smscodelen is : " + mMessageLength);
			} catch (JSONException e) {
				Log2.e(TAG, "JSONException", e);
			}
			Log2.e(TAG, "requestSMSCode json is : " + json.toString());

			if (resultMsg == null || resultMsg.equals("")) {
				resultMsg = defaultMsg;
			}
			
			if ((null != resultCode) && "0000".equals(resultCode)) {
				Log2.e(TAG, "短信申请成功");
				handleRequestSMSCodeSuccess();
			} else {
				// On failure the generic request-failed toast is shown first, then the server
				// message as a toast unless err_show_type asks for a dialog.
				handleRequestSMSCodeError();
				showErrorMsgByServer(errShowType, ErrorShowType.TYPE_TOAST, resultMsg);
			}
		}
	};
    
    /**
     * Passes mMessageLength to the reset page, which may still be -1 if no response has carried
     * smscodelen.
     */
    private void handleRequestSMSCodeSuccess() {
		ToastUtil.showToast(mContainer, ResourceStrings.getString(ResourceStrings.StringKey.request_sms_success));

		if (mPassWordResetPayPage != null && mPassWordResetPayPage.getView().isShown()) {
			mPassWordResetPayPage.onSmsRequestSuccess();
			mPassWordResetPayPage.setSmsCodeLength(mMessageLength);
		}
	}
    
    /**
     * Called from MessageReceivedManager for each parsed code. The toast always appears, but the
     * code is filled in only while the reset page is visible.
     */
    private void handleSMSCodeAutoInput(String code) {
		ToastUtil.showToast(mContainer, ResourceStrings.getString(ResourceStrings.StringKey.sms_auto_input));
		
		if (mPassWordResetPayPage != null
				&& mPassWordResetPayPage.getView().isShown()) {
			mPassWordResetPayPage.setSmsCode(code);
		}
	}

	/**
	 * Set by clickSetPwd before the request executes and read by setPwdCallback to record which
	 * question was chosen.
	 */
	private String curQuestion = null;
	/**
	 * Callback for the set-password request sent from clickSetPwd; it reports every failure as a
	 * toast rather than a dialog.
	 */
	private Callback setPwdCallback = new Callback() {
		
		@Override
		public void onResult(int resultStatus, JSONObject json) {
			mPayMainPage.hideLoading();
			if(resultStatus == 5){
            	ToastUtil.showToast(mContainer, ResourceStrings.getString(ResourceStrings.StringKey.net_ex));
				return;	
            }else if(resultStatus == 4){
            	ToastUtil.showToast(mContainer, ResourceStrings.getString(ResourceStrings.StringKey.net_nullpointer));
				return;	
            }else if(resultStatus == 3){
            	ToastUtil.showToast(mContainer, ResourceStrings.getString(ResourceStrings.StringKey.net_timeout));
				return;	
            }else if(resultStatus == 2){
            	ToastUtil.showToast(mContainer, ResourceStrings.getString(ResourceStrings.StringKey.net_io));
				return;	
            }else if(resultStatus != 1){
            	return;
            }

			if (json == null) {
				ToastUtil.showToast(mContainer, ResourceStrings.getString(ResourceStrings.StringKey.msg_setpwd_failed));
				return;	
			}
			
			try {
				String resultCode = json.getString("result_code");
				if ("0000".equals(resultCode)) {
					ToastUtil.showToast(mContainer, ResourceStrings
							.getString(ResourceStrings.StringKey.msg_setpwd_success));
					passWordPage.close();
					String question = curQuestion;
					// The question id is parsed as a 1-based index into SetPwdRequest.payTypes:
					// "2" selects payTypes[1]. A non-numeric id or one outside that range throws
					// here.
					mOrderModel.setQuestion(question, SetPwdRequest.payTypes[Integer.valueOf(question).intValue() - 1]);
					mPayMainPage.payStatus.controller.updateOrder(mOrderModel);
					// After the updated order reaches the controller, page 0 is shown if
					// payStatus.hasRemaining() is true, otherwise page 4.
					if (mPayMainPage.payStatus.hasRemaining()) {
						Log2.e("---","normal");
						mPayMainPage.payStatus.controller.showPage(0);
					} else {
						Log2.e("---", "nomore");
						mPayMainPage.payStatus.controller.showPage(4);
					}
				} else {
					// A missing result_msg throws, which sends control to the catch below and its
					// generic set-password failure toast.
					String err_show_type = json.optString("err_show_type");
					String result_msg = json.getString("result_msg");
					if(TextUtils.isEmpty(result_msg))
						result_msg = ResourceStrings.getString(ResourceStrings.StringKey.msg_setpwd_failed);
					showErrorMsgByServer(err_show_type, ErrorShowType.TYPE_TOAST, result_msg);
				}
			} catch (JSONException e) {
				ToastUtil.showToast(mContainer, ResourceStrings.getString(ResourceStrings.StringKey.msg_setpwd_failed));
				Log2.e(TAG, "JSONException", e);
			}
		}
	};
	
	/**
	 * Callback for both clickResetPwd overloads. Loading is hidden only on failure paths; on 0000
	 * it stays up because PayAfterResetPwd sends a pay request whose callback hides it.
	 */
	private Callback resetPwdCallback = new Callback() {
		
		@Override
		public void onResult(int resultStatus, JSONObject json) {
			if(resultStatus == 5){
            	mPayMainPage.hideLoading();
            	ToastUtil.showToast(mContainer, ResourceStrings.getString(ResourceStrings.StringKey.net_ex));
            	return;
            }else if(resultStatus == 4){
            	mPayMainPage.hideLoading();
            	ToastUtil.showToast(mContainer, ResourceStrings.getString(ResourceStrings.StringKey.net_nullpointer));
            	return;
            }else if(resultStatus == 3){
            	mPayMainPage.hideLoading();
            	ToastUtil.showToast(mContainer, ResourceStrings.getString(ResourceStrings.StringKey.net_timeout));
            	return;
            }else if(resultStatus == 2){
            	mPayMainPage.hideLoading();
            	ToastUtil.showToast(mContainer, ResourceStrings.getString(ResourceStrings.StringKey.net_io));
            	return;
            }else if(resultStatus != 1){
            	return;
            }

            String errorMsg = null;

            String resultCode = null;
            String defaultMsg = ResourceStrings.getString(ResourceStrings.StringKey.msg_setpwd_failed);
            
            // A null body passes a null err_show_type, so the default toast type applies.
            if (null == json) {
            	mPayMainPage.hideLoading();
            	mPassWordResetPayPage.resetState();
                showErrorMsgByServer(null, ErrorShowType.TYPE_TOAST, defaultMsg);
            } else {
                Log2.i(TAG, "setPwdCallback, json is :" + json.toString());
                String err_show_type = null;
            	try {
            		resultCode = json.getString("result_code");
            		err_show_type = json.optString("err_show_type");
            		errorMsg = json.getString("result_msg");
                } catch (JSONException e) {
                    Log2.e(TAG, "JSONException", e);
                }
            	
            	// showMsg, which falls back to the default text, is used only in the final else;
            	// the 600116 and 600124 branches pass errorMsg as received.
            	String showMsg = !TextUtils.isEmpty(errorMsg) ? errorMsg : defaultMsg;
            	
                if ((null != resultCode) && "0000".equals(resultCode)) {
        			Log2.i(TAG, "setPwdCallback, start pay.");
       	            // 开始支付
                	PayAfterResetPwd(mPassWordResetPayPage.getPayPwd());
                } else if ((null != resultCode) && "600116".equals(resultCode)) {
                	mPayMainPage.hideLoading();
                	mPassWordResetPayPage.resetState();
                	showErrorMsgByServer(err_show_type, ErrorShowType.TYPE_TOAST, errorMsg);
                } else if ((null != resultCode) && "600124".equals(resultCode)) {
                	mPayMainPage.hideLoading();
                	mPassWordResetPayPage.resetState();
                	showErrorMsgByServer(err_show_type, ErrorShowType.TYPE_DIALOG_EXIT, errorMsg);
                } else {
                	mPayMainPage.hideLoading();
                	mPassWordResetPayPage.resetState();
                	showErrorMsgByServer(err_show_type, ErrorShowType.TYPE_TOAST, showMsg);
                }
                
            }
		}
	};
	
	/**
	 * Pays with the newly set password, using the same token and secKey. Unlike clickBuy, every
	 * path except result 8805 ends at resetState below, including statuses 2 to 5 and unknown
	 * statuses.
	 */
	private void PayAfterResetPwd(String paypwd) {
		Callback callback = new Callback() {
			
			@Override
			public void onResult(int resultStatus, JSONObject json) {
				mPayMainPage.hideLoading();
				if(resultStatus == 5){
	            	showErrorDialog(ResourceStrings.getString(ResourceStrings.StringKey.net_ex)); 
	            }else if(resultStatus == 4){
	            	showErrorDialog(ResourceStrings.getString(ResourceStrings.StringKey.net_nullpointer)); 
	            }else if(resultStatus == 3){
	            	showErrorDialog(ResourceStrings.getString(ResourceStrings.StringKey.net_timeout)); 
	            }else if(resultStatus == 2){
	            	showErrorDialog(ResourceStrings.getString(ResourceStrings.StringKey.net_io)); 
	            }else if(resultStatus == 1){
					String errorMsg = ResourceStrings.getString(ResourceStrings.StringKey.pay_fail);
		            
		            String resultCode = null;
	                String oederNum = null;
		            if (null != json) {
		                Log2.i(TAG, "PayAfterResetPwd json is : " + json.toString());
		            	try {
		            		resultCode = json.getString("result_code");
		            		errorMsg = json.getString("result_msg");
		            		 // record and mer_trade_code are read after result_code and
		            		 // result_msg, so a missing record keeps both of those and leaves
		            		 // oederNum null.
		            		 JSONObject order = json.getJSONObject("record");
			                 oederNum = order.getString("mer_trade_code");
		            	}catch (Exception e) {
		            		Log2.e(TAG, "Exception", e);
		            	}
		            }
		            
		            if (TextUtils.isEmpty(errorMsg)) {
		            	errorMsg = ResourceStrings.getString(ResourceStrings.StringKey.pay_fail);
		            }
		            
		            if (null != resultCode) {
			            // 交易成功
		            	if (resultCode.equals("0000")) {
		            		mOderNum = oederNum;
		    	 			showResultPage("MOBILE_QCOIN", mOderNum, false);
		                } else if (resultCode.equals("8805")) {
		                    // On 8805 the dialog's confirm only closes the sub page, then the
		                    // reset page is closed and the controller shows page 0 or 4 depending
		                    // on hasRemaining. The early return skips resetState.
		                    showErrorDialog(errorMsg, false);
		                    mPassWordResetPayPage.close();
		                    if (mPayMainPage.payStatus.hasRemaining()) {
								Log2.e("---", "haspaypwd");
		                    	mPayMainPage.payStatus.controller.showPage(0);
		                    } else {
								Log2.e("---", "nomore");
		                    	mPayMainPage.payStatus.controller.showPage(4);
		                    }
		                    return;
		                }
		                else {
		                    showErrorDialog(errorMsg);
		                }
		            } else {
		            	showErrorDialog(errorMsg);
		            }
	            }
				mPassWordResetPayPage.resetState();
			}
		};
		
		HttpRequest.Task task = new PayRequest(mContainer, callback).requestWithPassword(paypwd, createOrderInfo.token, createOrderInfo.secKey);
		task.execute();
	}
	
	/**
	 * Valid only after onCreate, because mPayMainPage is null until then.
	 */
	@Override
	public ViewGroup getRootViewGroup() {
		return mPayMainPage.getRootView();
	}

	/**
	 * Android requires requestWindowFeature before setContentView, which is why it runs this
	 * early. A basefolder without a trailing separator gets one, for example "/data/res" becomes
	 * "/data/res/"; an empty value leaves PathConfig.resDir unchanged.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		mIntent = mContainer.getIntent();
		
		mContainer.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		Bundle data = mIntent.getExtras();
		String basefolder = data.getString("basefolder_load");
		if (!TextUtils.isEmpty(basefolder)) {
			if (!basefolder.endsWith(File.separator)) {
				basefolder = basefolder + File.separator;
			}
			PathConfig.resDir = basefolder;
		}
		Log2.i(TAG, "onCreate() --> res dir = " + PathConfig.resDir);
		
		String token = mIntent.getStringExtra("token");
		String secKey = mIntent.getStringExtra("seckey");
		
		// The OrderInfo must exist before the page is built, because PayMainPage receives it.
		createOrderInfo = new OrderInfo(token, secKey);
		mPayMainPage = new PayMainPage(mContainer, createOrderInfo, this);
		
		mContainer.setContentView(mPayMainPage.getRootView());
		// The operator init and the risk collector are each wrapped separately, so a failure in
		// either one still lets the order request go out.
		try {
			OperatorInterface.init(mContainer.getApplicationContext());
		} catch (Exception e) {
			Log2.e(TAG, "Exception", e);
		}
        try {
            mRiu = new RiskInfoCollector(mContainer);
            mRiu.onStart();
        } catch (Exception e) {
            e.printStackTrace();
        }
		
		// Sent last, so that mPayMainPage exists for showLoading and for the callback.
		requestOrderInfo(mContainer, createOrderInfo, getOrderCallback);

		isSMSReceiverReg = false;
	}

	/**
	 * Does nothing while a receiver is registered. The filter action is the package name joined
	 * directly to "pay_is_caller", so "com.a.b" gives "com.a.bpay_is_caller". If registration
	 * fails, mReceiver is reset so the next call can retry.
	 */
	private void registSetMobilePwdResultReceiver() {
		if (mReceiver == null) {
			try {
				IntentFilter filter = new IntentFilter(
						mContainer.getPackageName() + "pay_is_caller");
				mReceiver = new SetResultReceiver();
				mContainer.registerReceiver(mReceiver, filter);
			} catch (Exception e) {
				e.printStackTrace();
				mReceiver = null;
			}
		}
	}
	/**
	 * If unregisterReceiver throws, mReceiver stays non-null, so registSetMobilePwdResultReceiver
	 * will not register again.
	 */
	private void unregistSetMobilePwdResultReceiver() {
		if (mReceiver != null) {
			try {
				mContainer.unregisterReceiver(mReceiver);
				mReceiver = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Registers the SMS receiver at most once, guarded by isSMSReceiverReg. If registration fails,
	 * the instance is kept for the next attempt.
	 */
	public void myRegitsterBroadcast(){
		Log2.e(TAG, "enter myRegitsterBroadcast()");
		if (mMessageReceivedManager == null) {
			try {
				mMessageReceivedManager = new MessageReceivedManager();
			} catch (Exception e) {
				Log2.e(TAG, "new MessageReceivedManager failed.");
			}
		}
		
		if (mMessageReceivedManager != null && isSMSReceiverReg == false) {
			try {
				mContainer.registerReceiver(mMessageReceivedManager, new IntentFilter(RECEIVE_MESSAGE));
				isSMSReceiverReg = true;
				Log2.e(TAG, "register MessageReceivedManager success.");
			} catch (Exception e) {
				Log2.e(TAG, "register MessageReceivedManager failed.");
			}
		}
	}

	/**
	 * Tracked apart from mMessageReceivedManager because the object can exist while its
	 * registration has failed.
	 */
	private boolean isSMSReceiverReg = false;
	/**
	 * Drops the receiver instance after unregistering, so the next registration builds a fresh
	 * one.
	 */
	public void myUnRegisterBroadcast(){
		Log2.e(TAG, "enter myUnRegisterBroadcast()");
		if (mMessageReceivedManager != null && isSMSReceiverReg) {
			try {
				mContainer.unregisterReceiver(mMessageReceivedManager);
				mMessageReceivedManager = null;
				isSMSReceiverReg = false;
				Log2.e(TAG, "unregister MessageReceivedManager success.");
			} catch (Exception e) {
				Log2.e(TAG, "unregister MessageReceivedManager failed.");
			}
		}
	}
	
    /**
     * Inner, non-static class: it reads the enclosing mMessageLength and calls
     * handleSMSCodeAutoInput on the same PayAct.
     */
    public class MessageReceivedManager extends BroadcastReceiver {
		private String tag = "MyReceivedManagerPWP";
		public MessageReceivedManager () {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				Log2.e("TAG", "MessageReceivedManager onReceive");
				if (intent.getAction().equals(RECEIVE_MESSAGE)) {
				    // The "pdus" extra holds one raw PDU per message part. Each part is converted
				    // and parsed on its own, so the parts of a multipart SMS are not joined before
				    // DeviceUtil.SmsCodeParser looks for a code of length mMessageLength.
				    Object[] sms = (Object[]) intent.getExtras().get("pdus");
				    if (sms != null && sms.length > 0) {
					    Log2.v(tag, "pdus.length is : " + sms.length);
					    SmsMessage[] message = new SmsMessage[sms.length];
					    for (int i = 0; i < sms.length; i++){
					        message[i] = SmsMessage.createFromPdu((byte[])sms[i]);
					    }
					    
					    for (SmsMessage currentMessage : message) {
					        String messageContent = currentMessage.getMessageBody();
					        Log2.e(tag, "get message content");

							String code = DeviceUtil.SmsCodeParser.parse(context, messageContent, mMessageLength);
							if (code != null) {
								handleSMSCodeAutoInput(code);
							}
					    }
				    }
				}else{
					Log2.e(tag, "not our message.");
				}
			} catch (Exception e) {
				Log2.e(tag, "Exception", e);
			} catch (OutOfMemoryError e) {
				Log2.e(tag, "catch OutOfMemoryError");
			}
		}
	}

	/**
	 * Calls restoreState(200) only when the page, payStatus and controller all exist and nothing
	 * is loading or shown as a sub page.
	 */
	@Override
	public void onResume() {
		if (mPayMainPage == null || mPayMainPage.payStatus == null || mPayMainPage.payStatus.controller == null) {
			Log2.d(TAG, "onResume res not ready.");
		} else {
			if (!mPayMainPage.isLoading() && !mPayMainPage.isSubPageShowing()) {
				mPayMainPage.payStatus.controller.restoreState(200);
			}
		}
	}

	@Override
	public void onPause() {
        mRiu.onStop();
	}

	/**
	 * Removes the dialogs and both receivers, then undoes the OperatorInterface.init call made in
	 * onCreate.
	 */
	@Override
	public void onDestroy() {
		dismissDialog();
		myUnRegisterBroadcast();
		unregistSetMobilePwdResultReceiver();
		try {
			OperatorInterface.reset();
		} catch (Exception e) {
			Log2.e(TAG, "Exception", e);
		}
	}

	/**
	 * Hides the loading view only if it is showing; the receivers stay registered until onDestroy.
	 */
	@Override
	public void onFinish() {
		dismissDialog();
		if (mPayMainPage != null && mPayMainPage.isLoading()) {
			mPayMainPage.hideLoading();
		}
	}
	
	/**
	 * The fields are cleared after dismissing, so calling this again does nothing.
	 */
	private void dismissDialog() {
		if (exitDialog != null) {
			exitDialog.dismiss();
			exitDialog = null;
		}
		if (errorDialog != null) {
			errorDialog.dismiss();
			errorDialog = null;
		}
	}

	/**
	 * Back is handled in this priority: loading (swallowed), the controller's password page,
	 * passWordPage, the reset page, a visible error dialog (nothing happens), a sub page, then the
	 * root page exits, and anything else asks to confirm exit. Returns true for every back press
	 * and false for other keys.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log2.i(TAG, "Key Down!, keyCode = " + keyCode);
		boolean flag = keyCode == KeyEvent.KEYCODE_BACK;
		if (KeyEvent.KEYCODE_BACK == keyCode) {		
			if ((mPayMainPage != null) && (mPayMainPage.isLoading())) {
				// do nothing
			} else if (mPayMainPage != null && mPayMainPage.payStatus != null
					&& mPayMainPage.payStatus.controller != null
					&& mPayMainPage.payStatus.controller.isShowingPwd()) {
				mPayMainPage.payStatus.controller.closePwdPage();
			} else if (passWordPage != null && passWordPage.getView() != null && passWordPage.getView().isShown()) {
				passWordPage.close();
	        } else if (mPassWordResetPayPage != null && mPassWordResetPayPage.getView() != null
					&& mPassWordResetPayPage.getView().isShown()) {
	            mPassWordResetPayPage.close();
			} else if (errorDialog != null && errorDialog.isShowing()) {
			} else {
				if (mPayMainPage != null && mPayMainPage.isSubPageShowing()) {
					mPayMainPage.closeSubPage();
				} else if (mPayMainPage != null && mPayMainPage.isRootPage()) {
					// pay_state is 700 when QcoinConfig.supportFlag is "Y" and 800 otherwise;
					// showErrorDialog, showExitPop and showResultPage make the same choice. Here
					// the result code is 100.
					Intent intent = new Intent();
					if("Y".equals(QcoinConfig.supportFlag)){
            			intent.putExtra("pay_state", 700);
            		} else {
            			intent.putExtra("pay_state", 800);
            		}
    	    		mContainer.setResult(100, intent);
    	    		QcoinActivity.exit();
				} else {
					showExitPop();
				}
			}
		}
		return flag;
	}

	/**
	 * ProgressUtil.show runs for every call, including unknown class names and page values other
	 * than 200. Only 200 returns to the main page, and leaving the reset page also unregisters the
	 * SMS receiver.
	 */
	@Override
	public void goBack(String className, int pageValue) {
		ProgressUtil.show(mContainer);
		if (className.equals(PassWordPage.class.getName())) {
			if (pageValue == 200) {
				mPayMainPage.backToMain();
			}
		} else if (className.equals(PassWordResetPayPage.class.getName())) {
			if (pageValue == 200) {
				mPayMainPage.backToMain();
				myUnRegisterBroadcast();
			}
		}
	}

	/**
	 * Builds a new PassWordPage on every call, sized to fill its parent, then re-enables the view
	 * that triggered it.
	 */
	@Override
	public void showNewWindow(String state, String phone, View view) {
		if ("MOBILE_QCOIN".equals(state)) {
			passWordPage = new PassWordPage(mContainer, phone, this);
			View v = passWordPage.getView();
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT);
			v.setLayoutParams(lp);
			mPayMainPage.addView(v);
			view.setEnabled(true);
		}
	}
	
	/**
	 * The reset page is created once and reused, but it is added to mPayMainPage on every call.
	 * SMS listening starts only when user_question is non-empty.
	 */
	@Override
	public void showNewWindow(String state, String phone, String user_question, String question_tips, String phoneeditable,
			View view) {
        if ("MOBILE_QCOIN_RESET".equals(state)) {
        	if (mPassWordResetPayPage == null) {
        		mPassWordResetPayPage = new PassWordResetPayPage(mContainer,
        				phone, user_question, question_tips, phoneeditable, this);
        		View v = mPassWordResetPayPage.getView();
        		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
        				FrameLayout.LayoutParams.MATCH_PARENT,
        				FrameLayout.LayoutParams.MATCH_PARENT);
        		v.setLayoutParams(lp);
        	}
			mPayMainPage.addView(mPassWordResetPayPage.getView());

			if (!TextUtils.isEmpty(user_question)) {
				Log2.e(TAG, "showNewWindow user_bindphone is not empty.");
				myRegitsterBroadcast();
			}

			view.setEnabled(true);
		}
	}

	/**
	 * Only the MOBILE_QCOIN state does anything. hasPaypwd decides whether phoneOrPwd is sent as a
	 * password through requestWithPassword or through request.
	 */
	@Override
	public void clickBuy(View view, String state, String offer, String phoneOrPwd, String toast,
			boolean hasPaypwd) {
		if ("MOBILE_QCOIN".equals(state)) {
			ProgressUtil.show(mContainer);
			Callback callback = new Callback() {
				@Override
				public void onResult(int resultStatus, JSONObject json) {
					mPayMainPage.hideLoading();
					if(resultStatus == 5){
		            	showErrorDialog(ResourceStrings.getString(ResourceStrings.StringKey.net_ex)); 
		            	return;
		            }else if(resultStatus == 4){
		            	showErrorDialog(ResourceStrings.getString(ResourceStrings.StringKey.net_nullpointer)); 
		            	return;
		            }else if(resultStatus == 3){
		            	showErrorDialog(ResourceStrings.getString(ResourceStrings.StringKey.net_timeout)); 
		            	return;
		            }else if(resultStatus == 2){
		            	showErrorDialog(ResourceStrings.getString(ResourceStrings.StringKey.net_io)); 
		            	return;
		            }else if(resultStatus != 1){
		            	return;
		            }

		            String orderNum = null;
		            String errorMsg = ResourceStrings.getString(ResourceStrings.StringKey.pay_fail);
		            
		            String resultCode = null;
		            if (null != json) {
		                Log2.d(TAG, "clickBuy json is : " + json.toString());
		            	try {
		            		resultCode = json.getString("result_code");
		            		errorMsg = json.getString("result_msg");
		            		 JSONObject order = json.getJSONObject("record");
			                 orderNum = order.getString("mer_trade_code");
		            	}catch (Exception e) {
		            		Log2.e(TAG, "Exception", e);
		            	}
		            }
		            
		            if (TextUtils.isEmpty(errorMsg)) {
		            	errorMsg = ResourceStrings.getString(ResourceStrings.StringKey.pay_fail);
		            }
		            
		            if (null != resultCode) {
			            // 交易成功
		            	if (resultCode.equals("0000")) {
		            		mOderNum = orderNum;
		    	 			showResultPage("MOBILE_QCOIN", PayAct.this.mOderNum, false);
		                } else if (resultCode.equals("8805")) {
		                	try {
		    	 				mPayMainPage.payStatus.controller.setPwdEnabled(false);
		    				} catch (Exception e) {
		    					e.printStackTrace();
		    				}
		                    showErrorDialog(errorMsg, false);
		                }
		                else {
		                    showErrorDialog(errorMsg);
		                }
		            } else {
		            	showErrorDialog(errorMsg);
		            }
				}
			};
			
			PayRequest task = new PayRequest(mContainer, callback);
			mPayMainPage.showLoading();
			if (hasPaypwd) {
				task.requestWithPassword(phoneOrPwd, createOrderInfo.token, createOrderInfo.secKey).execute();
			} else {
				task.request(phoneOrPwd, createOrderInfo.token, createOrderInfo.secKey).execute();
			}
		}
	}

	/**
	 * Shows both the progress indicator and the page loading view; setPwdCallback hides the page
	 * loading.
	 */
	@Override
	public void clickSetPwd(String qcoinPwd, String newPwd, String questionId, String questionAnswer) {
		ProgressUtil.show(mContainer);
		SetPwdRequest request = new SetPwdRequest(mContainer, setPwdCallback);
		mPayMainPage.showLoading();
		HttpRequest.Task task = request.request(qcoinPwd, newPwd, questionId, questionAnswer, createOrderInfo.token, createOrderInfo.secKey);
		curQuestion = questionId;
		task.execute();
	}

	/**
	 * Only the MOBILE_QCOIN_RESET state sends a request; the page is put into its waiting state
	 * before sending.
	 */
	@Override
	public void clickRequestSMSCode(String state, String phone) {
        if ("MOBILE_QCOIN_RESET".equals(state)) {
			if (mPassWordResetPayPage != null ) {
				mPassWordResetPayPage.onSmsRequestStart();
			}
			SmsCodeRequest request = new SmsCodeRequest(mContainer, requestSMSCode);
			SmsType type = SmsType.reset_qcoin_paypwd;
			request.request(phone, type, createOrderInfo.token, createOrderInfo.secKey).execute();
        }
	}
	
	/**
	 * Both overloads share resetPwdCallback, and a successful reset leads to PayAfterResetPwd.
	 * This one passes the code first, then the phone.
	 */
	@Override
	public void clickResetPwd(String phone, String code) {
		ProgressUtil.show(mContainer);
		ResetPwdRequest request = new ResetPwdRequest(mContainer, resetPwdCallback);
		mPayMainPage.showLoading();
		request.request(code, phone, createOrderInfo.token, createOrderInfo.secKey).execute();
	}
	
	/**
	 * Sends the SMS code, the new password and its repeat with the token and secKey.
	 */
	@Override
	public void clickResetPwd(String smsCode, String psw, String pswRepeat) {
		ProgressUtil.show(mContainer);
		ResetPwdRequest request = new ResetPwdRequest(mContainer, resetPwdCallback);
		mPayMainPage.showLoading();
		request.request(smsCode, psw, pswRepeat, createOrderInfo.token, createOrderInfo.secKey).execute();
	}
	
    /**
     * The LinkedHashMap keeps insertion order: token, ts (the current time in milliseconds),
     * secure_url_paras, then sign. sign is computed over the entries added before it, so if
     * encryption throws, it covers only token and ts, and the request is still sent.
     */
    public void requestOrderInfo(Activity act, OrderInfo orderInfo, Callback callback) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        String ts = String.valueOf(System.currentTimeMillis());
        String token = orderInfo.token;
        params.put("token", token);
        params.put("ts", ts);

        String secureParaResult = "";
        try {
            secureParaResult = ProgressUtil.encryptParams(act, params, orderInfo.secKey);
            params.put("secure_url_paras", secureParaResult);
        } catch (Exception e) {
        	Log2.e(TAG, "Exception", e);
        }
        params.put("sign", ProgressUtil.sign(params, orderInfo.secKey));

        // Loading is shown here and hidden by the callback, in this flow getOrderCallback.
        mPayMainPage.showLoading();
        String url = "https://api.orders.example/securePay/getOrder";
        HttpRequest.Task task = new HttpRequest().send(act, Method.POST, url, params, null, callback, true, QcoinBaseHttpRequest.CONNECT_TIMEOUT, QcoinBaseHttpRequest.READ_TIMEOUT);
        task.execute();
    }
    
	/**
	 * Defaults to the variant that closes the activity when the user confirms.
	 */
	public void showErrorDialog(String msg) {
		showErrorDialog(msg, true);
	}
	
	/**
	 * The dialog cannot be cancelled and has one confirm button. With backMain, both receivers are
	 * removed, the result is set with code 200 and the activity exits; without it, only the sub
	 * page closes. Each call replaces errorDialog, so dismissDialog reaches only the latest one.
	 */
	public void showErrorDialog(String msg, final boolean backMain) {
        CustomDialog.Builder builder = new CustomDialog.Builder(mContainer);
        builder.setMessage(msg);
        builder.setPositive(
                ResourceStrings.getString(ResourceStrings.StringKey.confirm),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (backMain) {
                        	myUnRegisterBroadcast();
                        	unregistSetMobilePwdResultReceiver();
                            Intent intent = new Intent();
                    		if("Y".equals(QcoinConfig.supportFlag)){
                    			intent.putExtra("pay_state", 700);
                    		} else {
                    			intent.putExtra("pay_state", 800);
                    		}
            	    		mContainer.setResult(200, intent);
                            QcoinActivity.exit();
                        } else {
                        	if (mPayMainPage != null ) {
                        		mPayMainPage.closeSubPage();
                        	}
                        }
                    }
                });
        errorDialog = builder.create();
        errorDialog.setCancelable(false);
        errorDialog.show();
	}

	/**
	 * The dialog cannot be cancelled; confirm removes both receivers, sets result 200 and exits,
	 * while cancel only dismisses it.
	 */
	@Override
	public void showExitPop() {
        CustomDialog.Builder builder = new CustomDialog.Builder(mContainer);
        builder.setMessage(ResourceStrings.getString(ResourceStrings.StringKey.dialog_exit));

        builder.setPositive(
                ResourceStrings.getString(ResourceStrings.StringKey.confirm),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        myUnRegisterBroadcast();
                    	unregistSetMobilePwdResultReceiver();
                        Intent intent = new Intent();
                		if("Y".equals(QcoinConfig.supportFlag)){
                			intent.putExtra("pay_state", 700);
                		} else {
                			intent.putExtra("pay_state", 800);
                		}
        	    		mContainer.setResult(200, intent);
                        QcoinActivity.exit();
                    }
                });

        builder.setNegative(
                ResourceStrings.getString(ResourceStrings.StringKey.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        exitDialog = builder.create();
        exitDialog.setCancelable(false);
		exitDialog.show();
	}
	
	/**
	 * A non-empty server type overrides the caller's default: "2" with a TYPE_TOAST default gives
	 * a dialog that does not exit. Values that match none of the three types show nothing.
	 */
	public void showErrorMsgByServer(String err_show_type, String inputType, String msg) {
		if (!TextUtils.isEmpty(err_show_type)) {
			inputType = err_show_type;
		}
		if (inputType.equals(ErrorShowType.TYPE_DIALOG)) {
			showErrorDialog(msg, false);
		} else if (inputType.equals(ErrorShowType.TYPE_DIALOG_EXIT)) {
			showErrorDialog(msg, true);
		} else if (inputType.equals(ErrorShowType.TYPE_TOAST)) {
			ToastUtil.showToast(mContainer, msg);
		}
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		Log2.e(TAG, "finalize");
	}

	/**
	 * The controller and the reset page are refreshed only while the pay type is MOBILE_QCOIN; the
	 * main page is always told of the change.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if ("MOBILE_QCOIN".equals(mPayMainPage.payStatus.payType)) {
			mPayMainPage.payStatus.controller.refresh();
			if (mPassWordResetPayPage != null) {
				mPassWordResetPayPage.onConfigurationChanged(newConfig);
			}
		}
		mPayMainPage.onConfigurationChanged(newConfig);
	}

	/**
	 * Receives the set or reset result broadcast that clickSetMobilePwd asks for. setState 0
	 * returns before unregistering, so the receiver stays registered for a later broadcast.
	 */
	private class SetResultReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle data = intent.getExtras();
			int setState = data.getInt("set_state");
			String pcErrorCode = data.getString("pc_error_code");
			String ucErrorCode = data.getString("uc_error_code");
			String errorMsg = data.getString("error_msg");

			Log2.e("PayAct", "SetResultReceiver setState " + setState);
			Log2.e("PayAct", "SetResultReceiver pcErrorCode " + pcErrorCode);
			Log2.e("PayAct", "SetResultReceiver ucErrorCode " + ucErrorCode);
			Log2.e("PayAct", "SetResultReceiver errorMsg " + errorMsg);

			if(setState == 0){
				return;
			}
			
			// pc_error_code 1008 leads to an exit dialog and also returns while the receiver is
			// still registered.
			if("1008".equals(pcErrorCode)){
				showErrorDialog(ResourceStrings.getString(ResourceStrings.StringKey.invalid_user), true);
				return;
			}
			
			// After a successful set, the order's mobile password flag becomes "Y" and the
			// controller shows page 1 if hasRemaining is true, otherwise page 4.
			if (setState == ErrorBroadcaster.SET_PWD_SUCCESS) {
				ToastUtil.showToast(mContainer, ResourceStrings
						.getString(ResourceStrings.StringKey.set_mobile_pwd_succ_toast));
				mOrderModel.setMobilePwdFlag("Y");
				mPayMainPage.payStatus.controller.updateOrder(mOrderModel);
				
				if (mPayMainPage.payStatus.hasRemaining()) {
					Log2.e("---", "normal");
					mPayMainPage.payStatus.controller.showPage(1);
				} else {
					Log2.e("---", "nomore");
				    mPayMainPage.payStatus.controller.showPage(4);
				}
			}else if (setState == ErrorBroadcaster.RESET_PWD_SUCCESS) {
				ToastUtil.showToast(mContainer, ResourceStrings
						.getString(ResourceStrings.StringKey.reset_mobile_pwd_succ_toast));
            } else if (setState == ErrorBroadcaster.SET_PWD_FAIL) {
            	ToastUtil.showToast(mContainer, ResourceStrings
						.getString(ResourceStrings.StringKey.set_mobile_pwd_fail_toast));
            } else if (setState == ErrorBroadcaster.RESET_PWD_FAIL) {
            	ToastUtil.showToast(mContainer, ResourceStrings
						.getString(ResourceStrings.StringKey.reset_mobile_pwd_fail_toast));
            } else {
            	ToastUtil.showToast(mContainer, ResourceStrings
						.getString(ResourceStrings.StringKey.set_mobile_pwd_unknown_toast));
            }
			// Reached for every non-zero state except the 1008 case, so one result is handled per
			// registration.
			unregistSetMobilePwdResultReceiver();
			
		}
		
	}

	/**
	 * The receiver is registered before the request starts so that its result broadcast is not
	 * missed; "pay_is_caller" is the same suffix used in the filter action.
	 */
	@Override
	public void clickSetMobilePwd(String qid, String qcookie,
			String tcookie, boolean isReset) {
		registSetMobilePwdResultReceiver();
		QcoinUtil.setMobilePwd(mContainer, qid, qcookie,
				tcookie, isReset, "pay_is_caller", "");
	}

	/**
	 * Returns result code 100 with pay_state and pay_order_id, then calls mContainer.finish()
	 * instead of QcoinActivity.exit(); state and needNotice are not read.
	 */
	private void showResultPage(String state, String orderNum, boolean needNotice) {
		Intent intent = new Intent();
		if ("Y".equals(QcoinConfig.supportFlag)) {
			intent.putExtra("pay_state", 700);
		} else {
			intent.putExtra("pay_state", 800);
		}
		intent.putExtra("pay_order_id", orderNum);
		mContainer.setResult(100, intent);
		mContainer.finish();
	}

}
