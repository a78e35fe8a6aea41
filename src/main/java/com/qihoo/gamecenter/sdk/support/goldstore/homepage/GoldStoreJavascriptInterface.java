/*
 * Bridge that lets a WebView page report a gift trade or a click on a gift. Each
 * JavaScript-callable method parses its string argument into an ExchangeRequest on the calling
 * thread, then posts the callback onto the Handler's thread. That Handler belongs to the thread
 * that built this object. The callback is set with setJSCallback; if none is set when the posted
 * task runs, the event is only logged. onReady is never called from here.
 */
package com.qihoo.gamecenter.sdk.support.goldstore.homepage;

import android.content.Context;
import android.os.Handler;
import android.webkit.JavascriptInterface;

import com.qihoo.gamecenter.sdk.support.utils.SupportLog;

/**
 * 游戏内的商城相关接口
 * 
 */

public class GoldStoreJavascriptInterface {
	private static final String TAG = "GoldStoreJavascriptInterface";
	private Context mContext;
	/**
	 * Built at construction, so it binds to the constructing thread's Looper, which must exist.
	 */
	private Handler mHandler = new Handler();
	private JSCallback mCallback = null;
	
	public GoldStoreJavascriptInterface(Context context) {
		mContext = context;
	}
	
	public void setJSCallback(JSCallback callback) {
		mCallback = callback;
	}

	// 兑换礼品
	@JavascriptInterface
	public void tradeGiftCallback(final String t) {
		SupportLog.info(TAG, "tradeGiftCallback" + t);
		// Whatever parse returns is passed to the callback unchanged; nothing is checked here.
		final ExchangeRequest request = ExchangeRequest.parse(t);
		
		if ( mHandler != null) {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					// The callback is read when the task runs, not when it is posted, so one set
					// in between still receives the event.
					if(mCallback != null) {
						mCallback.onTradeGift(request);
					} else {
						SupportLog.info(TAG, "parseJson error!");
					}
				}
				
			});
		}
	}

	// 查看详情
	@JavascriptInterface
	public void clickGiftCallback(final String t) {
		SupportLog.info(TAG, "clickGiftCallback" + t);
		final ExchangeRequest request = ExchangeRequest.parse(t);
		
		if ( mHandler != null) {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					// Same hand-off as in tradeGiftCallback, but routed to onClickGift.
					if(mCallback != null) {
						mCallback.onClickGift(request);
					} else {
						SupportLog.info(TAG, "parseJson error!");
					}
				}
				
			});
		}
		
	}
	
	public interface JSCallback {
		// 兑换礼品
		public abstract void onTradeGift(ExchangeRequest request);
		// 查看详情
		public abstract void onClickGift(ExchangeRequest request);
		public abstract void onReady();
	}
}
