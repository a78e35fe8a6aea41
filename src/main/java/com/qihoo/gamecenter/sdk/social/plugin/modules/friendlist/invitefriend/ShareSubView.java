/*
 * Builds a vertical panel of third-party share rows, one per channel that ShareManager reports as
 * available: WeChat timeline, WeChat friends and Weibo. Each row is followed by a divider, and a
 * hint line comes last. The constructor gives the manager its share data before the rows are
 * built. Each row's button checks the network, reports loading through the optional ShareCallback,
 * starts the share and logs a click event. The share result hides loading and toasts any message.
 * When no channel is available, the whole panel is hidden.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.invitefriend;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.utils.ToastUtil;
import com.qihoo.gamecenter.sdk.social.plugin.resource.PluginHelper;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.social.plugin.utils.FontSizes;
import com.qihoo.gamecenter.sdk.social.plugin.util.PluginLogger;
import com.qihoo.gamecenter.sdk.support.share3rd.sharing.ShareEvent;
import com.qihoo.gamecenter.sdk.support.share3rd.sharing.ShareManager;
import com.qihoo.gamecenter.sdk.support.share3rd.sharing.StateHolder;

public class ShareSubView extends LinearLayout {
	/**
	 * Replaced by prepareShare; each share method returns early if it is null.
	 */
	private ShareManager shareManager;
	
	/**
	 * Each row field stays null unless its channel was available when the panel was built;
	 * getFirstItemRect relies on that.
	 */
	private View weixinTimelineView = null;
	private View weixinFriendView = null;
	private View weiboView = null;
	
	public ShareSubView(Context context, String slot, String shareId) {
		super(context);
		shareManager = new ShareManager();
		// A null or empty slot falls back to "6" before it reaches the share manager.
		if (TextUtils.isEmpty(slot)) {
			slot = "6";
		}
		// prepareShare runs first, so the manager already holds the share data when buildItemViews
		// queries channel availability.
		prepareShare(context, slot, shareId);
		buildItemViews(context);
	}
	
	/**
	 * Lays out one 66dp row from left to right: a square logo with a left margin, then a text
	 * column whose weight of 1 takes whatever width the logo and button leave, then a fixed 75 by
	 * 35 dp button. res is passed to PluginHelper.setImage unchanged. A null listener leaves the
	 * button without a click handler.
	 */
	private View createShareItem(Context appContext, int res, String title,
			String subtitle, View.OnClickListener listener) {
		final PluginHelper pluginHelper = PluginHelper.getInstance(appContext);
		LinearLayout item = new LinearLayout(appContext);
		item.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				DisplayUtils.dipToPx(appContext, 66.0f)));
		item.setOrientation(LinearLayout.HORIZONTAL);
		item.setBackgroundColor(Color.WHITE);
		
		ImageView logo = new ImageView(appContext);
		LinearLayout.LayoutParams logoLp = new LinearLayout.LayoutParams(
				DisplayUtils.dipToPx(appContext, 49.3f),
				DisplayUtils.dipToPx(appContext, 49.3f));
		logoLp.leftMargin = DisplayUtils.dipToPx(appContext, 12.67f);
		logoLp.gravity = Gravity.CENTER_VERTICAL;
		logo.setLayoutParams(logoLp);
		logo.setScaleType(ImageView.ScaleType.FIT_XY);
		pluginHelper.setImage(logo, res);
		item.addView(logo);
		
		LinearLayout content = new LinearLayout(appContext);
		LinearLayout.LayoutParams contentLp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		contentLp.weight = 1.0f;
		contentLp.gravity = Gravity.CENTER_VERTICAL;
		contentLp.leftMargin = DisplayUtils.dipToPx(appContext, 6.0f);
		content.setLayoutParams(contentLp);
		content.setOrientation(LinearLayout.VERTICAL);
		item.addView(content);
		
		TextView titleTv = new TextView(appContext);
		// The title has a fixed 160dp width and a single line, so a longer title does not wrap or
		// widen the column.
		titleTv.setLayoutParams(new LinearLayout.LayoutParams(
				DisplayUtils.dipToPx(appContext, 160.0f),
				ViewGroup.LayoutParams.WRAP_CONTENT));
		titleTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FontSizes.titleSize);
		titleTv.setIncludeFontPadding(false);
		titleTv.setTextColor(Color.parseColor("#333333"));
		titleTv.setSingleLine(true);
		titleTv.setText(title);
		content.addView(titleTv);
		
		TextView subtitleTv = new TextView(appContext);
		LinearLayout.LayoutParams subtitleLp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		subtitleLp.topMargin = DisplayUtils.dipToPx(appContext, 5.0f);
		subtitleTv.setLayoutParams(subtitleLp);
		subtitleTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FontSizes.subtitleSize);
		subtitleTv.setTextColor(Color.parseColor("#777777"));
		subtitleTv.setIncludeFontPadding(false);
		subtitleTv.setText(subtitle);
		content.addView(subtitleTv);
		
		Button inviteBtn = new Button(appContext);
		LinearLayout.LayoutParams inviteBtnLp = new LinearLayout.LayoutParams(
				DisplayUtils.dipToPx(appContext, 75.0f),
				DisplayUtils.dipToPx(appContext, 35.0f));
		inviteBtnLp.rightMargin = DisplayUtils.dipToPx(appContext, 12.0f);
		inviteBtnLp.gravity = Gravity.CENTER_VERTICAL;
		inviteBtn.setLayoutParams(inviteBtnLp);
		inviteBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FontSizes.buttonSize);
		inviteBtn.setIncludeFontPadding(false);
		inviteBtn.setTextColor(Color.WHITE);
		inviteBtn.setGravity(Gravity.CENTER);
		pluginHelper.setButtonBackground(inviteBtn, -1073741810, -1073741809, -1073741809);
		inviteBtn.setText("一键召唤");
		
		if (listener != null) {
			inviteBtn.setOnClickListener(listener);
		}
		item.addView(inviteBtn);
		
		return item;
	}
	
	/**
	 * Only slot and shareId are passed; the other share fields are null. When the manager's state
	 * is enabled and carries a non-empty label, that label is toasted right away.
	 */
	private void prepareShare(Context appContext, String slot,
			String shareId) {
		shareManager = new ShareManager();
		shareManager.setShareData(appContext, null, null, null, null, null, slot,
				shareId);
		StateHolder holder = shareManager.getState(appContext);
		if (holder.enabled && (!TextUtils.isEmpty(holder.label))) {
			ToastUtil.show(appContext, holder.label);
		}
	}
	
	private void showToast(String msg) {
		ToastUtil.showWithDuration(getContext(), msg, Toast.LENGTH_LONG);
	}
	
	/**
	 * Lets the host show and hide its own loading indicator around a share; this class always
	 * passes null to showLoading.
	 */
	public static interface ShareCallback {
		void hideLoading();
		void showLoading(String msg);
	}
	
	/**
	 * Without a callback, shares run with no loading feedback.
	 */
	private ShareCallback callback = null;
	
	public void setCallback(ShareCallback cb) {
		callback = cb;
	}
	
	private void showLoading() {
		if (callback != null) {
			callback.showLoading(null);
		}
	}
	
	private void hideLoading() {
		if (callback != null) {
			callback.hideLoading();
		}
	}
	
	/**
	 * Does nothing when checkNetwork reports no connection; it is given a no-connection message.
	 * Loading is hidden only from the result listener, so the indicator stays until ShareManager
	 * reports back. A null event or empty message hides it without a toast. The click is tracked
	 * after the share starts, under this channel's name.
	 */
	private void shareToWeixinTimeline() {
		if (shareManager == null) {
			return;
		}
		if (DisplayUtils.checkNetwork(getContext(),
				"无法连接到网络，请检查您的手机网络设置！", null)) {
			showLoading();
			shareManager.shareToTimeline(getContext(), new ShareManager.ShareListener() {

				@Override
				public void onResult(ShareEvent shareEvent) {
					hideLoading();
					if (shareEvent == null
							|| TextUtils.isEmpty(shareEvent.message)) {
						return;
					}
					showToast(shareEvent.message);
				}

			});
			shareManager.trackClick("360sdk_social_share_click", "weixin_timeline",
					null, null);
		}
	}
	
	/**
	 * Same flow as shareToWeixinTimeline, through shareToFriends and tracked as weixin_friends.
	 */
	private void shareToWeixinFriend() {
		if (shareManager == null) {
			return;
		}
		if (DisplayUtils.checkNetwork(getContext(),
				"无法连接到网络，请检查您的手机网络设置！", null)) {
			showLoading();
			shareManager.shareToFriends(getContext(), new ShareManager.ShareListener() {

				@Override
				public void onResult(ShareEvent shareEvent) {
					hideLoading();
					if (shareEvent == null
							|| TextUtils.isEmpty(shareEvent.message)) {
						return;
					}
					showToast(shareEvent.message);
				}

			});
			shareManager.trackClick("360sdk_social_share_click", "weixin_friends",
					null, null);
		}
	}
	
	/**
	 * Same flow as shareToWeixinTimeline, through shareToWeibo and tracked as sina_weibo.
	 */
	private void shareToWeibo() {
		if (shareManager == null) {
			return;
		}
		if (DisplayUtils.checkNetwork(getContext(),
				"无法连接到网络，请检查您的手机网络设置！", null)) {
			showLoading();
			shareManager.shareToWeibo(getContext(), new ShareManager.ShareListener() {

				@Override
				public void onResult(ShareEvent shareEvent) {
					hideLoading();
					if (shareEvent == null
							|| TextUtils.isEmpty(shareEvent.message)) {
						return;
					}
					showToast(shareEvent.message);
				}

			});
			shareManager.trackClick("360sdk_social_share_click", "sina_weibo",
					null, null);
		}
	}
	
	/**
	 * Rows are added in a fixed order: timeline, friends, Weibo. The hint and its divider are
	 * always added, but with no channel available the panel is set GONE, so the hint never shows
	 * alone.
	 */
	private void buildItemViews(Context appContext) {
		setOrientation(LinearLayout.VERTICAL);
		// Full width and wrapping height, with AbsListView.LayoutParams so the panel can sit
		// inside a list view.
		setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		
		boolean anyVisible = false;
		
		if (shareManager.isWeixinTimelineAvailable(appContext)) {
			anyVisible = true;
			weixinTimelineView = createShareItem(appContext,
					67108916,
					"分享到微信朋友圈",
					"TA通过你的分享进入游戏，\n双方自动成为好友！",
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							shareToWeixinTimeline();
						}

					});
			addView(weixinTimelineView);
			addView(createDivider(appContext));
		}
		if (shareManager.isWeixinFriendsAvailable(appContext)) {
			anyVisible = true;
			weixinFriendView = createShareItem(appContext,
					67108917,
					"邀请指定微信好友",
					"免输邀请码，双方自动成为\n好友！",
					new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					shareToWeixinFriend();
				}

			});
			addView(weixinFriendView);
			addView(createDivider(appContext));
		}
		if (shareManager.isWeiboAvailable(appContext)) {
			anyVisible = true;
			weiboView = createShareItem(appContext,
					67108915,
					"分享到微博",
					"TA通过你的分享进入游戏，\n双方自动成为好友！",
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							shareToWeibo();
						}

					});
			addView(weiboView);
			addView(createDivider(appContext));
		}
		
		addView(createInviteHint(appContext));
		addView(createDivider(appContext));
		
		if (!anyVisible) {
			setVisibility(View.GONE);
		}
	}
	
	private View createDivider(Context appContext) {
		ImageView divider = new ImageView(appContext);
		// Full-width line one raw pixel high, not dp, in a light grey.
		divider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
		divider.setScaleType(ImageView.ScaleType.FIT_XY);
		divider.setBackgroundColor(0xffdddddd);
		return divider;
	}
	
	private View createInviteHint(Context appContext) {
		TextView hint = new TextView(appContext);
		hint.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		int padding = DisplayUtils.dipToPx(appContext, 10.0f);
		hint.setPadding(padding, padding, padding, padding);
		hint.setGravity(Gravity.CENTER_VERTICAL);
		hint.setIncludeFontPadding(false);
		hint.setTextColor(0xff666666);
		hint.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FontSizes.titleSize);
		hint.setText("邀请其他游戏内好友来玩当前游戏");
		hint.setBackgroundColor(0xfff4f4f4);
		return hint;
	}
	
	private static final String TAG = "ShareSubView";
	
	/**
	 * Returns the bounds of the topmost share row, checked in the same order the rows were added,
	 * in this panel's coordinates; null when there is no row. The values come from getLeft and
	 * getTop, so they are all zero until the panel has been laid out.
	 */
	public Rect getFirstItemRect() {
		final View firstItem;
		if (weixinTimelineView != null) {
			firstItem = weixinTimelineView;
		} else if (weixinFriendView != null) {
			firstItem = weixinFriendView;
		} else if (weiboView != null) {
			firstItem = weiboView;
		} else {
			firstItem = null;
		}
		Rect rect = null;
		if (firstItem != null) {
			rect = new Rect(firstItem.getLeft(), firstItem.getTop(),
					firstItem.getRight(), firstItem.getBottom());
			PluginLogger.debug(TAG, "first item pos: ", rect.left, " ",
					rect.top, " ", rect.right, " ", rect.bottom);
		}
		return rect;
	}

	/**
	 * Passes the context to ShareManager.init; the constructor does not call it.
	 */
	public void initShareManager(Context context) {
		shareManager.init(context);
	}
}
