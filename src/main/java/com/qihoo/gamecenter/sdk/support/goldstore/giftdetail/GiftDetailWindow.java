/*
 * Builds a dimmed, full-screen panel that shows the details of one gift, identified by the gift
 * code given to the constructor. show() builds a header and a body, then starts an asynchronous
 * detail fetch. The body stacks an error panel, a progress overlay, the scrolling content and a
 * message panel. Each of the four state methods shows one of these and hides the other three. A
 * successful fetch fills the name, price, notice rows, optional intro and usage rows, an
 * exchange/cancel pair when no order exists, and a downloaded icon. A successful exchange reloads
 * the detail in place.
 */
package com.qihoo.gamecenter.sdk.support.goldstore.giftdetail;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.res.ResourceLookup;
import com.qihoo.gamecenter.sdk.common.utils.ToastUtil;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.common.view.ProgressView;
import com.qihoo.gamecenter.sdk.support.goldstore.homepage.GiftExchanger;
import com.qihoo.gamecenter.sdk.support.goldstore.homepage.ExchangeRequest;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;
import com.qihoo.gamecenter.sdk.support.share3rd.ClipboardUtils;
import com.qihoo.gamecenter.sdk.support.utils.ImageDownloadHelper;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 礼品详情窗口
 * 展示礼品详细信息，支持兑换和刷新功能
 */
public class GiftDetailWindow extends FrameLayout {
    /**
     * Copied from the detail's type on each successful load and passed as the item id of the
     * exchange request. It stays null until a load succeeds.
     */
    private String itemId;
    /**
     * Icon URL copied from the detail and forwarded to the exchange request. The icon download
     * reads the URL from the detail again rather than from this field.
     */
    private String imageUrl;
    /**
     * Key for every detail fetch and every exchange request. It is set once, in the constructor.
     */
    private String giftCode;
    /**
     * Read only by createHeader, where it picks the title text. It does not change which controls
     * are built.
     */
    private boolean isExchange = false;
    /**
     * Detail name captured on load. It is shown in nameText and sent with the exchange request.
     */
    private String giftName;
    /**
     * Used to finish the screen, run fetches and exchanges, and copy text with a toast.
     */
    private Activity activity;
    /**
     * Drawable decoded from the last downloaded icon, kept so recycleImage can free its bitmap.
     */
    private BitmapDrawable imageDrawable = null;

    /**
     * Only stores state and builds no views. show() must run before any method that touches the
     * view fields, or those fields are still null.
     */
    public GiftDetailWindow(Context context, String giftCode, boolean isExchange) {
        super(context);
        this.giftCode = giftCode;
        this.isExchange = isExchange;
        // The cast means a context that is not an Activity throws ClassCastException here.
        this.activity = (Activity) context;
    }

    /**
     * Holds the inner back area (arrow plus title), not the whole header bar. Only this area
     * responds to taps.
     */
    private View headerView;
    private TextView refreshText;
    private Button exchangeButton;
    private Button cancelButton;
    private TextView nameText;
    private TextView priceText;
    private ImageView giftImage;
    private TextView messageText;
    /**
     * Typed as View because only its visibility is ever changed.
     */
    private View scrollView;
    /**
     * These three panels and the progress overlay are siblings in the body frame. They are
     * switched by showMessage, startLoading, showContentState and showErrorState.
     */
    private LinearLayout errorLayout;
    private LinearLayout messageLayout;
    private LinearLayout noticeLayout;
    /**
     * The vertical list inside the scroll view. Its first two children are the gift info row and
     * the notice list; loaded rows are appended after them.
     */
    private LinearLayout contentLayout;
    private ProgressView progressView;

    /**
     * One listener is shared by every tappable control and dispatches by reference equality. Each
     * branch matches only the instance currently stored in the field. The back area and the cancel
     * button both finish the activity.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (headerView == view) {
                activity.finish();
            } else if (refreshText == view) {
                reloadGift();
            } else if (exchangeButton == view) {
                exchangeGift();
            } else if (cancelButton == view) {
                activity.finish();
            }
        }
    };

    /**
     * Full-size gray panel with a fixed network-error tip and a refresh link. Tapping the link
     * runs reloadGift through the shared listener.
     */
    private View createErrorView(Context context) {
        errorLayout = new LinearLayout(context);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        errorLayout.setLayoutParams(params);
        errorLayout.setOrientation(LinearLayout.VERTICAL);
        errorLayout.setGravity(Gravity.CENTER);
        errorLayout.setBackgroundColor(Color.parseColor("#e0e0e0"));
        TextView tipText = new TextView(context);
        tipText.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        tipText.setTextColor(-13421773);
        tipText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(context, 15.0f));
        tipText.setText("网络异常，等会儿再试吧");
        errorLayout.addView(tipText);
        refreshText = new TextView(context);
        LinearLayout.LayoutParams layParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layParams.topMargin = DisplayUtils.dipToPx(context, 10.0f);
        refreshText.setLayoutParams(layParams);
        refreshText.setTextColor(-13421773);
        refreshText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(context, 12.0f));
        // The HTML underline gives the refresh text a link-like look; the view is a plain
        // TextView.
        refreshText.setText(Html.fromHtml("<u>点击此处刷新</u>"));
        refreshText.setOnClickListener(clickListener);
        errorLayout.addView(refreshText);
        // Hidden at creation; only showErrorState makes it visible.
        errorLayout.setVisibility(View.GONE);
        return errorLayout;
    }

    /**
     * Semi-transparent overlay. Alpha 80 out of 255 is about 31% opacity, so content under it
     * stays faintly visible.
     */
    private View createProgressView(Context context) {
        progressView = new ProgressView(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        progressView.setLayoutParams(params);
        progressView.setBackgroundColor(Color.argb(80, 40, 40, 40));
        // Default loading text. The exchange flow calls show with its own text instead.
        progressView.setViewTips(ResourceLookup.getString(ResourceLookup.StringIds.loading_tip));
        progressView.hide();
        return progressView;
    }

    /**
     * Centered single-text panel. messageText is kept so showMessage can change the text later.
     */
    private View createMessageView(Context context) {
        messageLayout = new LinearLayout(context);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        messageLayout.setLayoutParams(params);
        messageLayout.setOrientation(LinearLayout.VERTICAL);
        messageLayout.setGravity(Gravity.CENTER);
        TextView tipText = new TextView(context);
        tipText.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        tipText.setTextColor(-13421773);
        tipText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(context, 15.0f));
        messageText = tipText;
        messageLayout.addView(tipText);
        messageLayout.setVisibility(View.GONE);
        return messageLayout;
    }

    /**
     * Horizontal bar 47dp high holding one back area with an arrow icon and a title.
     */
    private View createHeader(Context context) {
        LinearLayout headerLayout = new LinearLayout(context);
        headerLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.dipToPx(context, 47.0f)));
        headerLayout.setOrientation(0);
        headerLayout.setGravity(16);
        PayResources.getInstance(context).applyDrawable(headerLayout, 12583069);
        LinearLayout backLayout = new LinearLayout(context);
        // The back area fills the bar's height, so taps anywhere along the bar's height on that
        // area register.
        backLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, -1));
        ImageView backIcon = new ImageView(context);
        LinearLayout.LayoutParams layParams = new LinearLayout.LayoutParams(DisplayUtils.dipToPx(context, 9.5f), DisplayUtils.dipToPx(context, 17.5f));
        layParams.gravity = Gravity.CENTER_VERTICAL;
        layParams.leftMargin = layParams.rightMargin = DisplayUtils.dipToPx(context, 12.0f);
        backIcon.setLayoutParams(layParams);
        backIcon.setScaleType(ScaleType.FIT_XY);
        PayResources.getInstance(context).applyDrawable(backIcon, 4194460);
        backLayout.addView(backIcon);
        TextView titleText = new TextView(context);
        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lParams.gravity = Gravity.CENTER_VERTICAL;
        titleText.setLayoutParams(lParams);
        titleText.setSingleLine(true);
        titleText.setIncludeFontPadding(false);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(context, 18.0f));
        titleText.setTextColor(-10066330);
        titleText.setText(isExchange ? "兑换详情" : "礼品详情");
        backLayout.addView(titleText);
        // Only the inner back layout is stored and registered, not the outer bar returned below.
        headerView = backLayout;
        headerView.setOnClickListener(clickListener);
        headerLayout.addView(backLayout);
        return headerLayout;
    }

    /**
     * In a FrameLayout, later children draw on top. The order is error panel, progress overlay,
     * scroll content, then message panel. This order sets the fields that the state methods need,
     * so it must run before any of them.
     */
    private View createBody(Context context) {
        FrameLayout bodyLayout = new FrameLayout(context);
        bodyLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        View errView = createErrorView(context);
        bodyLayout.addView(errView);
        // Added before the scroll view, so the overlay draws beneath the content. That is why the
        // exchange flow calls bringToFront.
        View progressView = createProgressView(context);
        bodyLayout.addView(progressView);
        View scroll = createScrollView(context);
        bodyLayout.addView(scroll);
        View msgView = createMessageView(context);
        bodyLayout.addView(msgView);
        return bodyLayout;
    }

    /**
     * The inner list gets 9dp margins on the left, right and top but none at the bottom. The
     * spacer appended after each load supplies the bottom gap.
     */
    private View createScrollView(Context context) {
        ScrollView scroll = new ScrollView(context);
        scroll.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        LinearLayout listLayout = new LinearLayout(context);
        LayoutParams layParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        int margin = DisplayUtils.dipToPx(context, 9.0f);
        layParams.rightMargin = layParams.leftMargin = layParams.topMargin = margin;
        listLayout.setLayoutParams(layParams);
        listLayout.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(listLayout);
        // These two children are permanent. Rows added on load always go after them.
        listLayout.addView(createGiftInfo(context));
        listLayout.addView(createNoticeList(context));
        contentLayout = listLayout;
        this.scrollView = scroll;
        return scroll;
    }

    /**
     * Builds a 90dp row: a 60x60dp image, a name that takes the remaining width, and the price
     * wrapped at the right.
     */
    private View createGiftInfo(Context context) {
        LinearLayout iconLayout = new LinearLayout(context);
        iconLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.dipToPx(context, 90.0f)));
        iconLayout.setOrientation(LinearLayout.HORIZONTAL);
        iconLayout.setGravity(Gravity.CENTER_VERTICAL);
        PayResources.getInstance(context).applyDrawable(iconLayout, 12583057);
        giftImage = new ImageView(context);
        LinearLayout.LayoutParams layParams = new LinearLayout.LayoutParams(DisplayUtils.dipToPx(context, 60.0f), DisplayUtils.dipToPx(context, 60.0f));
        layParams.leftMargin = DisplayUtils.dipToPx(context, 12.0f);
        giftImage.setLayoutParams(layParams);
        giftImage.setScaleType(ScaleType.FIT_XY);
        // Placeholder drawable shown until a downloaded icon replaces it.
        PayResources.getInstance(context).applyDrawable(giftImage, 4194442);
        iconLayout.addView(giftImage);
        nameText = new TextView(context);
        // Width 0 with weight 1 makes the name absorb all space left after the image and price. A
        // long name wraps to at most two lines and then ends with an ellipsis.
        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        lParams.weight = 1.0f;
        lParams.leftMargin = DisplayUtils.dipToPx(context, 9.0f);
        nameText.setLayoutParams(lParams);
        nameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(context, 18.0f));
        nameText.setTextColor(-13421773);
        nameText.setMaxLines(2);
        nameText.setEllipsize(TextUtils.TruncateAt.END);
        iconLayout.addView(nameText);
        priceText = new TextView(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.rightMargin = DisplayUtils.dipToPx(context, 12f);
        priceText.setLayoutParams(lp);
        priceText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(context, 15f));
        priceText.setTextColor(-1171938);
        iconLayout.addView(priceText);
        return iconLayout;
    }

    /**
     * Card that receives the notice rows. It stays GONE until addNoticeItems adds at least one
     * item.
     */
    private View createNoticeList(Context context) {
        LinearLayout detailLayout = new LinearLayout(context);
        LinearLayout.LayoutParams layParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layParams.topMargin = DisplayUtils.dipToPx(context, 9.0f);
        detailLayout.setLayoutParams(layParams);
        detailLayout.setOrientation(LinearLayout.VERTICAL);
        PayResources.getInstance(context).applyDrawable(detailLayout, 12583057);
        noticeLayout = detailLayout;
        noticeLayout.setVisibility(View.GONE);
        return detailLayout;
    }

    /**
     * Builds two buttons of equal width, each with width 0 and weight 0.5. Each call creates new
     * instances and overwrites exchangeButton and cancelButton, so the listener matches only the
     * newest pair.
     */
    private View createButtons(Context context) {
        LinearLayout buttonLayout = new LinearLayout(context);
        LinearLayout.LayoutParams layParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layParams.topMargin = DisplayUtils.dipToPx(context, 15.0f);
        buttonLayout.setLayoutParams(layParams);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        Button confirmButton = new Button(context);
        confirmButton.setLayoutParams(new LinearLayout.LayoutParams(0, DisplayUtils.dipToPx(context, 45.0f), 0.5f));
        confirmButton.setGravity(Gravity.CENTER);
        confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(context, 16.0f));
        confirmButton.setTextColor(-1);
        confirmButton.setText("确认兑换");
        PayResources.getInstance(context).applyDrawable(confirmButton, 12583058, 12583059, 12583059);
        buttonLayout.addView(confirmButton);
        Button cancelBtn = new Button(context);
        LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(0, DisplayUtils.dipToPx(context, 45.0f), 0.5f);
        btnParams.leftMargin = DisplayUtils.dipToPx(context, 10.0f);
        cancelBtn.setLayoutParams(btnParams);
        cancelBtn.setGravity(Gravity.CENTER);
        cancelBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(context, 16.0f));
        cancelBtn.setTextColor(-10066330);
        cancelBtn.setText("取消兑换");
        PayResources.getInstance(context).applyDrawable(cancelBtn, 12583070, 12583071, 12583071);
        buttonLayout.addView(cancelBtn);
        exchangeButton = confirmButton;
        cancelButton = cancelBtn;
        exchangeButton.setOnClickListener(clickListener);
        cancelBtn.setOnClickListener(clickListener);
        return buttonLayout;
    }

    /**
     * Dims the whole window with a translucent black background. Alpha 0x40 is 64 of 255, about
     * 25%. The dialog is inset 10dp on the sides and 20dp top and bottom.
     */
    public void show() {
        Context context = getContext();

        setBackgroundColor(0x40000000);
        LinearLayout dialogLayout = new LinearLayout(context);
        LayoutParams layParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layParams.leftMargin = layParams.rightMargin = DisplayUtils.dipToPx(context, 10.0f);
        layParams.topMargin = layParams.bottomMargin = DisplayUtils.dipToPx(context, 20.0f);
        dialogLayout.setLayoutParams(layParams);
        dialogLayout.setOrientation(LinearLayout.VERTICAL);
        PayResources.getInstance(context).applyDrawable(dialogLayout, 12583051);
        dialogLayout.addView(createHeader(context));
        dialogLayout.addView(createBody(context));
        addView(dialogLayout);
        // Must come after the body is built, because reloadGift first calls startLoading, which
        // touches the panel fields.
        reloadGift();
    }

    /**
     * Appends one row plus one divider for each item, so the last item is also followed by a
     * divider. For example, three items add six children. A null or empty list returns early and
     * leaves the card's visibility unchanged. Rows are only appended, so callers that refill must
     * clear the card first, as loadGift does.
     */
    private void addNoticeItems(Context context, ArrayList list) {
        if (list == null || list.size() <= 0) {
            return;
        }
        int i = 0;
        while (true) {
            int size = list.size();
            if (i < size) {
                // The list is raw, so each element is cast. A non-DetailItem element throws
                // ClassCastException.
                GiftDetailTasks.GiftDetail.DetailItem item = (GiftDetailTasks.GiftDetail.DetailItem) list.get(i);
                View infoRow = createCopyRow(context, item.label, item.value, item.highlighted);
                noticeLayout.addView(infoRow);
                View divider = createDivider(context);
                noticeLayout.addView(divider);
                i++;
            } else {
                // Reached only after a non-empty list has been fully added.
                noticeLayout.setVisibility(View.VISIBLE);
                return;
            }
        }
    }

    /**
     * Used for the re-login outcome of a failed fetch. It hides the content and any spinner.
     */
    private void showMessage(String msgText) {
        errorLayout.setVisibility(View.GONE);
        scrollView.setVisibility(View.GONE);
        progressView.hide();
        messageLayout.setVisibility(View.VISIBLE);
        messageText.setText(msgText);
    }

    /**
     * Shows only the spinner while a fetch is in flight. Any earlier content is hidden.
     */
    private void startLoading() {
        errorLayout.setVisibility(View.GONE);
        scrollView.setVisibility(View.GONE);
        progressView.show();
        messageLayout.setVisibility(View.GONE);
    }

    /**
     * Shows the scroll content. The icon may still be downloading when this runs.
     */
    private void showContentState() {
        errorLayout.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);
        progressView.hide();
        messageLayout.setVisibility(View.GONE);
    }

    /**
     * Shows the error panel with its refresh link.
     */
    private void showErrorState() {
        errorLayout.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.GONE);
        progressView.hide();
        messageLayout.setVisibility(View.GONE);
    }

    /**
     * References to the last rows appended to contentLayout. loadGift uses them to remove those
     * rows before adding fresh ones. All four are null until the first successful load.
     */
    private View introView = null;
    private View usageView = null;
    private View actionView = null;
    private View spacerView = null;

    /**
     * Reloads the detail after a successful exchange, replacing the rows added before.
     */
    private void loadGift() {
        // This reload runs quietly: it never calls startLoading or a state method. A null or
        // failed result returns and leaves the current content on screen.
        GiftDetailTasks.fetchGiftDetailAsync(activity, giftCode, new GiftDetailTasks.GiftDetailCallback() {
            @Override
            public void onGiftDetailLoaded(GiftDetailTasks.GiftDetail detail) {
                if (detail == null || !detail.isSuccess()) {
                    return;
                }
                giftName = detail.getName();
                imageUrl = detail.getIcon();
                itemId = detail.getType();
                nameText.setText(giftName);
                priceText.setText(detail.getCost() + "金币");
                // Cleared first because addNoticeItems only appends.
                noticeLayout.removeAllViews();
                addNoticeItems(mContext, detail.getItems());
                // Removing by the stored reference drops the previous intro, usage, button and
                // spacer rows. After an exchange creates an order, hasOrder then keeps the buttons
                // from coming back.
                if (introView != null) {
                    contentLayout.removeView(introView);
                }
                if (usageView != null) {
                    contentLayout.removeView(usageView);
                }
                if (actionView != null) {
                    contentLayout.removeView(actionView);
                }
                if (spacerView != null) {
                    contentLayout.removeView(spacerView);
                }
                String intro = detail.getIntro();
                if (!TextUtils.isEmpty(intro)) {
                    introView = createInfoRow(activity, "礼品介绍：", intro);
                    contentLayout.addView(introView);
                }
                String usage = detail.getHowToUse();
                if (!TextUtils.isEmpty(usage)) {
                    usageView = createInfoRow(activity, "使用说明：", usage);
                    contentLayout.addView(usageView);
                }
                if (!detail.hasOrder()) {
                    actionView = createButtons(activity);
                    contentLayout.addView(actionView);
                }
                // A spacer is added on every success, after the old one was removed above, so
                // exactly one trails the list.
                spacerView = createSpacer(activity);
                contentLayout.addView(spacerView);
                String iconUrl = detail.getIcon();
                if (!TextUtils.isEmpty(iconUrl)) {
                    // The download completes later. A result without a "path" value leaves the
                    // placeholder image in place.
                    ImageDownloadHelper.downloadImage(mContext, false, iconUrl, new ImageDownloadHelper.ImageDownloadCallback() {
                        @Override
                        public void onResult(JSONObject result) {
                            if (result != null) {
                                try {
                                    String path = result.optString("path");
                                    if (!TextUtils.isEmpty(path)) {
                                        // The cast follows from decoding a bitmap file. Catching
                                        // Throwable also covers decode errors such as running out
                                        // of memory.
                                        imageDrawable = (BitmapDrawable) BitmapDrawable.createFromPath(path);
                                        giftImage.setImageDrawable(imageDrawable);
                                    }
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Maps the fetch result to one of three outcomes. A null result shows the error panel. An
     * unsuccessful result marked unavailable shows the re-login message. Any other failure shows
     * the error panel. Success fills the views and shows the content.
     */
    private void reloadGift() {
        startLoading();
        GiftDetailTasks.fetchGiftDetailAsync(activity, giftCode, new GiftDetailTasks.GiftDetailCallback() {
            @Override
            public void onGiftDetailLoaded(GiftDetailTasks.GiftDetail detail) {
                if (detail == null) {
                    showErrorState();
                    return;
                }
                if (!detail.isSuccess()) {
                    if (detail.isUnavailable()) {
                        showMessage("需要重新登录~");
                    } else {
                        showErrorState();
                    }
                    return;
                }
                giftName = detail.getName();
                imageUrl = detail.getIcon();
                itemId = detail.getType();
                nameText.setText(giftName);
                priceText.setText(detail.getCost() + "金币");
                // Appends to the notice card and to contentLayout without removing earlier rows.
                addNoticeItems(mContext, detail.getItems());
                String intro = detail.getIntro();
                if (!TextUtils.isEmpty(intro)) {
                    introView = createInfoRow(activity, "礼品介绍：", intro);
                    contentLayout.addView(introView);
                }
                String usage = detail.getHowToUse();
                if (!TextUtils.isEmpty(usage)) {
                    usageView = createInfoRow(activity, "使用说明：", usage);
                    contentLayout.addView(usageView);
                }
                // The exchange and cancel buttons appear only while the detail reports no order.
                if (!detail.hasOrder()) {
                    actionView = createButtons(activity);
                    contentLayout.addView(actionView);
                }
                spacerView = createSpacer(activity);
                contentLayout.addView(spacerView);
                String iconUrl = detail.getIcon();
                if (!TextUtils.isEmpty(iconUrl)) {
                    ImageDownloadHelper.downloadImage(mContext, false, iconUrl, new ImageDownloadHelper.ImageDownloadCallback() {
                        @Override
                        public void onResult(JSONObject result) {
                            if (result != null) {
                                try {
                                    String path = result.optString("path");
                                    if (!TextUtils.isEmpty(path)) {
                                        imageDrawable = (BitmapDrawable) BitmapDrawable.createFromPath(path);
                                        giftImage.setImageDrawable(imageDrawable);
                                    }
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }
                // Shows the content right away; the icon arrives later through the download
                // callback.
                showContentState();
            }
        });
    }

    /**
     * Empty 18dp view that acts as the bottom padding of the content list.
     */
    private View createSpacer(Context context) {
        View view = new View(context);
        view.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.dipToPx(context, 18.0f)));
        return view;
    }

    /**
     * Builds the request from the gift code and the name, type and icon captured by the last
     * successful load. The button that leads here is created only on success, so those fields are
     * set by then.
     */
    private void exchangeGift() {
        ExchangeRequest request = ExchangeRequest.create(giftCode, giftName, itemId, imageUrl);
        GiftExchanger.ExchangeListener callback = new GiftExchanger.ExchangeListener() {
            @Override
            public void onStart() {
                // The overlay's custom text replaces the default loading tip.
                progressView.show("正在兑换……");
                // Needed because the scroll content was added after the overlay and would
                // otherwise draw over it.
                progressView.bringToFront();
            }

            @Override
            public void onComplete(GiftExchanger.ExchangeResult result) {
                progressView.hide();
                // A null result or any nonzero code only hides the overlay. Nothing else changes
                // here.
                if (result == null || result.code != 0) {
                    return;
                }
                // Uses loadGift rather than reloadGift, so the content stays visible and stale
                // rows are replaced instead of duplicated.
                loadGift();
            }
        };
        GiftExchanger.exchange(activity, request, callback);
    }

    /**
     * Builds a card with a label and a value side by side, 9dp below the previous row. It is used
     * for the intro and usage rows.
     */
    private View createInfoRow(Context context, String label, String value) {
        FrameLayout rowLayout = new FrameLayout(context);
        LinearLayout.LayoutParams layParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layParams.topMargin = DisplayUtils.dipToPx(context, 9.0f);
        rowLayout.setLayoutParams(layParams);
        PayResources.getInstance(context).applyDrawable(rowLayout, 12583057);
        // This local shadows the contentLayout field, so rows built here never touch the content
        // list.
        LinearLayout contentLayout = new LinearLayout(context);
        FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lParams.gravity = Gravity.CENTER_VERTICAL;
        contentLayout.setLayoutParams(lParams);
        contentLayout.setOrientation(LinearLayout.HORIZONTAL);
        TextView tLabel = new TextView(context);
        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        labelParams.leftMargin = DisplayUtils.dipToPx(context, 12.0f);
        tLabel.setLayoutParams(labelParams);
        tLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);
        tLabel.setTextColor(-10066330);
        tLabel.setText(label);
        contentLayout.addView(tLabel);
        TextView tValue = new TextView(context);
        tValue.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        tValue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(context, 15f));
        tValue.setTextColor(-13421773);
        tValue.setText(value);
        contentLayout.addView(tValue);
        rowLayout.addView(contentLayout);
        return rowLayout;
    }

    /**
     * Builds a 40dp row: a label, a value that fills the remaining width, and a copy button only
     * when copyable is true. The caller passes each item's highlighted flag as copyable.
     */
    private View createCopyRow(Context context, String label, final String value, boolean copyable) {
        LinearLayout.LayoutParams layParams;
        LinearLayout.LayoutParams labelParams;
        LinearLayout rowLayout = new LinearLayout(context);
        rowLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.dipToPx(context, 40.0f)));
        rowLayout.setGravity(Gravity.CENTER_VERTICAL);
        rowLayout.setOrientation(LinearLayout.HORIZONTAL);
        TextView labelText = new TextView(context);
        labelParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        labelParams.leftMargin = DisplayUtils.dipToPx(context, 12.0f);
        labelText.setLayoutParams(labelParams);
        labelText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(context, 15.0f));
        labelText.setTextColor(-10066330);
        labelText.setText(label);
        rowLayout.addView(labelText);
        TextView valueText = new TextView(context);
        layParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f);
        valueText.setLayoutParams(layParams);
        valueText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(context, 15.0f));
        valueText.setTextColor(-13421773);
        valueText.setText(value);
        rowLayout.addView(valueText);
        if (copyable) {
            Button copyBtn = new Button(context);
            LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(DisplayUtils.dipToPx(context, 75.0f), DisplayUtils.dipToPx(context, 30.0f));
            btnParams.rightMargin = DisplayUtils.dipToPx(context, 12.0f);
            copyBtn.setLayoutParams(btnParams);
            copyBtn.setGravity(Gravity.CENTER);
            copyBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(context, 15.0f));
            copyBtn.setTextColor(-1);
            copyBtn.setText("复制");
            rowLayout.addView(copyBtn);
            PayResources.getInstance(context).applyDrawable(copyBtn, 12583058, 12583059, 12583059);
            copyBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // value is final so the listener can capture it. The toast appears only when
                    // copyText reports success.
                    if (ClipboardUtils.copyText(activity, value)) {
                        ToastUtil.show(activity, "已复制到剪切板");
                    }
                }
            });
        }
        return rowLayout;
    }

    private View createDivider(Context context) {
        ImageView divider = new ImageView(context);
        // Height 1 is passed without dipToPx, so the divider is one physical pixel thick on any
        // density.
        divider.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1));
        divider.setScaleType(ScaleType.FIT_XY);
        PayResources.getInstance(context).applyDrawable(divider, 4194447);
        return divider;
    }

    /**
     * Frees the bitmap of the last downloaded icon. The isRecycled check prevents a double
     * recycle, and nulling the field makes later calls do nothing.
     */
    public void recycleImage() {
        if (imageDrawable != null) {
            Bitmap bitmap = imageDrawable.getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            imageDrawable = null;
        }
    }
}
