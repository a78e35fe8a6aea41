/*
 * Builds a dimmed, centered card that asks the user to set a payment password, and under it an
 * optional notice line and a tappable ad image driven by server activity data. initialize first
 * calls buildWindowLayout, which sizes the card from this view's current width and height and
 * stores that size for the close button. It then calls loadActivityInfo, which fetches activity
 * info asynchronously and passes the result through applyActivityInfo to the notice text and the
 * ad image. The ad is shown only while its first item's time range contains the server's "now",
 * and its image is cached under the app cache directory keyed by a hash of its URL. Both exits
 * finish the host activity; the password path first reports its result code through
 * ActivityControlHost.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.account.AccountState;
import com.qihoo.gamecenter.sdk.common.download.ImageDownloader;
import com.qihoo.gamecenter.sdk.common.res.ResourceLookup;
import com.qihoo.gamecenter.sdk.common.async.AsyncCallbacks;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.common.utils.UrlHashUtil;
import com.qihoo.gamecenter.sdk.pay.launcher.ForgetPwdLauncher;
import com.qihoo.gamecenter.sdk.pay.task.ActivityInfoTask;
import com.qihoo.gamecenter.sdk.pay.k.DateParser;
import com.qihoo.gamecenter.sdk.pay.util.PayCallback;
import com.qihoo.gamecenter.sdk.pay.util.PayLogger;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;
import com.qihoo.gamecenter.sdk.support.bbs.BbsLauncher;
import com.qihoo.gamecenter.sdk.social.plugin.util.LogUtil;
import com.qihoo.stat.QHStatDo;

import java.io.File;
import java.text.ParseException;

/**
 * 支付SDK设置支付密码窗口
 */
public class QihooSetPayPwdWindow extends FrameLayout {
    /**
     * Reference card proportions: in portrait the card keeps a designWidth:designHeight ratio, so
     * 640 wide gives 990 tall; designHeightLandscape is read only when the landscape card would
     * overflow the screen height.
     */
    private static int designWidth = 640;
    private static int designHeight = 990;
    private static int designHeightLandscape = 520;

    private Intent intent;
    private Activity activity;
    private TextView noticeText;
    LinearLayout loadingLayout;
    private RatioImageView adView;

    /**
     * Set by createRootView and read by createCloseButton, so the root view must be built before
     * the close button is placed.
     */
    int frameWidth, frameHeight;
    /**
     * Latest server result, stored by the request callback; isActivityActive and the ad click read
     * it, and it stays null until the request returns.
     */
    ActivityInfoTask.OrderInfo activityInfo;

    /**
     * Cache file for the ad image, set in applyActivityInfo and read by showAd after a cache hit
     * or after the download finishes.
     */
    private String adImagePath;

    public QihooSetPayPwdWindow(Activity activity, Intent intent) {
        super(activity);
        this.activity = activity;
        this.intent = intent;
    }

    /**
     * One listener serves both the set-password button (id 0x1001) and the ad image (id 0x1002),
     * so it tells them apart by view id; those ids are assigned in createSetPwdButton and
     * createNoticeView.
     */
    View.OnClickListener buttonClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == 0x1001) {
                ForgetPwdLauncher launcher = new ForgetPwdLauncher(activity);
                // The host activity must implement ActivityControlHost, or the cast in this
                // callback throws ClassCastException; the result code is sent as the JSON object
                // {"man_state":code}.
                PayCallback setPayPwdCallback = new PayCallback() {
                    @Override
                    public void onCallback(int resultCode, View contentView, Object... params) {
                        // The window is closed whatever result code the password flow reports,
                        // and the game hears it.
                        ((ActivityControlHost) activity).execCallback("{\"man_state\":" + resultCode + "}");
                        activity.finish();
                    }
                };
                launcher.setCallback(setPayPwdCallback);
                launcher.launch(false);
            } else if (v.getId() == 0x1002) {
                // 广告图点击
                if (isActivityActive()) {
                    QHStatDo.event("360sdk_wallet_qihoobi_click", null);

                    // isActivityActive returns true only when items is non-null and has at least
                    // one entry, so indexing the first item cannot go out of range here.
                    String url = activityInfo.getItems()[0].getLink().trim();
                    if (url != null && !url.equals("")) {
                        BbsLauncher.open(activity, new Intent(), url, "huodong");
                    }

                }
            }

        }
    };

    View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LogUtil.d("QihooSetPayPwdWindow", "closeBtn is clicked." + "Viewid:" + v.getId());
            activity.finish();
        }
    };

    /**
     * Returns 0 for an empty or null string and for text DateParser rejects; callers treat 0 as an
     * unknown time, which makes any period check fail.
     */
    private long parseTimeMillis(String time) {
        long millis = 0;
        if (!TextUtils.isEmpty(time)) {
            try {
                millis = DateParser.parse(time).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return millis;
    }

    /**
     * 创建默认的对话框根视图
     *
     * @param context 对话框所在activity
     * @return 返回默认的根视图
     */
    private View createRootView(final Activity context) {
        View view;

        ScrollView sv = null;
        LinearLayout ll = new LinearLayout(context);
        {
            // getWidth and getHeight are 0 until this view has been laid out, so the card is sized
            // correctly only once this window already has its final size.
            int W = getWidth();
            int H = getHeight();
            PayLogger.log("QihooSetPayPwdWindow", "width = ", W, " height = ", H);

            int padding = DisplayUtils.dipToPx(context, 10);

            // Portrait: fill the width minus 10dp on each side and derive the height from the
            // design ratio. Example at 3x density, 1080x1920: width 1080-60=1020, height
            // 1020*990/640=1577, under the limit 1920-120=1800, so it stays; if it were over, the
            // height is capped and the width rescaled to keep 640:990.
            if (H > W) {
                frameWidth = W - padding - padding;
                frameHeight = frameWidth * designHeight / designWidth;
                if (frameHeight > (H - DisplayUtils.dipToPx(context, 40))) {
                    // 若按照宽度填满的比例缩放高度 则高度超出屏幕了，、
                    PayLogger.log("QihooSetPayPwdWindow", "mFrameHeight > maxH");
                    frameHeight = H - DisplayUtils.dipToPx(context, 40);
                    frameWidth = (int) (frameHeight * ((float) (designWidth) / designHeight));
                }
            } else {
                // Landscape: the height is width*640/990, and if that exceeds the screen height
                // minus 40dp it is capped and the width becomes height*990/520. Example at 3x,
                // 1920x1080: width 1860, height 1860*640/990=1202 > 960, so height 960 and width
                // (int)(960*990/520f)=1827.
                frameWidth = W - padding - padding;
                frameHeight = frameWidth * designWidth / designHeight;
                if (frameHeight > (H - DisplayUtils.dipToPx(context, 40))) {
                    // 若按照宽度填满的比例缩放高度 则高度超出屏幕了，、
                    PayLogger.log("QihooSetPayPwdWindow", "mFrameHeight > maxH");
                    frameHeight = H - DisplayUtils.dipToPx(context, 40);
                    frameWidth = (int) (frameHeight * ((float) (designHeight) / designHeightLandscape));
                }
            }

            FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
                    frameWidth, frameHeight);
            // Centers the card vertically by hand with a top margin, which is why the close
            // button's margin below can be derived from the same frameHeight.
            param.topMargin = (H - frameHeight) / 2;
            param.gravity = Gravity.CENTER_HORIZONTAL;
            ll.setOrientation(LinearLayout.VERTICAL);
            ll.setLayoutParams(param);

            View titleBar = createTitleBar(context);
            ll.addView(titleBar);

            View loadingView = createLoadingView(context);
            ll.addView(loadingView);

            View mainView = createMainView(context);
            ll.addView(mainView);

            PayResources.getInstance(context).applyDrawable(ll, -1073741663);
            view = ll;

            // In landscape the card is wrapped in a ScrollView so a card taller than the screen
            // can still be scrolled; buildWindowLayout applies the same W>H test to the outer
            // frame.
            if (H < W) {
                sv = new ScrollView(context);
                sv.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));
                sv.addView(ll);
                view = sv;
            }

        }

        return view;
    }

    /**
     * 创建对话框的关闭按钮
     *
     * @param context 对话框所在activity
     * @return 返回默认的关闭按钮
     */
    private View createCloseButton(final Activity context) {
        int buttonWidth = DisplayUtils.dipToPx(context, 41);
        int buttonHeight = DisplayUtils.dipToPx(context, 41);
        ImageView closeBtn = new ImageView(context);

        int W = getWidth();
        int H = getHeight();
        PayLogger.log("QihooSetPayPwdWindow", " width = ", W, " height = ", H);

        // Puts the button's center on the card's top edge. With the portrait example and a 123px
        // button: (1920-1577)/2-61=110; negative values are clamped to 0 so the button stays on
        // screen.
        int topMargin = (H - frameHeight) / 2 - buttonHeight / 2;
        if (topMargin < 0) {
            topMargin = 0;
        }

        // Pulls the button a quarter of its width past the card's right edge; in the portrait
        // example (1080-1020)/2-30=0.
        int rightMargin = (W - frameWidth) / 2 - buttonWidth / 4;
        if (rightMargin < 0) {
            rightMargin = 0;
        }

        {
            FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(buttonWidth, buttonHeight);
            param.gravity = Gravity.RIGHT | Gravity.TOP;
            param.topMargin = topMargin;
            param.rightMargin = rightMargin;

            closeBtn.setLayoutParams(param);
        }
        PayResources.getInstance(context).applyDrawable(closeBtn, 1073741887,
                1073741888, 1073741888);

        closeBtn.setOnClickListener(closeClickListener);

        return closeBtn;
    }


    /**
     * 创建支付窗口的标题栏
     *
     * @param context 对话框所在activity
     * @return 返回其标题栏布局
     */
    private View createTitleBar(final Activity context) {
        LinearLayout titleLl = new LinearLayout(context);
        {
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, DisplayUtils.dipToPx(context, 45));
            titleLl.setLayoutParams(param);
        }
        PayResources.getInstance(context).applyDrawable(titleLl, -1073741644);

        {
            ImageView v = new ImageView(context);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                    DisplayUtils.dipToPx(context, 12), DisplayUtils.dipToPx(context, 20));
            param.leftMargin = DisplayUtils.dipToPx(context, 15);
            param.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            v.setLayoutParams(param);
            v.setScaleType(ImageView.ScaleType.FIT_XY);
            // The left image in the title bar also closes the window, through the same listener as
            // the close button.
            v.setOnClickListener(closeClickListener);
            PayResources.getInstance(context).applyDrawable(v, 1073741902,
                    1073741903, 1073741903);
            titleLl.addView(v);
        }

        {
            TextView title = new TextView(context);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                    -1, -1);
            param.rightMargin = DisplayUtils.dipToPx(context, 35);
            param.gravity = Gravity.CENTER;

            title.setLayoutParams(param);
            title.setGravity(Gravity.CENTER);
            title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils
                    .scaleTextSize(activity, 16));
            title.setTextColor(0xFF333333);
            title.setText("360币充值");
            titleLl.addView(title);
        }

        return titleLl;
    }

    /**
     * 创建支付窗口里面的整体布局
     *
     * @param context 对话框所在activity
     * @return 返回整体布局
     */
    private View createMainView(final Activity context) {
        LinearLayout mainLl = new LinearLayout(context);
        mainLl.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        mainLl.setOrientation(LinearLayout.VERTICAL);
        {
            // 顶部的介绍信息
            View introView = createIntroView(context);
            mainLl.addView(introView);

            // 中间的设置密码按钮
            View setPwdBtn = createSetPwdButton(context);
            mainLl.addView(setPwdBtn);

            // 下面的通知信息
            View noticeView = createNoticeView(context);
            mainLl.addView(noticeView);
        }

        return mainLl;
    }

    /**
     * 判断活动时间是否生效
     */
    private boolean isWithinPeriod(ActivityInfoTask.OrderInfo info) {
        boolean ret = false;

        if (info != null) {

            // The current time comes from the server's "now" field, not the device clock; if it is
            // missing, currTime is 0, which precedes any positive start, so the result is false.
            long currTime = parseTimeMillis(info.getNow());
            long startTime = parseTimeMillis(info.getNoticeStart());
            long endTime = parseTimeMillis(info.getNoticeEnd());

            if (startTime != 0 && endTime != 0) {
                // Start is inclusive and end exclusive; a start or end that failed to parse (0)
                // makes the whole period invalid.
                if (startTime <= currTime && currTime < endTime) {
                    ret = true;
                }
            }

        }

        return ret;
    }

    private View createIntroView(Activity context) {
        LinearLayout introView = new LinearLayout(context);
        {
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(-1, DisplayUtils.dipToPx(context, 165));
            param.topMargin = DisplayUtils.dipToPx(activity, 10);
            introView.setLayoutParams(param);
            introView.setOrientation(LinearLayout.VERTICAL);
            introView.setBackgroundColor(Color.WHITE);
        }

        {
            ImageView icon = new ImageView(activity);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(DisplayUtils.dipToPx(activity, 90),
                    DisplayUtils.dipToPx(activity, 90));
            param.topMargin = DisplayUtils.dipToPx(activity, 15);
            param.bottomMargin = DisplayUtils.dipToPx(activity, 14);
            param.gravity = Gravity.CENTER_HORIZONTAL;
            icon.setLayoutParams(param);
            icon.setScaleType(ImageView.ScaleType.FIT_XY);
            PayResources.getInstance(activity).applyDrawable(icon, 1073741929);
            introView.addView(icon);
        }

        {
            TextView desc = new TextView(activity);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            param.leftMargin = DisplayUtils.dipToPx(activity, 10);
            param.rightMargin = DisplayUtils.dipToPx(activity, 10);
            desc.setLayoutParams(param);
            desc.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                    DisplayUtils.scaleTextSize(activity, 13));
            desc.setTextColor(0xff666666);
            desc.setText("请客官先设置一个手机支付密码吧，每次消耗360币时将验证该密码，花钱更放心");

            introView.addView(desc);
        }

        return introView;
    }

    private View createSetPwdButton(Activity context) {
        Button setPwdBtn = new Button(context);

        {
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    DisplayUtils.dipToPx(activity, 45));
            param.setMargins(DisplayUtils.dipToPx(activity, 10),
                    DisplayUtils.dipToPx(activity, 25), DisplayUtils.dipToPx(activity, 10), 0);
            setPwdBtn.setLayoutParams(param);

        }
        PayResources.getInstance(context).applyDrawable(setPwdBtn,
                -1073741738,
                -1073741737,
                -1073741738);
        setPwdBtn.setOnClickListener(buttonClickListener);
        setPwdBtn.setTextColor(Color.WHITE);
        setPwdBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(activity, 14));
        setPwdBtn.setText("设置手机支付密码");
        setPwdBtn.setId(0x1001);
        return setPwdBtn;
    }

    /**
     * 创建支付窗口的底部提示layout
     *
     * @param context 当前的activity
     * @return 返回其底部提示layout
     */
    private View createNoticeView(final Activity context) {
        LinearLayout richNoticeView = new LinearLayout(context);
        // Weight 1 with bottom gravity lets this block take the space left under the button and
        // pins the notice and ad to its bottom.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1);
        param.bottomMargin = DisplayUtils.dipToPx(context, 10);

        richNoticeView.setOrientation(LinearLayout.VERTICAL);
        richNoticeView.setLayoutParams(param);
        richNoticeView.setGravity(Gravity.BOTTOM);

        {
            noticeText = new TextView(context);
            noticeText.setTextColor(0xFFFF6C00);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.dipToPx(context, 16));
            noticeText.setLayoutParams(layoutParams);
            noticeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils
                    .scaleTextSize(activity, 13.3f));
            richNoticeView.addView(noticeText);
        }

        {
            // Starts hidden; only showAd makes it visible, after the activity period check and the
            // image file check both pass.
            adView = new RatioImageView(activity);
            adView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            adView.setId(0x1002);
            adView.setVisibility(View.GONE);
            adView.setOnClickListener(buttonClickListener);
            richNoticeView.addView(adView);
        }


        return richNoticeView;
    }


    private void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * 创建loading
     *
     * @param context 当前activity
     * @return 返回loading
     */
    private View createLoadingView(final Activity context) {
        loadingLayout = new LinearLayout(context);
        {
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(-1, -1);
            loadingLayout.setLayoutParams(param);
        }

        {
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(-1,
                    DisplayUtils.dipToPx(context, 35));
            param.gravity = Gravity.CENTER;
            TextView loadingText = new TextView(context);
            loadingText.setLayoutParams(param);
            loadingText.setGravity(Gravity.CENTER);
            loadingText.setText(ResourceLookup
                    .getString(ResourceLookup.StringIds.loading_tip));
            loadingText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                    DisplayUtils.scaleTextSize(context, 14));
            loadingText.setTextColor(0xFF4B4B47);
            loadingLayout.addView(loadingText);
        }

        // Hidden by default; requestActivityInfo shows it for the duration of the request and its
        // callback hides it again.
        loadingLayout.setVisibility(View.GONE);
        return loadingLayout;
    }

    /**
     * 显示广告
     */
    private void showAd() {
        // If the period is active but the image file is still missing, visibility is left as it
        // is, so the ad stays hidden until a later download finishes and calls this again.
        if (isActivityActive()) {
            if (adImagePath != null && new File(adImagePath).exists()) {
                QHStatDo.event("360sdk_wallet_show_ad", null);
                adView.setImageDrawable(Drawable.createFromPath(adImagePath));
                adView.setVisibility(VISIBLE);
            }
        } else {
            adView.setVisibility(View.GONE);
        }
    }

    /**
     * Downloads on a background thread and then re-runs showAd, which checks the file again, so a
     * failed download just leaves the ad hidden.
     */
    private void loadAdImage(final String adUrl, final String adImagePath, ActivityInfoTask.OrderInfo info) {
        if (!TextUtils.isEmpty(adUrl)) {
            PayLogger.log("QihooSetPayPwdWindow", "ad picture Path: ", adImagePath);
            final ImageDownloader downloader = ImageDownloader.getInstance(activity);
            new AsyncTask<String, Void, String>() {
                @Override
                protected String doInBackground(String... params) {
                    // The URL and path are read back from the execute arguments by position: index
                    // 0 is the URL and index 1 is the save path.
                    String adUrl = DisplayUtils.castArg(0, params, String.class);
                    String adImagePath = DisplayUtils.castArg(1, params, String.class);
                    if (!TextUtils.isEmpty(adUrl) && !TextUtils.isEmpty(adImagePath)) {
                        return downloader.download(adUrl, adImagePath);
                    }
                    // Returned instead of downloading when either argument is empty; the string is
                    // only logged in onPostExecute.
                    return "Url or savePath is null";
                }

                @Override
                protected void onPostExecute(String result) {
                    PayLogger.log("QihooSetPayPwdWindow", "result:" + result);
                    // The download can outlive the screen, so the views are touched only while the
                    // activity is not finishing.
                    if (activity != null && !activity.isFinishing()) {
                        showAd();
                    }
                }
            }.execute(adUrl, adImagePath);
        }
    }

    /**
     * 请求服务器活动信息并刷新界面
     */
    private void requestActivityInfo(Activity context) {
        // Must follow buildWindowLayout, since loadingLayout is created there and would be null
        // before it.
        showLoading();
        // Called with the user id, the access token and the literal "2"; the callback runs even
        // when localErrCode reports an error, and then a null info simply hides the notice and
        // skips the ad.
        new ActivityInfoTask(context, new AsyncCallbacks.Callback<ActivityInfoTask.OrderInfo>() {
            @Override
            public void onResult(int localErrCode, String localErrMsg, ActivityInfoTask.OrderInfo orderinfo) {
                PayLogger.log("QihooSetPayPwdWindow", "localErrCode = ", localErrCode, " localErrMsg = ",
                        localErrMsg);
                if (activity != null && !activity.isFinishing()) {
                    hideLoading();
                    // Stored before applyActivityInfo runs, because showAd reads the field through
                    // isActivityActive rather than the parameter.
                    activityInfo = orderinfo;
                    applyActivityInfo(orderinfo);
                } else {
                    PayLogger.log("QihooSetPayPwdWindow", activity == null || activity.isFinishing()
                            , "mContainer == null   or  has finished.");
                }
            }

        }).execute(AccountState.getQihooUserId(), AccountState.getAccessToken(), "2");

    }

    private boolean isActivityActive() {
        boolean ret = false;

        // Same half-open period test as isWithinPeriod, but it uses the start and end of the first
        // item instead of the notice range; with no items both stay 0 and the result is false.
        if (activityInfo != null) {

            long currTime = parseTimeMillis(activityInfo.getNow());
            long startTime = 0;
            long endTime = 0;

            ActivityInfoTask.ActivityItem[] actInfo = activityInfo.getItems();
            if (actInfo != null && actInfo.length > 0) {
                startTime = parseTimeMillis(actInfo[0].getStart());
                endTime = parseTimeMillis(actInfo[0].getEnd());
            }

            if (startTime != 0 && endTime != 0) {
                if (startTime <= currTime && currTime < endTime) {
                    ret = true;
                }
            }

        }

        return ret;
    }

    /**
     * 刷新界面
     */
    public void initialize() {
        // Order matters: loadActivityInfo touches loadingLayout, noticeText and adView, which
        // exist only after buildWindowLayout.
        buildWindowLayout();
        loadActivityInfo();
    }

    public void applyActivityInfo(ActivityInfoTask.OrderInfo info) {
        if (isWithinPeriod(info)) {
            // Inside the notice period the text is shown only when the flag is exactly "1"; any
            // other flag leaves the visibility and text of noticeText unchanged.
            if (info.getNoticeFlag() != null && info.getNoticeFlag().equals("1")) {
                // 广告图片上方的通知
                noticeText.setVisibility(VISIBLE);
                noticeText.setText(info.getNotice());
            }
        } else {
            noticeText.setVisibility(INVISIBLE);
        }

        if (info != null) {
            ActivityInfoTask.ActivityItem[] actInfo = info.getItems();
            if (actInfo != null && actInfo.length > 0) {
                final String imageUrl = actInfo[0].getImage();
                if (imageUrl != null) {
                    // The file name is a hash of the image URL, so reopening the window with the
                    // same URL reuses the cached file and skips the download.
                    adImagePath = activity.getCacheDir() + "/" + UrlHashUtil.hash(imageUrl);

                    if (new File(adImagePath).exists()) {
                        showAd();
                    } else {
                        loadAdImage(actInfo[0].getImage(), adImagePath, info);
                    }
                }
            }
        }

    }

    /**
     * 建立支付界面整层的布局
     */
    public void buildWindowLayout() {
        // Semi-transparent black fills the whole window behind the card.
        setBackgroundColor(0x40000000);
        FrameLayout frameLayout = new FrameLayout(activity);
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        frameLayout.setLayoutParams(param);
        View rootView = createRootView(activity);
        frameLayout.addView(rootView);
        // Added after the root view so it draws on top of the card, and created after it so that
        // frameWidth and frameHeight are already set.
        View closeButton = createCloseButton(activity);
        frameLayout.addView(closeButton);
        int W = getWidth();
        int H = getHeight();
        // In landscape the whole frame, close button included, is placed inside another
        // ScrollView, so the root card there ends up nested in two scroll containers.
        if (W > H) {
            ScrollView scrollView = new ScrollView(activity);
            scrollView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
            scrollView.addView(frameLayout);
            addView(scrollView);
        } else {
            addView(frameLayout);
        }
    }

    /**
     * 异步获取活动信息
     */
    public void loadActivityInfo() {
        requestActivityInfo(activity);
    }

}
