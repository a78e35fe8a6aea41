/*
 * Builds a form screen in code for confirming a gift exchange: a title bar, the gift's icon and
 * name, three inputs for delivery address, recipient name and phone, and confirm and cancel
 * buttons, with a progress overlay above them. Construction runs initLayout and then loadAddress,
 * which shows the overlay and fills non-empty fields from AddressInfoLoader's callback. Confirm
 * validates the trimmed inputs and hands them, with an ExchangeRequest, to GiftExchanger, showing
 * the overlay until its listener completes. The back area and cancel both finish the hosting
 * Activity. The EditText fields and progressView are the state shared between layout building and
 * these callbacks.
 */
package com.qihoo.gamecenter.sdk.support.goldstore.confirmaddress;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.common.utils.ToastUtil;
import com.qihoo.gamecenter.sdk.common.view.ProgressView;
import com.qihoo.gamecenter.sdk.support.goldstore.homepage.ExchangeRequest;
import com.qihoo.gamecenter.sdk.support.goldstore.homepage.GiftExchanger;
import com.qihoo.gamecenter.sdk.support.goldstore.utils.ImageLoader;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;
import com.qihoo.gamecenter.sdk.support.utils.SupportLog;

public class ConfirmAddressView extends FrameLayout {
	/**
	 * Gift details shown in the goods row and sent with the exchange. They are null when the
	 * one-argument constructor is used or when the launching intent lacked them.
	 */
	private String giftId;
	private String giftName;
	private String giftIcon;
	private String giftType;
	/**
	 * Set by createAddressForm; read by the address callback and the confirm click, both of which
	 * null-check them.
	 */
	private EditText addressEdit;
	private EditText nameEdit;
	private EditText phoneEdit;
	/**
	 * A single overlay reused for both the loading message and the exchanging message; it stays
	 * null only if the layout was built without a context.
	 */
	private ProgressView progressView;

	/**
	 * The gift fields stay null here, so the goods row gets a null name and ImageLoader receives a
	 * null icon.
	 */
	public ConfirmAddressView(Context context) {
		super(context);
		init();
	}

	public ConfirmAddressView(Context context, String giftId,
			String giftName, String giftIcon, String giftType) {
		super(context);
		// The fields are assigned before init because createGoodsInfo reads giftIcon and giftName
		// while the layout is built.
		this.giftId = giftId;
		this.giftName = giftName;
		this.giftIcon = giftIcon;
		this.giftType = giftType;
		init();
	}

	/**
	 * initLayout must run first. Otherwise showInitProgress in loadAddress would find progressView
	 * still null and show nothing, and the edit fields the callback writes into would not exist
	 * yet.
	 */
	protected void init() {
		initLayout();
		loadAddress();
	}
	
	/**
	 * Checks address, then name, then phone, and toasts only about the first empty one. For
	 * example, a filled address with an empty name shows the name prompt and returns false without
	 * looking at the phone. Also returns false when there is no context.
	 */
	protected boolean validateInput(String strAddress, String strName, String strPhone) {
		boolean ret = false;
		Context ctx = getContext();
		if(ctx != null) {
			if(TextUtils.isEmpty(strAddress)) {
				ToastUtil.show(ctx, "请填写地址信息！");
			} else if(TextUtils.isEmpty(strName)) {
				ToastUtil.show(ctx, "请填写姓名！");
			} else if(TextUtils.isEmpty(strPhone)) {
				ToastUtil.show(ctx, "请填写电话号码！");
			} else {
				ret = true;
			}
		}
		return ret;
	}
	
	/**
	 * Shows the initializing overlay, then starts the background load; the callback arrives later
	 * on the thread that constructed the view.
	 */
	protected void loadAddress() {
		Context ctx = getContext();
		if(ctx != null) {
			showInitProgress();
			// loadAddressInfoAsync refuses only a null context, which the check above already
			// excludes; if it ever refuses, this branch hides the overlay again.
			if(!AddressInfoLoader.loadAddressInfoAsync(ctx, new AddressInfoLoader.AddressCallback() {
				
				@Override
				public void onAddressLoaded(AddressInfoLoader.AddressInfo addr) {
					// The overlay is hidden whether or not an address came back.
					hideProgress();
					if(addr != null) {
						// Only non-empty server values overwrite a field, so a blank saved name
						// leaves whatever the user has already typed.
						if(addressEdit != null && !TextUtils.isEmpty(addr.address) ) {
							addressEdit.setText(addr.address);
						}
						if(nameEdit != null && !TextUtils.isEmpty(addr.name)) {
							nameEdit.setText(addr.name);
						}
						if(phoneEdit != null && !TextUtils.isEmpty(addr.phone)) {
							phoneEdit.setText(addr.phone);
						}
					}
				}
			})) {
				this.hideProgress();
			}
		}
	}

	/**
	 * The background 0x40000000 is black at alpha 0x40 (64 of 255, about 25%), dimming whatever
	 * lies behind the form.
	 */
	protected void initLayout() {
		// 设置背景色
		this.setBackgroundColor(0x40000000);
		// 创建内容区布局
		View vv = createContentLayout();
		if (vv != null) {
			this.addView(vv);
		}
	}

	/**
	 * FrameLayout draws its children in the order they are added, so the progress view added
	 * second covers the form panel. The margins are 10dp on the sides and 20dp at top and bottom.
	 */
	protected View createContentLayout() {
		View ret = null;
		Context ctx = getContext();
		if(ctx != null) {
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			// set ContentView margin
			int lLeft = DisplayUtils.dipToPx(ctx, 10.0f);
			int lRight = DisplayUtils.dipToPx(ctx, 10.0f);
			int lTop = DisplayUtils.dipToPx(ctx, 20.0f);
			int lBottom = DisplayUtils.dipToPx(ctx, 20.0f);
			lp.setMargins(lLeft, lTop, lRight, lBottom);
			FrameLayout fl = new FrameLayout(ctx);
			fl.setLayoutParams(lp);
			View vv = createFormPanel();
			if(vv != null) {
				fl.addView(vv);
			}
			// Must be added after the form panel so the overlay draws on top of it.
			vv = createProgressView();
			if(vv != null) {
				fl.addView(vv);
			}
			ret = fl;
		}
		return ret;
	}

	protected View createProgressView() {
		View ret = null;
		Context ctx = getContext();
		if(ctx != null) {
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			// Starts GONE with the exchanging text; both show methods replace the text before
			// showing it. Color.argb(80, 40, 40, 40) is a dark grey at about 31% opacity (80/255).
			progressView = new ProgressView(ctx);
			progressView.setLayoutParams(lp);
			progressView.setViewTips("正在兑换...");
			progressView.setBackgroundColor(Color.argb(80, 40, 40, 40));
			progressView.setVisibility(View.GONE);
			
			ret = progressView;
			
		}
		return ret;
	}
	
	/**
	 * The tip text is set on every show, because one overlay serves both the loading and the
	 * exchanging state.
	 */
	protected void showExchangingProgress() {
		if(progressView != null) {
			progressView.setViewTips("正在兑换...");
			progressView.show();
		}
	}
	
	protected void showInitProgress() {
		if(progressView != null) {
			progressView.setViewTips("正在初始化...");
			progressView.show();
		}
	}
	
	protected void hideProgress() {
		if(progressView != null) {
			progressView.hide();
		}
	}
	
	/**
	 * Stacks the title bar above the scroll content. The scroll content's zero height with weight
	 * 1 lets it take all the height left after the 45dp bar.
	 */
	protected View createFormPanel() {
		View ret = null;
		Context ctx = getContext();
		if(ctx != null) {
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			LinearLayout ll = new LinearLayout(ctx);
			ll.setLayoutParams(lp);
			ll.setOrientation(LinearLayout.VERTICAL);
			PayResources.getInstance(ctx).applyDrawable(ll, 12583051);
			View vv = createTitleBar();
			if(vv != null) {
				ll.addView(vv);
			}
			vv = createScrollContent();
			if(vv != null) {
				ll.addView(vv);
			}
			ret = ll;
		}
		return ret;
	}
	
	/**
	 * The bar is 45dp tall. Only the left area is clickable; it holds a 10x18dp image 13dp from
	 * the edge and the title 6dp after it.
	 */
	protected View createTitleBar() {
		View ret = null;
		Context ctx = getContext();
		if(ctx != null) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, DisplayUtils.dipToPx(ctx, 45.0f));
			LinearLayout ll = new LinearLayout(ctx);
			ll.setLayoutParams(lp);
			ll.setOrientation(LinearLayout.HORIZONTAL);
			PayResources.getInstance(ctx).applyDrawable(ll, 12583069);
			LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			LinearLayout buttonLayout = new LinearLayout(ctx);
			buttonLayout.setLayoutParams(lp2);
			// Finishes the host only when the view's context is an Activity; in any other context
			// the click does nothing.
			buttonLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Context myCtx = getContext();
					if(myCtx != null) {
						if(myCtx instanceof Activity) {
							Activity act = (Activity)myCtx;
							act.finish();
						}
					}
				}
				
			});
			
			LinearLayout.LayoutParams lpImage = new LinearLayout.LayoutParams(
					DisplayUtils.dipToPx(ctx, 10.0f), DisplayUtils.dipToPx(ctx, 18.0f));
			lpImage.gravity = Gravity.CENTER_VERTICAL;
			ImageView imageViewLeft = new ImageView(ctx);
			PayResources.getInstance(ctx).applyDrawable(imageViewLeft, 0x0040009c); 
			lpImage.leftMargin = DisplayUtils.dipToPx(ctx, 13.0f);
			imageViewLeft.setLayoutParams(lpImage);
			
			buttonLayout.addView(imageViewLeft);
			
			LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp3.gravity = Gravity.CENTER_VERTICAL;

			TextView title = new TextView(ctx);
			lp3.leftMargin = DisplayUtils.dipToPx(ctx, 6.0f);
			title.setLayoutParams(lp3);
			title.setText("确认兑换");
			title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(ctx, 18.0f));
			title.setTextColor(0xFF666666);
			buttonLayout.addView(title);
			
			ll.addView(buttonLayout);

			ret = ll;
		}

		return ret;
	}

	/**
	 * A ScrollView takes a single direct child, so the goods row, the form and the buttons are
	 * wrapped in one WRAP_CONTENT vertical layout that can grow taller than the screen and scroll.
	 */
	protected View createScrollContent() {
		View ret = null;
		Context ctx = getContext();
		if(ctx != null) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, 0);
			lp.weight = 1.0f;
			ScrollView sv = new ScrollView(ctx);
			sv.setLayoutParams(lp);
			ret = sv;
			FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			LinearLayout ll1 = new LinearLayout(ctx);
			ll1.setLayoutParams(lp1);
			ll1.setOrientation(LinearLayout.VERTICAL);
			
			View vv = createGoodsInfo();
			if(vv != null) {
				ll1.addView(vv);
			}

			vv = createAddressForm();
			if(vv != null) {
				ll1.addView(vv);
			}
			
			vv = createButtons();
			if(vv != null) {
				ll1.addView(vv);
			}

			sv.addView(ll1);
		}
		
		return ret;
	}

	/**
	 * The row is 90dp tall, with the same 10dp top and 9dp side margins as the address form, so
	 * the two cards line up.
	 */
	protected View createGoodsInfo() {
		View ret = null;
		Context ctx = getContext();
		if(ctx != null) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, DisplayUtils.dipToPx(ctx, 90.0f));
			lp.topMargin = DisplayUtils.dipToPx(ctx, 10.0f);
			lp.leftMargin = DisplayUtils.dipToPx(ctx, 9.0f);
			lp.rightMargin = DisplayUtils.dipToPx(ctx, 9.0f);
			LinearLayout ll = new LinearLayout(ctx);
			ll.setLayoutParams(lp);
			ll.setOrientation(LinearLayout.HORIZONTAL);
			PayResources.getInstance(ctx).applyDrawable(ll, 12583057);
			
			LinearLayout.LayoutParams lpIcon = new LinearLayout.LayoutParams(
					DisplayUtils.dipToPx(ctx, 50.0f), DisplayUtils.dipToPx(ctx, 50.0f));
			lpIcon.gravity = Gravity.CENTER_VERTICAL;
			lpIcon.leftMargin = DisplayUtils.dipToPx(ctx, 10.0f);
			ImageView imageViewIcon = new ImageView(ctx);
			imageViewIcon.setScaleType(ImageView.ScaleType.FIT_XY);
			imageViewIcon.setLayoutParams(lpIcon);
			
			// Loads giftIcon into the 50dp square; FIT_XY stretches whatever image arrives to fill
			// that square.
			ImageLoader.load(ctx, giftIcon, imageViewIcon);
			
			ll.addView(imageViewIcon);
			
			LinearLayout.LayoutParams lpInfo = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lpInfo.gravity = Gravity.CENTER_VERTICAL;
			lpInfo.leftMargin = DisplayUtils.dipToPx(ctx, 10.0f);
			LinearLayout llInfo = new LinearLayout(ctx);
			llInfo.setOrientation(LinearLayout.VERTICAL);
			llInfo.setLayoutParams(lpInfo);
			
			ll.addView(llInfo);

			LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			TextView textViewName = new TextView(ctx);
			textViewName.setLayoutParams(lp3);
			textViewName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(ctx, 18.0f));
			textViewName.setTextColor(0xFF333333);
			textViewName.setText(giftName);
			llInfo.addView(textViewName);
			
			LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp2.topMargin = DisplayUtils.dipToPx(ctx, 8.0f);
			TextView textViewCount = new TextView(ctx);
			textViewCount.setLayoutParams(lp2);
			textViewCount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(ctx, 15.0f));
			textViewCount.setTextColor(0xFFEE1E1E);
			// The quantity shown is fixed at one.
			textViewCount.setText("数量：1个");
			llInfo.addView(textViewCount);
			
			ret = ll;
		}
		
		return ret;
	}

	/**
	 * All three rows follow one pattern: a label, then an EditText with width 0 and weight 1 so it
	 * takes the width left after the label, with 13dp above and below. Dividers of height 1
	 * separate the rows; that height is one pixel, not one dp.
	 */
	protected View createAddressForm() {
		View ret = null;
		Context ctx = getContext();
		if(ctx != null) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			lp.topMargin = DisplayUtils.dipToPx(ctx, 10.0f);
			lp.leftMargin = DisplayUtils.dipToPx(ctx, 9.0f);
			lp.rightMargin = DisplayUtils.dipToPx(ctx, 9.0f);
			LinearLayout ll = new LinearLayout(ctx);
			ll.setLayoutParams(lp);
			ll.setOrientation(LinearLayout.VERTICAL);
			// Lets the panel itself take focus, in touch mode as well.
			ll.setFocusable(true);
			ll.setFocusableInTouchMode(true);
			PayResources.getInstance(ctx).applyDrawable(ll, 12583057);
			
			LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			LinearLayout ll2 = new LinearLayout(ctx);
			ll2.setOrientation(LinearLayout.HORIZONTAL);
			ll2.setLayoutParams(lp2);
			
			LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp3.leftMargin = DisplayUtils.dipToPx(ctx, 10.0f);
			lp3.gravity = Gravity.CENTER_VERTICAL;
			TextView textViewTip = new TextView(ctx);
			textViewTip.setLayoutParams(lp3);
			textViewTip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(ctx, 15.0f));
			textViewTip.setTextColor(0xFF666666);
			textViewTip.setText("收货地址：");
			ll2.addView(textViewTip);
			
			LinearLayout.LayoutParams lpEdit = new LinearLayout.LayoutParams(
					0, LayoutParams.WRAP_CONTENT);
			lpEdit.topMargin = DisplayUtils.dipToPx(ctx, 13.0f);
			lpEdit.bottomMargin = DisplayUtils.dipToPx(ctx, 13.0f);
			lpEdit.rightMargin = DisplayUtils.dipToPx(ctx, 10.0f);
			lpEdit.weight = 1.0f;
			lpEdit.gravity = Gravity.CENTER_VERTICAL;
			addressEdit = new EditText(ctx);
			addressEdit.setLayoutParams(lpEdit);
			addressEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(ctx, 15.0f));
			addressEdit.setTextColor(0xFF666666);
			addressEdit.setBackgroundColor(Color.TRANSPARENT);
			// Caps the address at 50 characters; the name is capped at 10 and the phone at 20
			// further down.
			addressEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(50) });
			// A transparent background and zero padding make the field read as plain text beside
			// its label.
			addressEdit.setPadding(0, 0, 0, 0);
			ll2.addView(addressEdit);
			
			ll.addView(ll2);
			
			LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, 1);
			View divider1 = new View(ctx);
			divider1.setLayoutParams(lp4);
			PayResources.getInstance(ctx).applyDrawable(divider1, 0x0040008f);
			ll.addView(divider1);
			
			LinearLayout.LayoutParams lp5 = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			LinearLayout ll5 = new LinearLayout(ctx);
			ll5.setOrientation(LinearLayout.HORIZONTAL);
			ll5.setLayoutParams(lp5);
			
			LinearLayout.LayoutParams lp6 = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp6.leftMargin = DisplayUtils.dipToPx(ctx, 10.0f);
			lp6.gravity = Gravity.CENTER_VERTICAL;
			TextView textViewTip5 = new TextView(ctx);
			textViewTip5.setLayoutParams(lp6);
			textViewTip5.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(ctx, 15.0f));
			textViewTip5.setTextColor(0xFF666666);
			textViewTip5.setText("收货人姓名：");
			ll5.addView(textViewTip5);
			
			LinearLayout.LayoutParams lp7 = new LinearLayout.LayoutParams(
					0, LayoutParams.WRAP_CONTENT);
			lp7.topMargin = DisplayUtils.dipToPx(ctx, 13.0f);
			lp7.bottomMargin = DisplayUtils.dipToPx(ctx, 13.0f);
			lp7.rightMargin = DisplayUtils.dipToPx(ctx, 10.0f);
			lp7.weight = 1.0f;
			lp7.gravity = Gravity.CENTER_VERTICAL;
			nameEdit = new EditText(ctx);
			nameEdit.setLayoutParams(lp7);
			nameEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(ctx, 15.0f));
			nameEdit.setTextColor(0xFF666666);
			nameEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10) });
			nameEdit.setBackgroundColor(Color.TRANSPARENT);
			nameEdit.setPadding(0, 0, 0, 0);
			ll5.addView(nameEdit);
			
			ll.addView(ll5);
			
			LinearLayout.LayoutParams lp8 = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, 1);
			View divider2 = new View(ctx);
			divider2.setLayoutParams(lp8);
			PayResources.getInstance(ctx).applyDrawable(divider2, 0x0040008f);
			ll.addView(divider2);
			
			LinearLayout.LayoutParams lp9 = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			LinearLayout ll9 = new LinearLayout(ctx);
			ll9.setOrientation(LinearLayout.HORIZONTAL);
			ll9.setLayoutParams(lp9);
			
			LinearLayout.LayoutParams lp10 = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp10.leftMargin = DisplayUtils.dipToPx(ctx, 10.0f);
			lp10.gravity = Gravity.CENTER_VERTICAL;
			TextView textViewTip9 = new TextView(ctx);
			textViewTip9.setLayoutParams(lp10);
			textViewTip9.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(ctx, 15.0f));
			textViewTip9.setTextColor(0xFF666666);
			textViewTip9.setText("联系电话：");
			ll9.addView(textViewTip9);
			
			LinearLayout.LayoutParams lpPhoneEdit = new LinearLayout.LayoutParams(
					0, LayoutParams.WRAP_CONTENT);
			lpPhoneEdit.topMargin = DisplayUtils.dipToPx(ctx, 13.0f);
			lpPhoneEdit.bottomMargin = DisplayUtils.dipToPx(ctx, 13.0f);
			lpPhoneEdit.rightMargin = DisplayUtils.dipToPx(ctx, 10.0f);
			lpPhoneEdit.weight = 1.0f;
			lpPhoneEdit.gravity = Gravity.CENTER_VERTICAL;
			phoneEdit = new EditText(ctx);
			phoneEdit.setLayoutParams(lpPhoneEdit);
			phoneEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(ctx, 15.0f));
			phoneEdit.setTextColor(0xFF666666);
			phoneEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
			phoneEdit.setBackgroundColor(Color.TRANSPARENT);
			phoneEdit.setPadding(0, 0, 0, 0);
			ll9.addView(phoneEdit);
			
			ll.addView(ll9);
			
			ret = ll;
		}
		
		return ret;
	}
	
	/**
	 * Confirm and cancel each get width 0 and weight 1, so they split the 40dp row's remaining
	 * width equally after the cancel button's 10dp left margin.
	 */
	protected View createButtons() {
		View ret = null;
		Context ctx = getContext();
		if(ctx != null) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, DisplayUtils.dipToPx(ctx, 40.0f));
			lp.topMargin = DisplayUtils.dipToPx(ctx, 15.0f);
			lp.leftMargin = DisplayUtils.dipToPx(ctx, 9.0f);
			lp.rightMargin = DisplayUtils.dipToPx(ctx, 9.0f);
			lp.bottomMargin = DisplayUtils.dipToPx(ctx, 15.0f);
			LinearLayout ll = new LinearLayout(ctx);
			ll.setLayoutParams(lp);
			ll.setOrientation(LinearLayout.HORIZONTAL);
			
			LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
					0, LayoutParams.MATCH_PARENT);
			lp2.weight = 1.0f;
			TextView textViewConfirm = new TextView(ctx);
			textViewConfirm.setLayoutParams(lp2);
			textViewConfirm.setText("确认兑换");
			textViewConfirm.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(ctx, 16.0f));
			textViewConfirm.setTextColor(Color.WHITE);
			PayResources.getInstance(ctx).applyDrawable(textViewConfirm, 12583058, 12583059, 12583058);
			textViewConfirm.setGravity(Gravity.CENTER);
			ll.addView(textViewConfirm);
			
			textViewConfirm.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					SupportLog.info("ConfirmAddressView", "textViewConfirm click");
					// The request is built before validation and is simply dropped when validation
					// fails.
					ExchangeRequest request = ExchangeRequest.create(giftId, giftName, giftType);
					String strAddress = "";
					String strName = "";
					String strPhone = "";
					if(addressEdit != null) {
						// The inputs are trimmed, so text made only of whitespace counts as empty
						// in validateInput.
						strAddress = addressEdit.getText().toString().trim();
					}
					if(nameEdit != null) {
						strName = nameEdit.getText().toString().trim();
					}
					if(phoneEdit != null) {
						strPhone = phoneEdit.getText().toString().trim();
					}
					
					if(ConfirmAddressView.this.validateInput(strAddress, strName, strPhone)) {
						// ctx is the context captured when the buttons were built. The listener
						// shows the exchanging overlay on start and hides it on completion,
						// whatever the result.
						GiftExchanger.exchange(ctx, request, strAddress, strName, strPhone, new GiftExchanger.ExchangeListener() {
							
							@Override
							public void onStart() {
								ConfirmAddressView.this.showExchangingProgress();
							}
							
							@Override
							public void onComplete(GiftExchanger.ExchangeResult result) {
								ConfirmAddressView.this.hideProgress();
							}
						});
					}
				}
				
			});
			
			LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(
					0, LayoutParams.MATCH_PARENT);
			lp3.weight = 1.0f;
			lp3.leftMargin = DisplayUtils.dipToPx(ctx, 10.0f);
			TextView textViewCancel = new TextView(ctx);
			textViewCancel.setLayoutParams(lp3);
			textViewCancel.setText("取消兑换");
			textViewCancel.setGravity(Gravity.CENTER);
			textViewCancel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(ctx, 16.0f));
			textViewCancel.setTextColor(0xFF666666);
			PayResources.getInstance(ctx).applyDrawable(textViewCancel, 0x00c0009e, 0x00c0009f, 0x00c0009e);
			ll.addView(textViewCancel);
			
			textViewCancel.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					SupportLog.info("ConfirmAddressView", "textViewCancel click");
					Context context = getContext();
					// Like the back area, cancel finishes the host only when the context is an
					// Activity.
					if(context != null && context instanceof Activity) {
						Activity myactivity = (Activity)context;
						myactivity.finish();
					}
				}
			});

			ret = ll;
		}
		
		return ret;
	}
}
