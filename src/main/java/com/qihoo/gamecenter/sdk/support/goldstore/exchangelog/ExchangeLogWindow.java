/*
 * Builds the exchange-record panel in code and drives paged loading into it. The panel has a title
 * bar with a back target above a frame stacking the list, an empty-message view, a network-error
 * view and a progress view. start builds the layout and loads the first page, and each show*
 * method leaves exactly one of the four content views visible. Pages of 10 are fetched through
 * ExchangeLogTasks from offset itemCount: first on start or refresh, then through the footer, a
 * scroll stop near the bottom, or autoLoadMore. The hasMore and loadingNextPage flags stop
 * needless or overlapping requests. release drops the adapter, and each async callback checks for
 * that so late replies are ignored.
 */
package com.qihoo.gamecenter.sdk.support.goldstore.exchangelog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.res.ResourceLookup;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.common.utils.NetworkUtils;
import com.qihoo.gamecenter.sdk.common.view.ProgressView;
import com.qihoo.gamecenter.sdk.support.component.ListLoadingFooterView;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;
import com.qihoo.gamecenter.sdk.support.utils.SupportLog;

import java.util.ArrayList;

public class ExchangeLogWindow extends FrameLayout {
	private Activity activity = null;
	private ListView listView = null;
	private ProgressView progressView = null;
	private LinearLayout emptyLayout = null;
	private TextView emptyText = null;
	private LinearLayout errorLayout = null;
	private TextView refreshView = null;
	private View backView = null;
	private ExchangeLogListAdapter adapter = null;
	/**
	 * Paging offset: the number of valid items received so far, reset to 0 by loadFirstPage.
	 */
	private int itemCount = 0;
	private boolean hasMore = false;
	private boolean loadingNextPage = false;
	private ListLoadingFooterView footerView = null;

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// One listener serves both the refresh link and the back area, told apart by reference
			// comparison.
			if (refreshView == v) {
				loadFirstPage();
			}
			else if (backView == v) {
				activity.finish();
			}
		}
		
	};
	
	public ExchangeLogWindow(Context context) {
		super(context);
		// The context must be an Activity, because the back click finishes it.
		activity = (Activity) context;
	}
	
	private void setupLayout(Context context) {
		setBackgroundColor(0x40000000);
		LinearLayout contentRootLayout = new LinearLayout(context);
		LayoutParams layoutParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Margins of 10dp at the sides and 20dp at top and bottom leave the dim background visible
		// around the panel.
		layoutParam.leftMargin = layoutParam.rightMargin = DisplayUtils.dipToPx(context, 10);
		layoutParam.topMargin = layoutParam.bottomMargin = DisplayUtils.dipToPx(context, 20);
		contentRootLayout.setLayoutParams(layoutParam);
		contentRootLayout.setOrientation(LinearLayout.VERTICAL);
		PayResources.getInstance(context).applyDrawable(contentRootLayout, 12583051);
		contentRootLayout.addView(createTitleBar(context));
		contentRootLayout.addView(createContentView(context));
		addView(contentRootLayout);
	}
	
	private View createTitleBar(Context context) {
		LinearLayout titleLayout = new LinearLayout(context);
		titleLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				DisplayUtils.dipToPx(context, 47)));
		titleLayout.setOrientation(LinearLayout.HORIZONTAL);
		titleLayout.setGravity(Gravity.CENTER_VERTICAL);
		PayResources.getInstance(context).applyDrawable(titleLayout, 12583069);
		
		LinearLayout leftLayoutContainer = new LinearLayout(context);
		leftLayoutContainer.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT));
		titleLayout.addView(leftLayoutContainer);
		ImageView backImg = new ImageView(context);
		LinearLayout.LayoutParams backImgParam = new LinearLayout.LayoutParams(DisplayUtils.dipToPx(context, 9.5f),
				DisplayUtils.dipToPx(context, 17.5f));
		backImgParam.gravity = Gravity.CENTER_VERTICAL;
		backImgParam.leftMargin = backImgParam.rightMargin = DisplayUtils.dipToPx(context, 12);
		backImg.setLayoutParams(backImgParam);
		backImg.setScaleType(ImageView.ScaleType.FIT_XY);
		PayResources.getInstance(context).applyDrawable(backImg, 4194460);
		leftLayoutContainer.addView(backImg);
		TextView titleText = new TextView(context);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		param.gravity = Gravity.CENTER_VERTICAL;
		titleText.setLayoutParams(param);
		titleText.setSingleLine(true);
		titleText.setIncludeFontPadding(false);
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(context, 18));
		titleText.setTextColor(0xFF666666);
		titleText.setText("兑换记录");
		leftLayoutContainer.addView(titleText);
		// The whole left container, arrow and title together, is the back target rather than the
		// arrow image alone.
		backView = leftLayoutContainer;
		backView.setOnClickListener(clickListener);
		return titleLayout;
	}
	
	private View createContentView(Context context) {
		FrameLayout contentLayout = new FrameLayout(context);
		contentLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// initListView creates listView, so it must run before the addView below. Children added
		// later draw on top, so the progress view covers the others while shown.
		initListView(context);
		contentLayout.addView(listView);
		contentLayout.addView(createEmptyView(context));
		contentLayout.addView(createErrorView(context));
		contentLayout.addView(createProgressView(context));
		return contentLayout;
	}
	
	private void initListView(Context context) {
		listView = new ListView(context);
		LayoutParams listParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		listView.setLayoutParams(listParam);
		listView.setDivider(new ColorDrawable(0));
		listView.setDividerHeight(DisplayUtils.dipToPx(context, 9));
		listView.setPadding(DisplayUtils.dipToPx(context, 9), 0, DisplayUtils.dipToPx(context, 9), 0);
		footerView = new ListLoadingFooterView(context, -1, DisplayUtils.dipToPx(context, 40));
		footerView.setCallback(new ListLoadingFooterView.Callback() {

			@Override
			public void onLoadMore() {
				loadNextPage();
			}
			
		});
		// The footer is added before setAdapter, which older platform versions require for footer
		// views.
		listView.addFooterView(footerView);
		adapter = new ExchangeLogListAdapter(activity, listView, 100);
		adapter.notifyDataSetInvalidated();
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			private boolean nearBottom = false;
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// nearBottom means fewer than 5 items remain below the visible range, footer
				// included; with 20 items, the first visible at 10 and 6 visible, 20 < 21 sets it
				// true.
				if (totalItemCount < firstVisibleItem + visibleItemCount + 5)
					nearBottom = true;
				else
					nearBottom = false;
			}
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loading starts only once scrolling comes to rest, not on each onScroll callback.
				if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) && nearBottom) {
					loadNextPage();
				}
			}
		});
		// The list stays hidden until a first page arrives; showList reveals it.
		listView.setVisibility(GONE);

	}
	
	private void showList() {
		listView.setVisibility(VISIBLE);
		errorLayout.setVisibility(GONE);
		emptyLayout.setVisibility(GONE);
		progressView.hide();
	}
	
	private void showLoading() {
		listView.setVisibility(GONE);
		errorLayout.setVisibility(GONE);
		emptyLayout.setVisibility(GONE);
		progressView.show();
	}
	
	private void showError() {
		listView.setVisibility(GONE);
		errorLayout.setVisibility(VISIBLE);
		emptyLayout.setVisibility(GONE);
		progressView.hide();
	}
	
	private void showMessage(String message) {
		listView.setVisibility(GONE);
		errorLayout.setVisibility(GONE);
		emptyLayout.setVisibility(VISIBLE);
		emptyText.setText(message);
		progressView.hide();
	}
	
	private View createEmptyView(Context context) {
		emptyLayout = new LinearLayout(context);
		emptyLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		emptyLayout.setOrientation(LinearLayout.VERTICAL);
		emptyLayout.setGravity(Gravity.CENTER);
		TextView emptyTextView = new TextView(context);
		emptyTextView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		emptyTextView.setTextColor(0xFF333333);
		emptyTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(context, 15));
		emptyText = emptyTextView;
		emptyLayout.addView(emptyTextView);
		emptyLayout.setVisibility(GONE);
		return emptyLayout;
	}
	
	private View createErrorView(Context context) {
		errorLayout = new LinearLayout(context);
		errorLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		errorLayout.setOrientation(LinearLayout.VERTICAL);
		errorLayout.setGravity(Gravity.CENTER);
		errorLayout.setBackgroundColor(Color.parseColor("#e0e0e0"));
		
		TextView errorInfoTextView = new TextView(context);
		errorInfoTextView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		errorInfoTextView.setTextColor(0xFF333333);
		errorInfoTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(context, 15));
		errorInfoTextView.setText("网络异常，等会儿再试吧");
		errorLayout.addView(errorInfoTextView);
		
		refreshView = new TextView(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
				LayoutParams.WRAP_CONTENT);
		params.topMargin = DisplayUtils.dipToPx(context, 10);
		refreshView.setLayoutParams(params);
		refreshView.setTextColor(0xFF333333);
		refreshView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(context, 12));
		refreshView.setText(Html.fromHtml("<u>点击此处刷新</u>"));
		refreshView.setOnClickListener(clickListener);
		errorLayout.addView(refreshView);
		errorLayout.setVisibility(GONE);
		return errorLayout;
	}
	
	private View createProgressView(Context context) {
		progressView = new ProgressView(context);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		progressView.setLayoutParams(layoutParams);
		progressView.setBackgroundColor(Color.argb(80, 40, 40, 40));
		progressView.setViewTips(ResourceLookup.getString(ResourceLookup.StringIds.loading_tip));
		progressView.hide();
		return progressView;
	}
	
	private void loadFirstPage() {
		// Resetting here makes every first-page request, including a refresh after an error, ask
		// for start 0.
		itemCount = 0;	// 首页前先将item 总数置为0
		showLoading();
		
		ExchangeLogTasks.fetchPageAsync(activity, itemCount, 10, new ExchangeLogTasks.Callback() {

			@Override
			public void onResult(ExchangeLogTasks.Result result) {
				// release sets adapter to null, so a reply arriving after release touches no
				// views.
				if (adapter == null) // the window was released meanwhile
					return;
				if (result == null) {
					showError();
				} else if (!result.isSuccess()) {
					if (result.needLogin()) {
						showMessage("需要重新登录~");
					} else {
						showError();
					}
				} else {
					ArrayList<ItemInfo> items = result.getItems();
					if ((items == null) || (items.size() <= 0)) {
						showMessage("尚无任何兑换记录~");
					} else {
						itemCount += items.size();
						// setItems replaces the rows, while later pages append with addItems.
						adapter.setItems(items);
						adapter.notifyDataSetChanged();
						showList();
						hasMore = result.hasMore();
						if (!hasMore) {
							listView.removeFooterView(footerView);
						} else {
							// autoLoadMore is posted so that it reads the list's visible range
							// after this callback has returned rather than during it.
							post(new Runnable() {
								@Override
								public void run() {
									autoLoadMore();
								}
							});
						}
					}
				}
			}
			
		});
	}
	
	private void loadNextPage() {
		// Returns when no pages remain or a request is already in flight.
		if (!hasMore || loadingNextPage)
			return;
		// When offline, the footer shows a failed state and no request is made; hasMore is
		// unchanged, so a later trigger can try again.
		if (!NetworkUtils.isNetworkAvailable(mContext)) {
			footerView.showLoadFailed();
			return;
		}

		footerView.showLoading();
		// The flag is set before the request starts and cleared first in the callback, even after
		// release, so it never stays set once a reply arrives.
		loadingNextPage = true;
		ExchangeLogTasks.fetchPageAsync(activity, itemCount, 10, new ExchangeLogTasks.Callback() {
			@Override
			public void onResult(ExchangeLogTasks.Result result) {
				loadingNextPage = false;
				if (adapter == null) // the window was released meanwhile
					return;
				// A failure leaves hasMore and itemCount unchanged, so a retry requests the same
				// offset.
				if ((result == null) || !result.isSuccess()){
					footerView.showLoadFailed();
					return;
				}
				ArrayList<ItemInfo> items = result.getItems();
				// An empty successful page ends paging, whatever the server's hasmore says.
				if ((items == null) || (items.size() <= 0)) {
					hasMore = false;
				}
				else {
					// After a first page of 10 and a second page of 8 valid items, itemCount is 18
					// and the next request asks for start 18.
					itemCount += items.size();
					adapter.addItems(items);
					adapter.notifyDataSetChanged();
					hasMore = result.hasMore();
					if (hasMore)
						post(new Runnable() {
							@Override
							public void run() {
								autoLoadMore();
							}
						});
				}
				if (!hasMore) {
					listView.removeFooterView(footerView);
				}
			}
		});
	}
	
	private void autoLoadMore() {
		int lastVPos = listView.getLastVisiblePosition();
		int total = listView.getCount();
		SupportLog.info("ExchangeLogWindow", "load data lastVPos = ", lastVPos, " total = ", total);
		// The counts include the footer while it is attached; with 10 rows and the footer,
		// lastVPos 9 gives 9 + 1 + 5 = 15 >= 11, so a screen that already shows every row keeps
		// loading until it no longer does or no pages remain.
		if ((lastVPos + 1 + 5) >= total) {
			loadNextPage();
		}
	}
	
	/**
	 * Must be called once after construction; it builds the views and then requests the first
	 * page.
	 */
	public void start() {
		setupLayout(getContext());
		loadFirstPage();
	}
	
	public void release() {
		// The null adapter also serves as the released flag checked by the fetch callbacks; a
		// second call does nothing.
		if (adapter != null) {
			adapter.release(true);
			adapter = null;
		}
	}
}
