/*
 * Builds a gold store panel entirely in code: a dimmed backdrop around a framed card holding a
 * title bar, a top card with the user's icon, name and coin balance, an embedded web page, and a
 * hidden login tip, with a progress overlay drawn above them. The constructor prepares a handler,
 * two refresh runnables and two broadcast receivers, and then init builds the views, registers the
 * receivers and fetches user data. User data is reloaded when either broadcast arrives and when
 * the page reports it is ready, and the results go into view fields captured while the layout was
 * built. The owner must call destroy to release the web view and unregister both receivers.
 */
package com.qihoo.gamecenter.sdk.support.goldstore.homepage;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.MessageUtils;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.common.view.ProgressView;
import com.qihoo.gamecenter.sdk.support.goldstore.earngold.TaskSubmitBroadcast;
import com.qihoo.gamecenter.sdk.support.goldstore.appstore.AppStoreHelper;
import com.qihoo.gamecenter.sdk.support.goldstore.utils.ImageLoader;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;
import com.qihoo.gamecenter.sdk.social.plugin.util.LogUtil;

public class GoldStoreView extends FrameLayout {

	/**
	 * Created in the constructor, so it posts to the looper of the thread that constructed the
	 * view; both receivers hand their work to it instead of refreshing inside onReceive.
	 */
	protected Handler handler;
	/**
	 * Reloads only the native user data; refreshWithWebViewRunnable also reloads the embedded
	 * page.
	 */
	protected Runnable refreshRunnable;
	protected Runnable refreshWithWebViewRunnable;
	/**
	 * Each receiver posts a runnable rather than refreshing directly, so every broadcast queues
	 * one more refresh.
	 */
	protected BroadcastReceiver exchangeRequestReceiver;
	protected BroadcastReceiver taskSubmitReceiver;
	
	/**
	 * These view references stay null until the matching create method runs with a non-null
	 * context, which is why loadStoreData and showLoginRequired check them before use.
	 */
	private TextView titleView;
	private TextView coinView;
	private TextView loginTipView;
	private ImageView iconImage;
	private LinearLayout topCardLayout;
	private WebViewWrapper webView;
	private ProgressView progressView;
	
	public GoldStoreView(Context context) {
		super(context);
		
		// The handler, runnables and receivers must be assigned before init runs, because
		// registerReceivers passes the receiver fields; if init came first, null receivers would
		// be registered.
		handler = new Handler();
		refreshRunnable = new Runnable() {
			@Override
			public void run() {
				LogUtil.d("GoldStoreView", "refreshData[mRefreshRunnale]");
				refreshData(false);
			}
		};
		refreshWithWebViewRunnable = new Runnable() {
			@Override
			public void run() {
				LogUtil.d("GoldStoreView", "refreshData[mRefreshRunnaleWithWebView]");
				refreshData(true);
			}
		};
		
		exchangeRequestReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				LogUtil.d("GoldStoreView",  "mExchangeRequestReceiver onReceive");
				
				// An exchange broadcast refreshes both the user data and the web page, since the
				// page content may change after a gift exchange.
				handler.post(refreshWithWebViewRunnable);
			}
		};
		taskSubmitReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				LogUtil.d("GoldStoreView", "mTaskSubmitRequestReceiver onReceive");
				
				// A task submit broadcast refreshes only the user data; the web page is left as it
				// is.
				handler.post(refreshRunnable);
			}
		};
		
		init();
	}
	
	/**
	 * Must be called by the owner when the panel is discarded; nothing in this class calls it, so
	 * without it the receivers stay registered against the context.
	 */
	public void destroy() {
		if(webView != null) {
			webView.release();
			LogUtil.d("GoldStoreView", "GoldStoreView destroy");
		}
		
		ExchangeBroadcast.unregister(getContext(), exchangeRequestReceiver);
		TaskSubmitBroadcast.unregisterTaskSubmitReceiver(getContext(), taskSubmitReceiver);
	}
	
	/**
	 * loadStoreData always runs; the web view is reloaded only when the flag is true and the web
	 * view was created.
	 */
	protected void refreshData(boolean fetchDataFromWeb) {
		loadStoreData();
		
		if(webView != null && fetchDataFromWeb) {
			webView.refresh();
		}
	}
	
	/**
	 * Returns false without starting anything when the context or request is null; otherwise it
	 * returns whatever GiftExchanger.exchange reports.
	 */
	protected boolean exchangeGift(ExchangeRequest request) {
		Context context = getContext();
		
		if(context == null || request == null) {
			return false;
		}
		
		// The listener shows the progress overlay when the exchange starts and hides it on
		// completion whatever the result, because the result info is not inspected.
		return GiftExchanger.exchange(context, request, new GiftExchanger.ExchangeListener() {
			@Override
			public void onStart() {
				if(progressView != null) {
					progressView.show();
				}
			}
			
			@Override
			public void onComplete(GiftExchanger.ExchangeResult info) {
				if(progressView != null) {
					progressView.hide();
				}
			}
		});
	}
	
	/**
	 * Views must exist before loadStoreData runs, or the callback finds null fields and silently
	 * skips every update.
	 */
	protected void init() {
		setupViews();
		registerReceivers();
		loadStoreData();
	}
	
	protected void registerReceivers() {
		Context context = getContext();
		
		if(context != null) {
			ExchangeBroadcast.register(context, exchangeRequestReceiver);
			TaskSubmitBroadcast.registerTaskSubmitReceiver(context, taskSubmitReceiver);
		}
	}
	
	protected void setupViews() {
		// ARGB colour with alpha 0x40 (64 of 255, about a quarter opacity) over black, which dims
		// whatever lies behind the panel.
		setBackgroundColor(0x40000000);
		
		View contentLayout = createContentLayout();
		if(contentLayout != null) {
			addView(contentLayout);
		}
	}
	
	/**
	 * Returns a frame inset by 10 dp left and right and 20 dp top and bottom, so the dimmed
	 * background shows around the card.
	 */
	protected View createContentLayout() {
		Context context = getContext();
		if(context == null) {
			return null;
		}
		
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp.setMargins(DisplayUtils.dipToPx(context, 10), DisplayUtils.dipToPx(context, 20), DisplayUtils.dipToPx(context, 10), DisplayUtils.dipToPx(context, 20));
		FrameLayout contentArea = new FrameLayout(context);
		contentArea.setLayoutParams(lp);
		
		View mainLayout = createMainLayout();
		if(mainLayout != null) {
			contentArea.addView(mainLayout);
		}
		
		// Added after the main layout, so in the FrameLayout the progress overlay is drawn above
		// it and covers the whole card while visible.
		View progress = createProgressView();
		if(progress != null) {
			contentArea.addView(progress);
		}
		
		return contentArea;
	}
	
	/**
	 * Stores the overlay in progressView for exchangeGift; it starts GONE and is shown only during
	 * an exchange.
	 */
	protected View createProgressView() {
		Context context = getContext();
		if(context == null) {
			return null;
		}
		
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		progressView = new ProgressView(context);
		progressView.setLayoutParams(lp);
		progressView.setViewTips("正在兑换...");
		// Alpha 80 of 255 gives a translucent dark grey layer over the card.
		progressView.setBackgroundColor(Color.argb(80, 40, 40, 40));
		progressView.setVisibility(View.GONE);
		
		return progressView;
	}
	
	/**
	 * Stores the tip in loginTipView; it starts GONE and only showLoginRequired makes it visible.
	 */
	protected View createLoginTipView() {
		Context context = getContext();
		if(context == null) {
			return null;
		}
		
		// Zero height with weight 1 makes it share leftover vertical space with the web view;
		// while one of the two is GONE, the other takes all of it.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
		layoutParams.weight = 1;
		loginTipView = new TextView(context);
		loginTipView.setLayoutParams(layoutParams);
		loginTipView.setText("需要重新登录~");
		loginTipView.setTextSize(TypedValue.COMPLEX_UNIT_SP, DisplayUtils.scaleTextSize(context, 18));
		loginTipView.setTextColor(0xff666666);
		loginTipView.setGravity(Gravity.CENTER);
		loginTipView.setVisibility(View.GONE);
		
		return loginTipView;
	}
	
	/**
	 * Stacks title bar, top card, web view and login tip vertically in that order; any part whose
	 * factory returns null is left out.
	 */
	protected View createMainLayout() {
		Context context = getContext();
		if(context == null) {
			return null;
		}
		
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		LinearLayout mainLayout = new LinearLayout(context);
		mainLayout.setLayoutParams(lp);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		PayResources.getInstance(context).applyDrawable(mainLayout, 12583051);
		
		View titleBar = createTitleBar();
		if(titleBar != null) {
			mainLayout.addView(titleBar);
		}
		
		View topCard = createTopCard();
		if(topCard != null) {
			mainLayout.addView(topCard);
		}
		
		View webView = createWebView();
		if(webView != null) {
			mainLayout.addView(webView);
		}
		
		View loginTip = createLoginTipView();
		if(loginTip != null) {
			mainLayout.addView(loginTip);
		}
		
		return mainLayout;
	}
	
	/**
	 * Fixed 45 dp bar whose only child is a clickable area wrapping a back arrow and a label.
	 */
	protected View createTitleBar() {
		Context context = getContext();
		if(context == null) {
			return null;
		}
		
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtils.dipToPx(context, 45));
		LinearLayout titleBar = new LinearLayout(context);
		titleBar.setLayoutParams(layoutParams);
		titleBar.setOrientation(LinearLayout.HORIZONTAL);
		PayResources.getInstance(context).applyDrawable(titleBar, 12583069);
		
		layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		LinearLayout close = new LinearLayout(context);
		close.setLayoutParams(layoutParams);
		close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping finishes the host only when the context is an Activity; in any other
				// context the tap does nothing.
				if (context != null && context instanceof Activity) {
					((Activity) context).finish();
				}
			}
		});
		
		layoutParams = new LinearLayout.LayoutParams(DisplayUtils.dipToPx(context, 10), DisplayUtils.dipToPx(context, 18));
		layoutParams.gravity = Gravity.CENTER_VERTICAL;
		ImageView back = new ImageView(context);
		PayResources.getInstance(context).applyDrawable(back, 4194460);
		layoutParams.leftMargin = DisplayUtils.dipToPx(context, 13);
		back.setLayoutParams(layoutParams);
		close.addView(back);
		
		layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER_VERTICAL;
		
		TextView textView = new TextView(context);
		layoutParams.leftMargin = DisplayUtils.dipToPx(context, 6);
		textView.setLayoutParams(layoutParams);
		textView.setText("个人中心");
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, DisplayUtils.scaleTextSize(context, 18));
		textView.setTextColor(0xff666666);
		close.addView(textView);
		titleBar.addView(close);
		
		return titleBar;
	}
	
	/**
	 * Fixed 91 dp row: the icon stack on the left, the info column taking the remaining width, and
	 * the fixed-size button on the right.
	 */
	protected View createTopCard() {
		Context context = getContext();
		if(context == null) {
			return null;
		}
		
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtils.dipToPx(context, 91));
		
		topCardLayout = new LinearLayout(context);
		topCardLayout.setLayoutParams(layoutParams);
		topCardLayout.setOrientation(LinearLayout.HORIZONTAL);
		PayResources.getInstance(context).applyDrawable(topCardLayout, 12583060);
		
		View icons = createCoverImages();
		if(icons != null) {
			topCardLayout.addView(icons);
		}
		
		View infoView = createInfoView();
		if(infoView != null) {
			topCardLayout.addView(infoView);
		}
		
		View winGoldButton = createWinGoldButton();
		if(winGoldButton != null) {
			topCardLayout.addView(winGoldButton);
		}
		
		return topCardLayout;
	}
	
	/**
	 * Both images are 70 dp and centred in one FrameLayout, so the second is drawn over iconImage.
	 */
	protected View createCoverImages() {
		Context context = getContext();
		if(context == null) {
			return null;
		}
		
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER_VERTICAL;
		layoutParams.leftMargin = DisplayUtils.dipToPx(context, 10);
		FrameLayout iconLayout = new FrameLayout(context);
		iconLayout.setLayoutParams(layoutParams);
		
		FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(DisplayUtils.dipToPx(context, 70), DisplayUtils.dipToPx(context, 70));
		frameLayoutParams.gravity = Gravity.CENTER;
		iconImage = new ImageView(context);
		iconImage.setScaleType(ScaleType.FIT_XY);
		// iconImage starts with a bundled drawable that loadStoreData replaces once a non-empty
		// icon URL arrives.
		PayResources.getInstance(context).applyDrawable(iconImage, 4194445);
		iconImage.setLayoutParams(frameLayoutParams);
		iconLayout.addView(iconImage);
		
		frameLayoutParams = new FrameLayout.LayoutParams(DisplayUtils.dipToPx(context, 70), DisplayUtils.dipToPx(context, 70));
		frameLayoutParams.gravity = Gravity.CENTER;
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ScaleType.FIT_XY);
		PayResources.getInstance(context).applyDrawable(imageView, 4194446);
		imageView.setLayoutParams(frameLayoutParams);
		iconLayout.addView(imageView);
		
		return iconLayout;
	}
	
	protected View createInfoView() {
		Context context = getContext();
		if(context == null) {
			return null;
		}
		
		// Zero width with weight 1 lets this column absorb whatever width the icons and the button
		// leave.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER_VERTICAL;
		layoutParams.weight = 1;
		layoutParams.leftMargin = DisplayUtils.dipToPx(context, 10);
		LinearLayout contentLayout = new LinearLayout(context);
		contentLayout.setLayoutParams(layoutParams);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		
		layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.rightMargin = DisplayUtils.dipToPx(context, 5);
		titleView = new TextView(context);
		titleView.setLayoutParams(layoutParams);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, DisplayUtils.scaleTextSize(context, 18));
		titleView.setTextColor(0xff333333);
		// Single line with end ellipsis keeps a long title or coin string from pushing the row
		// taller than the card's fixed height.
		titleView.setSingleLine(true);
		titleView.setEllipsize(TruncateAt.END);
		contentLayout.addView(titleView);
		
		layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.topMargin = DisplayUtils.dipToPx(context, 7);
		layoutParams.rightMargin = DisplayUtils.dipToPx(context, 5);
		coinView = new TextView(context);
		coinView.setLayoutParams(layoutParams);
		coinView.setTextSize(TypedValue.COMPLEX_UNIT_SP, DisplayUtils.scaleTextSize(context, 15));
		coinView.setTextColor(0xFFEE1E1E);
		coinView.setSingleLine(true);
		coinView.setEllipsize(TruncateAt.END);
		contentLayout.addView(coinView);
		
		layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.topMargin = DisplayUtils.dipToPx(context, 7);
		LinearLayout recordLayout = new LinearLayout(context);
		recordLayout.setOrientation(LinearLayout.HORIZONTAL);
		recordLayout.setLayoutParams(layoutParams);
		
		layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER_VERTICAL;
		TextView textView = new TextView(context);
		textView.setLayoutParams(layoutParams);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, DisplayUtils.scaleTextSize(context, 13));
		textView.setTextColor(0xff999999);
		textView.setText("兑换记录");
		recordLayout.addView(textView);
		
		layoutParams = new LinearLayout.LayoutParams(DisplayUtils.dipToPx(context, 5), DisplayUtils.dipToPx(context, 10));
		layoutParams.leftMargin = DisplayUtils.dipToPx(context, 2);
		layoutParams.gravity = Gravity.CENTER_VERTICAL;
		ImageView arrow = new ImageView(context);
		arrow.setLayoutParams(layoutParams);
		arrow.setScaleType(ScaleType.FIT_XY);
		PayResources.getInstance(context).applyDrawable(arrow, 4194441);
		recordLayout.addView(arrow);
		
		contentLayout.addView(recordLayout);
		// The whole record row, text and arrow together, is the click target, and it opens the
		// exchange record screen.
		recordLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LogUtil.d("GoldStoreView", "record click");
				AppStoreHelper.openExchangeRecord(context);
			}
		});
		
		return contentLayout;
	}
	
	protected View createWinGoldButton() {
		Context context = getContext();
		if(context == null) {
			return null;
		}
		
		// Fixed 90 by 35 dp size, converted from dp so the button scales with screen density.
		int width = DisplayUtils.dipToPx(context, 90);
		int height = DisplayUtils.dipToPx(context, 35);
		
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
		layoutParams.gravity = Gravity.CENTER_VERTICAL;
		layoutParams.rightMargin = DisplayUtils.dipToPx(context, 10);
		TextView winGoldButton = new TextView(context);
		winGoldButton.setLayoutParams(layoutParams);
		winGoldButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, DisplayUtils.scaleTextSize(context, 16));
		winGoldButton.setTextColor(Color.WHITE);
		winGoldButton.setText("赢取金币");
		winGoldButton.setGravity(Gravity.CENTER);
		// Takes three drawable ids where the other views take one.
		PayResources.getInstance(context).applyDrawable(winGoldButton, 12583058, 12583059, 12583058);
		winGoldButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LogUtil.d("GoldStoreView", "win gold click!");
				AppStoreHelper.openEarnGold(context);
			}
		});
		
		return winGoldButton;
	}
	
	/**
	 * Stores the wrapper in webView before setupJsCallback runs, because that method does nothing
	 * while webView is null.
	 */
	protected View createWebView() {
		Context context = getContext();
		if(context == null) {
			return null;
		}
		
		webView = new WebViewWrapper(context);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
		layoutParams.weight = 1;
		// The 3-unit bottom margin is in raw pixels, unlike the dp-converted sizes elsewhere.
		layoutParams.setMargins(0, 0, 0, 3);
		webView.setLayoutParams(layoutParams);
		
		setupJsCallback();
		// The store page URL carries the app id read from DisplayUtils.getAppId.
		String url = "https://api.store.example/10/ucenter/store?appid=" + DisplayUtils.getAppId(context);
		webView.load(url);
		
		return webView;
	}
	
	/**
	 * Routes page events back into this view: ready reloads user data, trade starts an exchange,
	 * and clicking a gift opens its detail screen.
	 */
	protected void setupJsCallback() {
		final Context context = getContext();
		if(webView != null && context != null) {
			webView.setJSCallback(new GoldStoreJavascriptInterface.JSCallback() {
				@Override
				public void onReady() {
					loadStoreData();
				}
				
				@Override
				public void onTradeGift(ExchangeRequest request) {
					LogUtil.d("GoldStoreView", "exchangeGift");
					
					// A trade is started only when the request carries a non-empty gift id;
					// otherwise the event is only logged.
					if(request != null && !TextUtils.isEmpty(request.giftId)) {
						exchangeGift(request);
					}
				}
				
				@Override
				public void onClickGift(ExchangeRequest request) {
					LogUtil.d("GoldStoreView", "openGiftDetail");
					
					// Only null is checked here, so a request with an empty gift id is still
					// passed on to openGiftDetail.
					if(request != null) {
						AppStoreHelper.openGiftDetail(context, request.giftId, false);
					}
				}
			});
		}
	}
	
	/**
	 * 加载用户数据
	 */
	protected void loadStoreData() {
		// Does nothing when there is no context; otherwise the result arrives through the callback
		// below.
		Context context = getContext();
		if(context != null) {
			UserInfoLoader.load(context, new UserInfoLoader.Callback() {
				@Override
				public void onResult(UserInfoLoader.UserInfo info) {
					// A null result and any code other than 0 or 4001 leave the views unchanged.
					if(info != null) {
						if(info.code == 0) {
							// Each field updates only when its value is non-empty, so an empty
							// value keeps the text or image already shown.
							if(iconImage != null && !TextUtils.isEmpty(info.iconUrl)) {
								ImageLoader.load(context, info.iconUrl, iconImage);
							}
							if(titleView != null && !TextUtils.isEmpty(info.title)) {
								titleView.setText(info.title);
							}
							if(coinView != null && !TextUtils.isEmpty(info.coins)) {
								// The suffix is appended to the raw string, e.g. coins "120" is
								// shown as "120金币".
								coinView.setText(info.coins + "金币");
							}
							
							if(!TextUtils.isEmpty(info.message)) {
								// A non-empty message is handed to MessageUtils along with the
								// display updates.
								MessageUtils.handle(context, info.message);
							}
						} else if(info.code == 4001) {
							// 4001: the session is no longer valid
							showLoginRequired();
						}
					}
				}
			});
		}
	}
	
	/**
	 * Acts only when all three views exist, then hides the top card and web page and shows the
	 * tip; nothing in this class makes them visible again.
	 */
	protected void showLoginRequired() {
		if(topCardLayout != null && webView != null && loginTipView != null) {
			topCardLayout.setVisibility(View.GONE);
			webView.setVisibility(View.GONE);
			loginTipView.setVisibility(View.VISIBLE);
		}
	}
}
