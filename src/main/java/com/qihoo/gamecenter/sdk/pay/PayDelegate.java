/*
 * Starts a payment by matching the PayParams type string, ignoring case. BANK_QUICKPAY goes to
 * order or confirm, zfb and 360bi hand off to their launchers, and JCARD or MOBILE_CARD go to a
 * card order. The card paths take the one-request lock, send an asynchronous order request, and
 * release the lock when it completes. They then map the answer to a PayResult, and after a
 * successful order they query the final state through PayCardManager and report it with
 * onResultWithData. start must come first, because the helper methods read the fields it sets. A
 * type that matches no branch gets only onStart.
 */
package com.qihoo.gamecenter.sdk.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;

import com.qihoo.gamecenter.sdk.common.account.AccountState;
import com.qihoo.gamecenter.sdk.common.async.AsyncCallbacks;
import com.qihoo.gamecenter.sdk.common.res.ResourceLookup;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.common.utils.ToastUtil;
import com.qihoo.gamecenter.sdk.pay.card.PayCardManager;
import com.qihoo.gamecenter.sdk.pay.request.BankCardOrderRequest;
import com.qihoo.gamecenter.sdk.pay.request.JCardOrderRequest;
import com.qihoo.gamecenter.sdk.pay.request.MobileCardOrderRequest;
import com.qihoo.gamecenter.sdk.pay.request.PayResultQuery;
import com.qihoo.gamecenter.sdk.pay.util.PayIntentUtil;
import com.qihoo.gamecenter.sdk.pay.util.PayLogger;
import com.qihoo.gamecenter.sdk.pay.util.PayRecorder;
import com.qihoo.gamecenter.sdk.pay.web.PayWebLauncher;
import com.qihoo.gamecenter.sdk.pay.zfb.ZfbPayLauncher;
import com.qihoo.stat.QHStatDo;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付模块，提供支付接口。
 * 
 */
public enum PayDelegate {

	/**
	 * A single shared instance that holds one payment's context, intent, type and listener. Each
	 * start() overwrites them; a card request's callbacks keep the values of its own start().
	 */
	INSTANCE;
	/**
	 * The zfb and 360bi paths read these fields when they run; the card paths copy them into
	 * locals before their request starts.
	 */
	private Context payContext = null;
	private Intent payIntent = null;
	private PayParams payType = null;
	private PayListener listener = null;

	/**
	 * Allows only one card order request in flight at a time. The zfb and 360bi paths never take
	 * it. It is released only in a request's onResult, so a request that never completes blocks
	 * later card payments until releaseSyncLock() is called.
	 */
	public boolean syncLocked = false;

	/** 支付回调 */
	public static abstract class PayListener {

		/**
		 * Every hook is an empty default, so a subclass overrides only the ones it needs.
		 */
		public void onStart() {
		}

		/**
		 * Reports order-stage outcomes. Outcomes that went through a result query arrive on
		 * onResultWithData instead.
		 */
		public void onResult(PayResult payResult, String orderId, String message) {
		}

		public void onResultWithData(PayResult payResult, String orderId, String message,
				PayResultQuery.PayResultItem resultItem) {
		}

		public void onState(boolean opened, String msg) {
		}
	}

	/** 支付回调支付的结果 */
	public static enum PayResult {
		/** 支付成功 */
		SUCCESS,
		/** 支付失败 */
		FAILURE,
		/** 支付失败 下单失败*/
		ORDER_FAILURE,
		/** 支付结果未知 */
		ONGOING,
		/** 需要短信校验 */
		VERIFY_NEEDED,
		VERIFY_DEATH,
		/** 校验错误 */
		VERIFY_INCORRECT,
		VERIFY_NO_RETRY,
		/** 本地错误 */
		LOCERROR,
		/** 不是信用卡 */
		NOT_CREDIT_CARD,
		/** 需要支付密码 */
		PAY_PWD_NEEDED,
		/** 付款要短信与支付密码 */
		PWD_AND_SMS_NEEDED,
		/** 直接付款，不需要密码与短信 */
		CONFIRM_NEEDED,
		/** 已发验证短信 */
		SMS_VERIFY_SENDED,
		/**接口Token验证未通过*/
		TOKEN_INVALID,
		/**接口QT验证未通过*/
		QT_INVALID,
		VERIFY_MOBILE_PAY_PWD_SUCCESS,
		MOBILE_PAY_PWD_USER_INVALID,
		/** 没有设置移动支付密码 */
		NO_MOBILE_PAY_PWD,
		/**移动支付密码错误*/
		MOBILE_PAY_PWD_ERROR,
		MOBILE_PAY_PWD_ERROR_LOCK;

		/**
		 * The map sits on the enum constant, so it is shared by every holder of that constant.
		 * payBankCard puts a new map on the chosen constant each time it reports a confirm step,
		 * and that map stays visible on it until replaced.
		 */
		public Map extras;
	}

	// 支付入口
	public void start(Context context, Intent intent, PayParams payType, final String[] params, final PayListener listener,
			String... extras) {

		// The fields are overwritten before the null-listener check, so even a call that throws
		// replaces the stored values.
		this.payIntent = intent;
		this.payContext = context;
		this.payType = payType;
		this.listener = listener;

		PayLogger.log("PayDelegate", "delegatePay");

		if (this.listener == null) {
			throw new IllegalArgumentException("@PayDelegate: pay listener can't be null!");
		}

		// 下单返回之前的状态通知
		this.listener.onStart();

		// payType must not be null. If no branch matches, the listener has received onStart and
		// nothing more.
		String paytype = payType.getPayType();
		PayLogger.log("PayDelegate", "mPayType.getPayType():" + paytype);

		if ("BANK_QUICKPAY".equalsIgnoreCase(paytype)) {
			// 银行卡快捷支付
			if ("do_pay_confirm".equalsIgnoreCase(DisplayUtils.castArg(0, extras, String.class))) {
				// 核实支付
				confirmQuickPay(params);
			} else {
				// The isRecharge extra defaults to false when absent.
				payBankCard(params, this.payIntent.getBooleanExtra("isRecharge", false));
			}
		} else if ("zfb".equalsIgnoreCase(paytype)) {
			startZfbPay(this.payIntent.getBooleanExtra("isRecharge", false));
		}
		else if ("JCARD".equalsIgnoreCase(paytype) || "MOBILE_CARD".equalsIgnoreCase(paytype)) {
			payJCardOrMobileCard(params);
		} else if ("360bi".equalsIgnoreCase(paytype)) {
			startBiPay();
		}
	}

	// 支付宝支付
	private void startZfbPay(boolean isRecharge) {

		// payContext must be an Activity for this cast.
		new ZfbPayLauncher().start((Activity) payContext, PayIntentUtil.build(payContext, payIntent, isRecharge), listener);
	}

	// 核实支付
	private void confirmQuickPay(String[] params) {

		// When another card request holds the lock, this call returns with the listener having
		// seen only onStart.
		if (acquireSyncLock()) {
			return;
		}
		// Local copies keep this request's values even if start runs again before the response
		// arrives.
		final Context payContext = this.payContext;
		final Intent payIntent = this.payIntent;
		final PayParams payType = this.payType;
		final PayListener listener = this.listener;

		new MobileCardOrderRequest(payContext, payIntent, new AsyncCallbacks.Callback<MobileCardOrderRequest.Result>() {
			@Override
			public void onResult(int result, String message, final MobileCardOrderRequest.Result orderResult) {
				// The lock is released before the listener is notified, so a listener may start
				// another card payment from inside its callback.
				releaseSyncLock();
				// A non-zero code is a request-level failure: a network toast plus LOCERROR with
				// an empty order id.
				if (result != 0) {
					ToastUtil.show(payContext,
							ResourceLookup.getString(ResourceLookup.StringIds.network_not_connected), 0, Gravity.BOTTOM);
					listener.onResult(PayResult.LOCERROR, "", message);
				} else {
					if (null == orderResult) {
						listener.onResult(PayResult.FAILURE, "", "支付失败，请重试！");
					} else {
						String token = payIntent.getStringExtra("access_token");
						if (orderResult.isSuccess()) {
							PayCardManager.queryPayResult(payContext, AccountState.getUserId(), orderResult.getOrderId(), token, new PayCardManager.PayResultListener() {
								@Override
								public void onPayResult(int resultState, String resultMsg, PayResultQuery.PayResultItem resultItem) {
									PayResult result;
									// Query state 1 gives FAILURE and 0 gives SUCCESS; any other
									// value, e.g. 2, gives ONGOING. The last pay type is saved for
									// SUCCESS and ONGOING but not for FAILURE.
									if (resultState == 1) {
										result = PayResult.FAILURE;
									} else if (resultState == 0) {
										result = PayResult.SUCCESS;
										PayRecorder.saveLastPayType(payContext, payType.getPayType());
									} else {
										result = PayResult.ONGOING;
										PayRecorder.saveLastPayType(payContext, payType.getPayType());
									}

									listener.onResultWithData(result, orderResult.getOrderId(), resultMsg, resultItem);
								}

							});
						} else if (orderResult.isVerifyIncorrect()) {
							listener.onResult(PayResult.VERIFY_INCORRECT, orderResult.getOrderId(), orderResult.getMessage());
						} else {
							listener.onResult(PayResult.FAILURE, orderResult.getOrderId(), orderResult.getMessage());
						}
					}
				}
			}

		}).execute(params);
	}

	// 银行卡类支付
	private void payBankCard(final String[] params, final boolean isRecharge) {

		if (acquireSyncLock()) {
			PayLogger.log("PayDelegate", "doBankCardOrderPay_syncLock");
			return;
		}
		final Context payContext = this.payContext;
		final Intent payIntent = this.payIntent;
		final PayParams payType = this.payType;
		final PayListener listener = this.listener;

		PayLogger.log("PayDelegate", "doBankCardOrderPay下单");
		new BankCardOrderRequest(payContext, isRecharge, new AsyncCallbacks.Callback<BankCardOrderRequest.Result>() {
			@Override
			public void onResult(int resultCode, String message, final BankCardOrderRequest.Result orderResult) {
				releaseSyncLock();
				if (resultCode != 0) {
					ToastUtil.show(payContext,
							ResourceLookup.getString(ResourceLookup.StringIds.network_not_connected), 0, Gravity.BOTTOM);
					// 下单失败
					listener.onResult(PayResult.LOCERROR, "", message);
				} else {
					if (null == orderResult) {
						listener.onResult(PayResult.FAILURE, "", "支付失败，请重试！");
					} else {

						// An unsuccessful order is reported with its own order id and message, and
						// no query is made.
						if (!orderResult.isSuccess()) { // 下单失败返回
							listener.onResult(PayResult.FAILURE, orderResult.getOrderId(), orderResult.getMessage());
							return;
						}

						boolean hasPaypwd = orderResult.hasPayPwd();
						boolean hasSmscode = orderResult.hasSmsCode();

						boolean confirmNeeded = orderResult.isConfirmNeeded();

						// The result is chosen from two flags: both set gives PWD_AND_SMS_NEEDED,
						// only the password gives PAY_PWD_NEEDED, only SMS gives VERIFY_NEEDED,
						// and neither gives CONFIRM_NEEDED. The initial FAILURE is always
						// replaced.
						if (confirmNeeded) {
							// 需要进一步确认支付
							boolean hasSendSms = orderResult.hasSendSms();
							String channelType = orderResult.getChannelType();
							int interval = orderResult.getInterval();
							int smscodelen = orderResult.getSmsCodeLength();

							PayResult payResult = PayResult.FAILURE;
							if (hasPaypwd && hasSmscode) {
								payResult = PayResult.PWD_AND_SMS_NEEDED;
							} else if (hasPaypwd) {
								payResult = PayResult.PAY_PWD_NEEDED;
							} else if (hasSmscode) {
								payResult = PayResult.VERIFY_NEEDED;
							} else {
								payResult = PayResult.CONFIRM_NEEDED;
							}

							// Every value is stored as a string, e.g. interval 60 becomes "60" and
							// a sent SMS becomes "true".
							payResult.extras = new HashMap();
							payResult.extras.put("has_send_sms", String.valueOf(hasSendSms));
							payResult.extras.put("smscodelen", String.valueOf(smscodelen));
							payResult.extras.put("channel_type", channelType);
							payResult.extras.put("interval", String.valueOf(interval));

							listener.onResult(payResult, orderResult.getOrderId(), orderResult.getMessage());
						} else {
							// When no further confirmation is needed, the final state is queried
							// straight away with the intent's access token.
							String token = payIntent.getStringExtra("access_token");
							PayCardManager.queryPayResult(payContext, AccountState.getUserId(), orderResult.getOrderId(), token, new PayCardManager.PayResultListener() {
								@Override
								public void onPayResult(int resultState, String resultMsg, PayResultQuery.PayResultItem resultItem) {
									PayResult result;

									if (resultState == 1) {
										result = PayResult.FAILURE;
									} else if (resultState == 0) {
										result = PayResult.SUCCESS;
										// 成功，缓存最后支付方式
										PayRecorder.saveLastPayType(payContext, payType.getPayType());
									} else {
										result = PayResult.ONGOING;
										// 其余状态都缓存最后支付方式
										PayRecorder.saveLastPayType(payContext, payType.getPayType());
									}

									listener.onResultWithData(result, orderResult.getOrderId(), resultMsg, resultItem);

								}

							});
						}
					}
				}
			}

		}, payIntent).execute(params);
	}

	// JCARD和MOBILE_CARD支付
	private void payJCardOrMobileCard(final String[] params) {
		if (acquireSyncLock()) {
			return;
		}
		final Context payContext = this.payContext;
		final Intent payIntent = this.payIntent;
		final PayParams payType = this.payType;
		final PayListener listener = this.listener;

		// The same JCard order request serves both JCARD and MOBILE_CARD.
		new JCardOrderRequest(payContext, new AsyncCallbacks.Callback<JCardOrderRequest.Result>() {

			@Override
			public void onResult(int resultCode, String message, final JCardOrderRequest.Result orderRet) {
				releaseSyncLock();
				if (resultCode != 0) {
					ToastUtil.show(payContext,
							ResourceLookup.getString(ResourceLookup.StringIds.network_not_connected), 0, Gravity.BOTTOM);
					// 下单失败
					listener.onResult(PayResult.LOCERROR, "", message);
				} else {
					if (null == orderRet) {
						listener.onResult(PayResult.FAILURE, "", "支付失败，请重试！");
					} else {
						boolean success = orderRet.isSuccess();

						if (success) {
							String token = payIntent.getStringExtra("access_token");
							PayCardManager.queryPayResult(payContext, AccountState.getUserId(), orderRet.getOrderId(),
									token, new PayCardManager.PayResultListener() {
										@Override
										public void onPayResult(int result, String msg, PayResultQuery.PayResultItem resultItem) {
											// Same state mapping as the other paths, but this path
											// saves no last pay type for any state.
											PayResult ret = PayResult.ONGOING;
											if (result == 1) {
												ret = PayResult.FAILURE;
											} else if (result == 0) {
												ret = PayResult.SUCCESS;
											}

											listener.onResultWithData(ret, orderRet.getOrderId(), msg, resultItem);
										}
									});

							// The statistics event is recorded as soon as the query is sent,
							// before its result arrives.
							if ("JCARD".equalsIgnoreCase(payType.getPayType())) {
								QHStatDo.event("360sdk_jcard_order_commit", null);
							} else {
								QHStatDo.event("360sdk_mobile_card_order_commit", null);
							}
						} else {
							PayResult ret = PayResult.FAILURE;
							int errno = orderRet.getErrorCode();

							// Error codes 400 and 4009909 map to ORDER_FAILURE, and any other code
							// to FAILURE. An empty message is replaced with the generic retry
							// text.
							if (errno == 400 || errno == 4009909) {
								ret = PayResult.ORDER_FAILURE;
							}

							String msg = orderRet.getMessage();
							listener.onResult(ret, "", TextUtils.isEmpty(msg) ? "支付失败，请重试！" : msg);
						}
					}
				}
			}

		}, payIntent).execute(params);
	}

	// 虚拟币支付
	private void startBiPay() {

		(new PayWebLauncher((Activity) payContext, payIntent, listener)).start();
	}

	/** 设置同步锁，如果当前为同步锁定状态，返回 true;否则，设置为锁定，并返回false */
	public boolean acquireSyncLock() {
		// A true return means another request holds the lock, and callers treat it as "give up".
		if (syncLocked) {
			PayLogger.log("PayDelegate", "syncLock:" + true);
			return true;
		}

		PayLogger.log("PayDelegate", "syncLock:" + false);
		syncLocked = true;
		return false;
	}

	/** 释放同步锁 */
	public void releaseSyncLock() {
		// Clears the lock unconditionally, so calling it while unlocked has no effect.
		syncLocked = false;
	}
}
