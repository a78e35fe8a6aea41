/*
 * Runs a payment screen inside a host Activity and carries an order from the user's pay action to
 * a success or failure screen. getFloaterView builds the pay view, whose actions come back through
 * onCallback. A pay action either requests an order id first with OrderRequestTask (full-screen
 * recharge) or goes straight to PayDelegate. Every outcome from PayDelegate, the pay-result query
 * and handleActivityResult is routed into handlePayResponse. That method shares the paying flag,
 * pendingAction, pendingOrderId and payInfo with the rest of the class, and switches the view to
 * password, SMS, failure or success screens; finishWithResult later reports resultCode to the
 * host.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.account.AccountState;
import com.qihoo.gamecenter.sdk.common.res.ResourceLookup;
import com.qihoo.gamecenter.sdk.common.stat.SdkVersion;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.common.utils.NetworkUtils;
import com.qihoo.gamecenter.sdk.common.utils.PreferenceUtils;
import com.qihoo.gamecenter.sdk.common.utils.ToastUtil;
import com.qihoo.gamecenter.sdk.pay.PayDelegate;
import com.qihoo.gamecenter.sdk.pay.PayDelegate.PayListener;
import com.qihoo.gamecenter.sdk.pay.PayDelegate.PayResult;
import com.qihoo.gamecenter.sdk.pay.PayOrderBuilder;
import com.qihoo.gamecenter.sdk.pay.PayParams;
import com.qihoo.gamecenter.sdk.pay.component.PayLoading;
import com.qihoo.gamecenter.sdk.pay.card.PayCardManager;
import com.qihoo.gamecenter.sdk.pay.card.PayCardManager.PayResultListener;
import com.qihoo.gamecenter.sdk.pay.config.PayConfig;
import com.qihoo.gamecenter.sdk.pay.request.OrderRequestTask;
import com.qihoo.gamecenter.sdk.pay.request.PayResultQuery.PayResultItem;
import com.qihoo.gamecenter.sdk.pay.request.SmsSender;
import com.qihoo.gamecenter.sdk.pay.util.PayCallback;
import com.qihoo.gamecenter.sdk.pay.util.PayIntentUtil;
import com.qihoo.gamecenter.sdk.pay.util.PayLogger;
import com.qihoo.gamecenter.sdk.pay.util.PayRecorder;
import com.qihoo.gamecenter.sdk.pay.util.PayTypeHelper;
import com.qihoo.gamecenter.sdk.pay.web.PayWebLauncher;
import com.qihoo.stat.QHStatDo;

import java.util.ArrayList;
import java.util.List;

public class PayFloater implements PayCallback {
    /**
     * Receives state 65286 with the view's total amount when the pay view is dismissed.
     */
    protected PayCallback listener;
    /**
     * True from the moment an order id arrives until a result ends the attempt; while it is true,
     * a recharge pay click skips startPayFlow.
     */
    private boolean paying = false;
    /**
     * The active pay channel; selectChannel replaces it on each pay click, and its pay type picks
     * the branch for the "360bi" type in handlePayResponse.
     */
    private PayParams payChannel;
    /**
     * Built lazily by getFloaterView and dropped on state 65286; most of the pay flow reads it
     * directly, so it must exist before pay results arrive.
     */
    private PayFloatContentView floatView;
    /**
     * Built on the first success screen and reused on later ones.
     */
    private PaySuccessLayoutView successView;
    private PayFloatResponseView bankView;
    /**
     * Copied into each view only when that view is created, so it must be set before
     * getFloaterView or a first success or failure screen.
     */
    private int displayMode;
    private ArrayList payItems;
    private ArrayList couponList;
    private Activity activity;
    private Intent intent;
    private int payStatus;
    private String payToken;
    /**
     * Result detail from onResultWithData or the pay-result query; while it is null, a SUCCESS on
     * the "360bi" type triggers a query before the success screen.
     */
    private PayResultItem payInfo;
    private int floaterWidth;
    private long lastAmount;
	/**
	 * The last verification screen step; a LOCERROR result reruns it so the user returns to the
	 * same password or SMS screen.
	 */
	private Runnable pendingAction;
	/**
	 * Order id kept for a later pay-result query, set by an ONGOING result on the "360bi" type or
	 * by the success view.
	 */
	private String pendingOrderId;
	/**
	 * Bound to the main looper, so posted verification screens run on the UI thread after the
	 * current callback returns.
	 */
	private Handler handler;
	private boolean nativeMode;
	/**
	 * Non-null while an order request runs, so startPayFlow ignores repeat calls until the
	 * listener clears it.
	 */
	private OrderRequestTask payTask;
	/**
	 * Stays -1 until a result arrives, then holds the code of the latest result; finishWithResult
	 * reports it to the host.
	 */
	private int resultCode;

    public PayFloater(Activity activity, Intent intent, PayParams payChannel, boolean inWrapper) {
        setContext(activity, intent);
        setPayChannel(payChannel);
        // The Handler uses the activity's looper, so every runnable in pendingAction touches views
        // on the UI thread.
        this.handler = new Handler(activity.getMainLooper());
        this.nativeMode = inWrapper;
    }

    private void setContext(Activity activity, Intent intent) {
        this.intent = intent;
        this.activity = activity;
        this.floaterWidth = DisplayUtils.dipToPx(this.activity, 320.0F);
    }

    // maps the pay result to the state code and updates the views
    private void handlePayResponse(PayResult result, String orderInfo, String resultDesc) {
        PayLogger.log("@PayFloater", "handlePayResponse --> Result=> ", result, " | ", orderInfo, " | ", resultDesc);
		// Each call overwrites resultCode, so the latest outcome wins; for example, a
		// PAY_PWD_NEEDED step sets 1 until a later SUCCESS sets 0.
		if(PayResult.SUCCESS == result) {
			this.resultCode = 0;
		} else if(PayResult.ONGOING == result) {
			this.resultCode = -2;
		} else if(PayResult.TOKEN_INVALID == result) {
			this.resultCode = 4010201;
		} else {
			this.resultCode = 1;
		}
       
        // A local error only restores the screen: it replays the last verify step if one is
        // pending, otherwise it re-enables paying.
        if (PayResult.LOCERROR == result) {
            paying = false;
            if (this.pendingAction != null) {
                this.pendingAction.run();
            } else if (this.floatView != null) {
                this.floatView.setPayEnabled(true);
            }
            QHStatDo.event("360sdk_payfloater_pay_fail", SdkVersion.toStatData(orderInfo+":"+resultDesc));
            return;
        }
        
        // ONGOING with no order id cannot be queried, so it is shown as a failure: verify state is
        // cleared, paying is disabled and the bank view shows the message.
        if(PayResult.ONGOING == result && TextUtils.isEmpty(orderInfo)) {
        	paying = false;
            this.pendingAction = null;
            this.floatView.setVerifyToken("");
            this.floatView.setPayEnabled(false);
            // showBankView creates bankView on first use, which the setPayResult call below
            // depends on.
            showBankView();
            if(TextUtils.isEmpty(resultDesc)){
                resultDesc = "支付失败，请重试！";
            }
            bankView.setPayResult(1, "支付失败", resultDesc);
        } else if (PayResult.PWD_AND_SMS_NEEDED == result) {
            this.floatView.setVerifyToken(orderInfo);
            // The extras arrive as strings; Boolean.valueOf gives false for a missing key, while
            // Integer.valueOf throws NumberFormatException for one.
            final boolean hasSendSms = Boolean.valueOf((String) result.extras.get("has_send_sms")).booleanValue();
            final int smsCodeLen = Integer.valueOf((String) result.extras.get("smscodelen")).intValue();
            final int interval = Integer.valueOf((String) result.extras.get("interval")).intValue();
            final String msg = resultDesc;
            // The password keyboard comes first. On cancel, the quit dialog's runnable re-enters
            // this branch with the same order info to show the keyboard again; on confirm, the
            // countdown starts and the SMS screen is posted.
            this.floatView.showPwdKeyboard(new PayCallback() {
                @Override
                public void onCallback(int state, View from, Object[] parameter) {
                    Boolean cancel = DisplayUtils.castArg(0, parameter, Boolean.class);
                    if ((cancel != null) && (cancel.booleanValue())) {
                        PayFloater.this.floatView.showQuitDialog(true, new Runnable() {
                            public void run() {
                                PayFloater.this.handlePayResponse(PayResult.PWD_AND_SMS_NEEDED,orderInfo, msg);
                            }
                        });
                    } else {
                        SmsSender.INSTANCE.startCountdown(orderInfo, interval, msg);
                        // Stored before posting, so a later LOCERROR reopens the SMS code screen
                        // rather than the keyboard.
                        PayFloater.this.pendingAction = new Runnable() {
                            public void run() {
                                PayFloater.this.floatView.showSmsVerifyWithLength(msg, !hasSendSms, smsCodeLen);
                            }
                        };
                        PayFloater.this.handler.post(PayFloater.this.pendingAction);
                    }
                }
            });
        } else if (PayResult.PAY_PWD_NEEDED == result) {
            this.floatView.setVerifyToken(orderInfo);
            final String msg = resultDesc;
            // Here the keyboard step itself is stored, so a LOCERROR reopens the keyboard;
            // confirming goes to confirmSmsVerify instead of an SMS screen.
            this.pendingAction = new Runnable() {
                public void run() {
                    PayFloater.this.floatView.showPwdKeyboard(new PayCallback() {
                        @Override
                        public void onCallback(int state, View from, Object[] parameter) {
                            Boolean cancel = DisplayUtils.castArg(0, parameter, Boolean.class);
                            if ((cancel != null) && (cancel.booleanValue())) {
                                PayFloater.this.floatView.showQuitDialog(true, new Runnable() {
                                    public void run() {
                                        PayFloater.this.handlePayResponse(PayResult.PAY_PWD_NEEDED, orderInfo, msg);
                                    }
                                });
                            } else {
                                PayFloater.this.floatView.confirmSmsVerify();
                            }
                        }
                    });
                }
            };
            this.handler.post(this.pendingAction);
        } else if (PayResult.CONFIRM_NEEDED == result) {
            // No pendingAction is set in this branch, so any earlier one stays and is what a
            // LOCERROR would replay.
            this.floatView.setVerifyToken(orderInfo);
            this.floatView.confirmSmsVerify();
        } else if (PayResult.VERIFY_NEEDED == result) {
            this.floatView.setVerifyToken(orderInfo);
            final int smsCodeLen = Integer.valueOf((String) result.extras.get("smscodelen")).intValue();
            final boolean hasSendSms = Boolean.valueOf((String) result.extras.get("has_send_sms")).booleanValue();
            // Unlike PWD_AND_SMS_NEEDED, the SMS countdown starts at once, before the code screen
            // is even posted.
            SmsSender.INSTANCE.startCountdown(orderInfo, Integer.valueOf((String) result.extras.get("interval")).intValue(), resultDesc);
            final String msg = resultDesc;
            this.pendingAction = new Runnable() {
                public void run() {
                    PayFloater.this.floatView.showSmsVerifyWithLength(msg, !hasSendSms, smsCodeLen);
                }
            };
            this.handler.post(this.pendingAction);
        } else if ((PayResult.VERIFY_DEATH == result) || (PayResult.VERIFY_INCORRECT == result)) {
            final String msg = resultDesc;
            this.pendingAction = new Runnable() {
                public void run() {
                    PayFloater.this.floatView.showSmsVerifyWithLength(msg, false, -1);
                }
            };
            this.handler.post(this.pendingAction);
        } else if ((PayResult.SUCCESS == result) || (PayResult.ONGOING == result)) {
        	 QHStatDo.event("360sdk_payfloater_pay_success",SdkVersion.toStatData(activity));
            this.paying = false;
            this.pendingAction = null;
            this.floatView.setVerifyToken("");
            // For example, the first SUCCESS from PayDelegate.onResult leaves payInfo null, so
            // requestPay queries the order; the query's callback sets payInfo and re-enters here,
            // reaching the success screen.
            boolean isOnline =  (PayResult.SUCCESS == result) && "360bi".equalsIgnoreCase(payChannel.getPayType());
            if ((isOnline) && (payInfo == null)) {
            	requestPay(orderInfo);
            } else if((PayResult.ONGOING == result) && "360bi".equalsIgnoreCase(payChannel.getPayType()) ) {
            	// The order id is kept until handleActivityResult gets the web pay result and
            	// queries it.
            	this.pendingOrderId = orderInfo; //将订单号存起来.
            } else {
            	if(PayResult.SUCCESS == result) {
            		showSuccessLayout(payInfo,true,orderInfo);
         		} else {
            		showSuccessLayout(payInfo,false,orderInfo);
            	}
                // The amount is recorded only when a success screen is shown, never on the query
                // path.
                PayRecorder.record(this.activity, String.valueOf(this.floatView.getAmount()));
              
            }
					    
        } else if((PayResult.ORDER_FAILURE == result)) {
        	paying = false;
            if(TextUtils.isEmpty(resultDesc)) {
            	resultDesc = "下单失败，请稍后重试~";
            }
			ToastUtil.showWithGravity(activity, TextUtils.isEmpty(resultDesc) ? "下单失败，请稍后重试~":resultDesc, Gravity.BOTTOM);
            this.floatView.setPayEnabled(true); //恢复
            QHStatDo.event("360sdk_payfloater_pay_fail", SdkVersion.toStatData(orderInfo+":"+resultDesc));
		} else {
			this.paying = false;
			// With no network, any message is replaced by a network message.
			if(!NetworkUtils.isNetworkAvailable(this.activity)){
            	resultDesc = "支付失败，请检查您的网络是否正常";
            }
            this.pendingAction = null;
            this.floatView.setVerifyToken("");
            this.floatView.setPayEnabled(false);
            showBankView();
            if(TextUtils.isEmpty(resultDesc)){
                resultDesc = "支付失败，请重试！";
            }
            bankView.setPayResult(1, "支付失败", resultDesc);
            QHStatDo.event("360sdk_payfloater_pay_fail", SdkVersion.toStatData(orderInfo+":"+resultDesc));
		}

    }

    private final void showSuccessLayout(PayResultItem payInfo, boolean isSuccess,String orderIdOrMsg)
    {
    	boolean needShowGood = false;
    	// A pending order means the payment was a recharge; its fields are merged into the intent
    	// for the success view and needShowGood is turned on.
    	PayOrderBuilder pendingOrder = PayOrderBuilder.Holder.get();
    	if (pendingOrder != null) {
    		needShowGood = true;
    		PayLogger.log("PayFloater","PayCenter_ShowPaysuccess:go in recharge");
    		intent.putExtras(buildRechargeBundle(pendingOrder));
    	}
    	
    	// The success view is created once and later refreshed through setChangeUi with the
    	// current intent.
    	if(successView == null) {
    		successView = new PaySuccessLayoutView(activity, intent, payChannel);
    		successView.setOrientationMode(displayMode);
    	}
    	
    	// The order id or message goes into the intent before setChangeUi, so the success view
    	// reads the value for this result.
    	intent.putExtra("commitorderid", orderIdOrMsg);
    	
		successView.setChangeUi(intent, payChannel);
    	// The third argument is true only for a non-success (ONGOING) result.
    	if(isSuccess) {
			successView.setContentInfo(payInfo, needShowGood,false);
		} else {
			successView.setContentInfo(payInfo, needShowGood, true);
		}

		successView.setOnPayListener(new PayCallback() {
			
			@Override
			public void onCallback(int callbackType, View from, Object[] parameter) {
				// The success view hands back an order id in parameter[0], which
				// handleActivityResult will query.
				pendingOrderId = (String)parameter[0];
			}
		});
    	// Replaces the whole activity content, so the pay view is no longer visible.
    	activity.setContentView(successView);
    }
    
    
	/**
	 * Queries an order's result with the user id and the intent's access token; the loading dialog
	 * stays up until the query answers.
	 */
	private void requestPay(final String orderId) {
		PayLoading.INSTANCE.showLoading(activity, "正在支付...");
		String uid = AccountState.getUserId();
        String token = intent.getStringExtra("access_token");
		PayCardManager.queryPayResult(activity, uid, orderId, token, new PayResultListener() {

			@Override
			public void onPayResult(int code, String msg, PayResultItem extra) {
				PayLoading.INSTANCE.dismissSilently();
				// Codes 0, 1 and 2 map to SUCCESS, FAILURE and ONGOING; any other code, e.g. 3,
				// becomes LOCERROR, which only restores the previous screen.
				PayResult result = code == 1 ? PayResult.FAILURE : code == 0 ? PayResult.SUCCESS
						: code == 2 ? PayResult.ONGOING : PayResult.LOCERROR;
				payInfo = extra;
				handlePayResponse(result, orderId, msg);
			}
		});
	}
    
	
	private void startPayFlow(final Object[] args) {
        // Offline, no task starts; LOCERROR replays pendingAction or re-enables the pay button.
        if(!NetworkUtils.isNetworkAvailable(activity)){
        	ToastUtil.show(activity, "网络环境不通");
        	handlePayResponse(PayResult.LOCERROR,"", "网络环境不通");
        } else if(payTask == null) {
        	payTask = new OrderRequestTask(activity, intent);
        	payTask.setListener(new PayCallback() {
        		
    			@Override
    			public void onCallback(int state, View from, Object[] parameter) {
    				// State 65313 brings the new order id in parameter[0]; it is written to the
    				// intent before submitOrder so the order uses it.
    				if(state == 65313) {
    					paying = true;
    					String orderInfo = (String) parameter[0];
    					intent.putExtra("app_order_id", orderInfo); //更新
    					submitOrder(args);
    					PayConfig.setPayState(1);
    	                PreferenceUtils.putInt(activity, "pay_pwd_switch", 1);
    				} else {
    					paying = false;
    					handlePayResponse(PayResult.FAILURE,null, "获取订单失败");
    				}
    				// Cleared after either outcome so the next pay click can start a new request.
    				payTask = null;
    			}
    			
    		});
        	payTask.start();
        }

	}
	
    /**
     * Matches the pay type case-insensitively against the available channels; the last match wins,
     * and with no match the current channel stays. payChannel must be non-null.
     */
    private void selectChannel(String payChannel) {
		List<PayParams> channels = PayTypeHelper.getPayTypes(this.activity, this.intent);
        for (PayParams channel : channels) {
            if(payChannel.equalsIgnoreCase(channel.getPayType())){
            	this.payChannel = channel;
            }
        }
    }

    /**
     * Copies the pending order's fields into extras for the success view; because isRecharge is
     * put as false, a later pay click on this intent goes straight to submitOrder.
     */
    protected Bundle buildRechargeBundle(PayOrderBuilder pendingOrder)
    {
    		Bundle b = new Bundle();
      	    b.putInt("function_code", 1025);
            b.putBoolean("isRecharge", false);
            b.putBoolean("screen_orientation", pendingOrder.getScreenOrientation());
            b.putString("access_token", pendingOrder.getAccessToken());
            b.putString("qihoo_user_id", pendingOrder.getQihooUserId());
            b.putString("amount", pendingOrder.getPayAmount());
            b.putString("coupon_amount", pendingOrder.getCouponAmount());
            b.putString("coupon_id", pendingOrder.getCouponId());
            b.putString("rate", pendingOrder.getRate());
            b.putString("product_name", pendingOrder.getProductName());
            b.putString("product_id", pendingOrder.getProductId());
            b.putString("notify_uri", pendingOrder.getNotifyUri());
            b.putString("app_name", pendingOrder.getAppName());
            b.putString("app_user_name", pendingOrder.getAppUserName());
            b.putString("app_user_id", pendingOrder.getAppUserId());
            b.putString("app_ext_1", pendingOrder.getAppExt1());
            b.putString("app_ext_2", pendingOrder.getAppExt2());
            b.putString("app_order_id", pendingOrder.getAppOrderId());
    		return b;
    }
    
    private void submitOrder(Object[] args) {
        // args[0] is the pay action given to PayDelegate. The payToken stored by state 65315 goes
        // in through buildPayParams.
        String action = DisplayUtils.castArg(0, args, String.class);
        // Integer division drops cents, e.g. 1999 becomes 19.
        this.lastAmount = (this.floatView.getAmount() / 100L);
        // PayDelegate calls onStart, then onResult or onResultWithData. The loading dialog is
        // dismissed before handlePayResponse, and only onResultWithData replaces payInfo.
        PayDelegate.INSTANCE.start(this.activity, this.intent, this.payChannel, this.floatView.buildPayParams(action, this.payToken), new PayListener() {
            @Override
			public void onStart() {
                PayLoading.INSTANCE.showLoading(PayFloater.this.activity, ResourceLookup.getString(ResourceLookup.StringIds.pay_on_going));
            }

            @Override
			public void onResult(PayResult result, String orderId, String msg) {
                PayLoading.INSTANCE.dismissSilently();
                handlePayResponse(result, orderId, msg);
            }

            @Override
			public void onResultWithData(PayResult result, String orderId, String msg, PayResultItem extra) {
                PayLoading.INSTANCE.dismissSilently();
                payInfo = extra;
                handlePayResponse(result, orderId, msg);
            }
        },action);
    }
    
    /**
     * Builds the failure view once with its sections configured; every call resets its size to -2
     * by -2 (wrap content).
     */
    private final void showBankView() {
        if (this.bankView == null) {
            this.bankView = new PayFloatResponseView(this.activity, this.intent, "BANK_QUICKPAY");
            this.bankView.setDisplayMode(this.displayMode);
            this.bankView.setTitleVisible(false);
            this.bankView.setGuideVisible(false);
            this.bankView.setLimitVisible(true);
            this.bankView.setDividerVisible(false);
            // The bank view's actions come back to onCallback.
            this.bankView.setPayAction(this);
        }
        this.bankView.setLayoutSize(-2, -2);
    }

    public void setDisplayMode(int mode) {
        displayMode = mode;
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case PayWebLauncher.REQUEST_QCOIN_PAY: {
                // pay_state 700 sets pay state 1 and 800 sets 0; any other value, or a missing
                // intent, leaves it unchanged.
                int pwdstate = data != null ? data.getIntExtra("pay_state", 0) : 0;
                PayLogger.log("PayFloater", "360bi success pwd_code:" + pwdstate);
                if (pwdstate == 700) {
                    PayConfig.setPayState(1);
                } else if (pwdstate == 800) {
                    PayConfig.setPayState(0);
                }
                
                String errmsg = "";
                PayResult payResult = null;
                if (resultCode == 100) { //支付成功
                	payResult = PayResult.SUCCESS;
                	QHStatDo.event("360sdk_360bi_pay_success", SdkVersion.toStatData(activity));
                	// With a stored order id the order is queried instead; break skips the
                	// dismissal, since the query callback dismisses the loading dialog itself.
                	if(!TextUtils.isEmpty(pendingOrderId)) {
                		requestPay(pendingOrderId);
                		break;
                	}
                } else {
                	payResult = PayResult.FAILURE;
                	// isOrderRetryable always returns true, so the retry-order message is always
                	// chosen.
                	if(this.isOrderRetryable()) {
                		errmsg = ResourceLookup.getString(ResourceLookup.StringIds.retry_for_recharge_order);
                	} else {
                		errmsg = ResourceLookup.getString(ResourceLookup.StringIds.retry_for_recharge);
                	}
                	QHStatDo.event("360sdk_360bi_pay_fail", SdkVersion.toStatData(errmsg));
                }
                PayLoading.INSTANCE.dismissSilently();
                handlePayResponse(payResult, "", errmsg);

                break;
            }
            case 108:
                // A coupon pick is applied only when both the pay view and result data exist;
                // otherwise the result is ignored.
                if (this.floatView != null) {
                    if (data != null) {
                        this.floatView.setCouponInfo(data.getStringExtra("coupon_id"), data.getStringExtra("coupon_amount"), data.getStringExtra("coupon_limit"));
                        this.floatView.reloadPayView();
                    }
                    
                }
                break;
            case 1048577: {
            	 String errmsg = "";
                 PayResult payResult = null;
                 // This request reports success with resultCode 1, not 100 as in the coin pay
                 // case.
                 if (resultCode == 1) { //支付成功
                 	payResult = PayResult.SUCCESS;
                 } else {
                 	payResult = PayResult.FAILURE;
                 	if(this.isOrderRetryable()) {
                 		errmsg = ResourceLookup.getString(ResourceLookup.StringIds.retry_for_recharge_order);
                 	} else {
                 		errmsg = ResourceLookup.getString(ResourceLookup.StringIds.retry_for_recharge);
                 	}
                 }
                 PayLoading.INSTANCE.dismissSilently();
                 handlePayResponse(payResult, "", errmsg);
                 
            	break;
            }
            default:
                break;
        }
    }

    @Override
    public void onCallback(int state, View from, Object[] parameter) {

        switch (state) {
            // Close request: if parameter[0] is true, a quit dialog is shown and nothing closes
            // yet.
            case 65285: {
                if (this.floatView != null) {
                    this.floatView.setPwdInputEnabled(false);
                }
                if (this.bankView != null) {
                    this.bankView.setBackEnabled(false);
                }
                Boolean result = DisplayUtils.castArg(0, parameter, Boolean.class);
                if ((result != null) && (result.booleanValue())) {
                    this.floatView.showQuitDialog(false, null);
                    return;
                }

               // The pending recharge order is dropped so it cannot reach a later success screen.
               if(PayOrderBuilder.Holder.get() != null) {
            	   PayOrderBuilder.Holder.clear();
            	   
               } 
               // The result goes to the host before finish, so the host receives resultCode even
               // if nothing was paid (-1).
               finishWithResult();
               
               activity.finish();
         
               break;
                
            }
            case 65286: {
                if (this.floatView != null) {
                    this.floatView.setPwdInputEnabled(false);
                }
                if (this.bankView != null) {
                    this.bankView.setBackEnabled(false);
                }
                // Only a float view that is still up reports its total, read before floatView is
                // dropped. The next getFloaterView call builds a fresh view.
                if (this.listener != null && this.floatView != null) {
                    this.listener.onCallback(65286, null, new Object[]{this.floatView.getTotalAmount()});
                }
                if(this.floatView != null) {
                	this.floatView = null;
                }
                break;
            }
            // A true parameter[0] opens customer service with "2", anything else with "0".
            case 65294: {
                Boolean yes = DisplayUtils.castArg(0, parameter, Boolean.class);
                int target = (yes != null) && (yes.booleanValue()) ? 2 : 0;
                PayIntentUtil.openCustomerService(this.activity, this.intent, String.valueOf(target));
                break;
            }
            case 65291: {
                if (from != null) {
                    hideKeyboard(from);
                }
                // parameter[1] is the channel name, and parameter[0] is the pay action used by
                // submitOrder.
                selectChannel(DisplayUtils.castArg(1, parameter, String.class));

                // Password input is disabled before the order starts.
                this.floatView.setPwdInputEnabled(false);
                boolean isFullscreenRecharge = this.intent.getBooleanExtra("isRecharge", false);
                // The first recharge click fetches an order id; once paying is true, another click
                // submits again with the id already in the intent.
                if ((isFullscreenRecharge) && (!this.paying)) {
                    startPayFlow(parameter);
                } else {
                    submitOrder(parameter);
                }
                break;
            }
            case 65315: {

                // parameter[0] must be an Integer, since a null fails on unboxing. The token kept in
                // payToken is sent with the next submitOrder.
                Integer code = DisplayUtils.castArg(0, parameter, Integer.class);
                String token = DisplayUtils.castArg(1, parameter, String.class);
                // A null code throws here, before payStatus or payToken change.
                this.payStatus = code.intValue();
                this.payToken = token;
                this.floatView.handlePayResult(this.payStatus, this.payToken);
                
                break;
            }
            default: {
                break;
            }
        }

    }

    /**
     * "input_method" is the value of Context.INPUT_METHOD_SERVICE.
     */
    public final void hideKeyboard(View view) {
        InputMethodManager inputManager = (InputMethodManager) this.activity.getSystemService("input_method");
        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Resetting resultCode to -1 means a fresh channel starts with no reported result.
     */
    public void setPayChannel(PayParams payChannel) {
    	this.resultCode = -1;
        this.payChannel = payChannel;
    }

    public void setListener(PayCallback callback) {
        this.listener = callback;
    }

    /**
     * The list is passed to an existing view now and to a future view in getFloaterView.
     */
    public void setPayItems(ArrayList data) {
        this.payItems = data;
        if (this.floatView != null)
            this.floatView.setCardList(data);
    }

    /** The user's coupons, which the amount view offers; set before getFloaterView builds it. */
    public void setCouponList(ArrayList coupons) {
        this.couponList = coupons;
    }

    /**
     * The host activity must implement ActivityControlHost, otherwise the cast throws
     * ClassCastException.
     */
    public void finishWithResult() {
       ((ActivityControlHost) activity).execCallback(PayIntentUtil.buildResult(this.resultCode));
    }

    public void refreshFloater() {
        if (this.floatView != null)
            this.floatView.refreshAmountViews();
    }
    
    /**
     * The success screen handles back itself; otherwise the pay view's quit dialog is shown. With
     * neither view, nothing happens.
     */
    public void closePayView() {
        if(this.successView != null) {
            this.successView.onBackClick(null);
        }else{
        	if(floatView != null) {
			    this.floatView.showQuitDialog(false, null); 
        	}
            
        } 
    }
    
    protected final boolean isOrderRetryable() {
    	return true;
    }

    /**
     * Built once from the current fields; the coupon list or display mode set later do not reach
     * an existing view. Amount editing and balance are off and coupons are on.
     */
    public final View getFloaterView() {
        if (floatView == null) {
	        this.floatView = new PayFloatContentView(this.activity, this.intent, this.payChannel);
	        this.floatView.setCardList(this.payItems);
	        this.floatView.setCouponList(this.couponList);
	        this.floatView.setTemporaryOrder(this.nativeMode);
	        this.floatView.setDisplayMode(this.displayMode);
	        this.floatView.refreshPwdState();
	        this.floatView.setAmountEditable(false);
	        this.floatView.setCouponEnabled(true);
	        this.floatView.setBalanceEnabled(false);
	        // Routes the view's actions to onCallback.
	        this.floatView.setPayAction(this);
        } 
        return this.floatView.getView();
    }
}
