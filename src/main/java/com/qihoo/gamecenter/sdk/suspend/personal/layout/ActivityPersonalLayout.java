/*
 * Builds the personal-center screen in code. A full-screen FrameLayout with a fixed background
 * color holds one content frame. That frame stacks, in drawing order, a background image, the
 * list, a close button, a loading spinner, a refresh prompt and an empty-welfare tip, most of them
 * tagged with ViewIds ids so they can be found later. The background and close icon first try
 * images at fixed asset paths; each image must pass a file-size and a pixel-count check before it
 * is used. Otherwise they fall back to ResourceManager drawables. The content frame starts hidden
 * and appears only through show(); the refresh prompt starts hidden as well.
 */
package com.qihoo.gamecenter.sdk.suspend.personal.layout;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.common.utils.ToastUtil;
import com.qihoo.gamecenter.sdk.suspend.res.ResourceManager;
import com.qihoo.gamecenter.sdk.suspend.res.ViewIds;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ActivityPersonalLayout extends FrameLayout {
    /**
     * These asset paths are tried before the built-in drawables. A missing, too large or
     * unreadable file falls back to the built-in drawable.
     */
    String backgroundPath = "360sdk_res/360_personal_bg.png";
    String closeIconPath = "360sdk_res/360_personal_close.png";
    private FrameLayout contentLayout;
    Context context;

    public ActivityPersonalLayout(Context context) {
        this(context, null);
    }

    public ActivityPersonalLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (context != null) {
            this.context = context;
            setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            setBackgroundColor(1073741824);
            // Children are built only for a non-null context. With null, the view stays empty and
            // contentLayout stays null.
            setupLayout();
        }
    }

    /**
     * Reads only the image header (inJustDecodeBounds), so no pixel memory is allocated. Reading
     * the header consumes the stream, which is why the caller reopens the asset for the real
     * decode.
     */
    private boolean checkBitmapSize(Context context, InputStream inputStream) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(inputStream, null, options);
            // The limit is on width times height. For example, 800 by 600 is 480000 and passes,
            // while 1000 by 1000 is 1000000 and fails with a toast showing both sizes.
            if (options.outHeight * options.outWidth <= 921600) {
                return true;
            }
            ToastUtil.show(context, "Assest中指定的背景图片尺寸过大 width = " + options.outWidth + " height = " + options.outHeight);
            return false;
        } catch (Throwable e) {
            ToastUtil.show(context, "解析Assest中指定的背景图片宽高失败");
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns true only when the asset was decoded and set as the view's background. It returns
     * false when the asset is missing or fails either size check.
     */
    private boolean loadAssetBackground(String assetPath, ImageView imageView) {
        boolean loaded = false;
        try {
            InputStream inputStream = null;
            AssetManager assets = this.context.getAssets();
            try {
                inputStream = assets.open(assetPath);
            } catch (FileNotFoundException e) {
                // A missing asset is the expected way to select the built-in drawable, so it
                // returns without logging.
                return loaded;
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // The stream's available() count is compared with 5242880. A larger value shows a
            // toast naming the path and leaves loaded false, skipping the pixel check.
            if (inputStream.available() > 5242880) {
                ToastUtil.show(this.context, "Assets中指定的图片[" + assetPath + "]文件过大");
            } else if (checkBitmapSize(this.context, inputStream)) {
                // The bounds check partly consumed the first stream, so a fresh stream is opened
                // for the full decode and closed right after.
                InputStream bitmapStream = assets.open(assetPath);
                BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bitmapStream);
                bitmapStream.close();
                if (bitmapDrawable != null) {
                    // The asset is set as the background, which Android draws over the whole view
                    // and ignores padding. So the 11dp top padding in createBackgroundView shifts
                    // only the fallback image, not an asset background.
                    imageView.setBackgroundDrawable(bitmapDrawable);
                }
                loaded = true;
            }
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Throwable ignored) {
        }
        return loaded;
    }

    /**
     * Later children draw over earlier ones. The close button, spinner, refresh prompt and tip sit
     * above the list, which sits above the background.
     */
    public void setupLayout() {
        FrameLayout frameLayout = new FrameLayout(this.context);
        frameLayout.setId(ViewIds.PERSONAL_CONTENT);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.TOP;
        frameLayout.setLayoutParams(layoutParams);
        frameLayout.addView(createBackgroundView());
        frameLayout.addView(createListView());
        frameLayout.addView(createCloseButton());
        frameLayout.addView(createLoadingView());
        frameLayout.addView(createRefreshView());
        // createWelfareTipView returns null only without a context; this check skips adding it in
        // that case.
        View welfareTipView = createWelfareTipView();
        if (welfareTipView != null) {
            frameLayout.addView(welfareTipView);
        }
        this.contentLayout = frameLayout;
        // Hidden until show() is called, so at first only the colored backdrop of this view is
        // visible.
        this.contentLayout.setVisibility(View.GONE);
        addView(frameLayout);
    }

    public View createBackgroundView() {
        ImageView imageView = new ImageView(this.context);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The 10dp side margins match the list's, so the background lines up with the rows
        // horizontally.
        layoutParams.leftMargin = DisplayUtils.dipToPx(this.context, 10.0f);
        layoutParams.rightMargin = DisplayUtils.dipToPx(this.context, 10.0f);
        layoutParams.gravity = Gravity.TOP;
        imageView.setLayoutParams(layoutParams);
        imageView.setPadding(0, DisplayUtils.dipToPx(this.context, 11.0f), 0, 0);
        // When the asset can't be used, a ResourceManager drawable is set as the image instead,
        // and FIT_XY stretches it.
        if (!loadAssetBackground(this.backgroundPath, imageView)) {
            imageView.setImageDrawable(ResourceManager.getInstance(this.context).getDrawable(67108961));
        }
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return imageView;
    }

    public View createCloseButton() {
        FrameLayout frameLayout = new FrameLayout(this.context);
        frameLayout.setId(ViewIds.PERSONAL_CLOSE);
        // 28dp square pinned to the top-right corner.
        frameLayout.setLayoutParams(new LayoutParams(DisplayUtils.dipToPx(this.context, 28.0f), DisplayUtils.dipToPx(this.context, 28.0f), Gravity.TOP | Gravity.RIGHT));
        ImageView imageView = new ImageView(this.context);
        imageView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (!loadAssetBackground(this.closeIconPath, imageView)) {
            imageView.setImageDrawable(ResourceManager.getInstance(this.context).getDrawable(67108932));
        }
        ImageView imageView2 = new ImageView(this.context);
        // A 27dp image centered over the icon, drawn on top because it is
        // added second.
        imageView2.setLayoutParams(new LayoutParams(DisplayUtils.dipToPx(this.context, 27.0f), DisplayUtils.dipToPx(this.context, 27.0f), Gravity.CENTER));
        // setStateDrawable receives three drawable ids for the overlay; the first and third are
        // the same.
        ResourceManager.getInstance(this.context).setStateDrawable(imageView2, 67108931, 67108933, 67108931);
        frameLayout.addView(imageView);
        frameLayout.addView(imageView2);
        return frameLayout;
    }

    public View createListView() {
        ListView listView = new ListView(this.context);
        // The list has no adapter or listeners here; it is found later by this id and filled
        // elsewhere.
        listView.setId(ViewIds.PERSONAL_LIST);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.leftMargin = DisplayUtils.dipToPx(this.context, 10.0f);
        layoutParams.rightMargin = DisplayUtils.dipToPx(this.context, 10.0f);
        layoutParams.bottomMargin = DisplayUtils.dipToPx(this.context, 4.0f);
        layoutParams.topMargin = DisplayUtils.dipToPx(this.context, 3.0f);
        layoutParams.gravity = Gravity.TOP;
        listView.setLayoutParams(layoutParams);
        listView.setPadding(0, DisplayUtils.dipToPx(this.context, 11.0f), 0, 0);
        // Zero divider height, a transparent divider and selector, and a transparent cache color
        // hint remove row separators and the press highlight. The hint also lets the background
        // image show through while the list scrolls.
        listView.setDividerHeight(0);
        listView.setSelector(new ColorDrawable(Color.parseColor("#00000000")));
        listView.setDivider(new ColorDrawable(Color.parseColor("#00000000")));
        listView.setCacheColorHint(Color.parseColor("#00000000"));
        listView.setFooterDividersEnabled(false);
        return listView;
    }

    public View createLoadingView() {
        FrameLayout frameLayout = new FrameLayout(this.context);
        frameLayout.setId(ViewIds.PERSONAL_LOADING);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        frameLayout.setLayoutParams(layoutParams);
        ProgressBar progressBar = new ProgressBar(this.context);
        progressBar.setId(ViewIds.PERSONAL_LOADING_PROGRESS);
        // A fixed 45dp square. The wrapping frame is centered in the content frame.
        progressBar.setLayoutParams(new LayoutParams(DisplayUtils.dipToPx(this.context, 45.0f), DisplayUtils.dipToPx(this.context, 45.0f)));
        progressBar.setIndeterminate(true);
        progressBar.setIndeterminateDrawable(ResourceManager.getInstance(this.context).getDrawable(67108955));
        frameLayout.addView(progressBar);
        // Rotates from 360 to 0 degrees, i.e. counter-clockwise, around the bar's own center
        // (pivot RELATIVE_TO_SELF at 0.5, 0.5).
        RotateAnimation rotateAnimation = new RotateAnimation(360.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(500);
        // It repeats forever and restarts each turn, giving one full turn every 500 ms.
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setRepeatMode(Animation.RESTART);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        // The animation is started during construction, before the content frame is ever made
        // visible.
        progressBar.startAnimation(rotateAnimation);
        return frameLayout;
    }

    public View createRefreshView() {
        FrameLayout frameLayout = new FrameLayout(this.context);
        frameLayout.setId(ViewIds.PERSONAL_REFRESH);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        frameLayout.setLayoutParams(layoutParams);
        LinearLayout linearLayout = new LinearLayout(this.context);
        linearLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        ImageView imageView = new ImageView(this.context);
        imageView.setId(ViewIds.PERSONAL_REFRESH_ICON);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(DisplayUtils.dipToPx(this.context, 45.0f), DisplayUtils.dipToPx(this.context, 45.0f));
        iconParams.gravity = Gravity.CENTER;
        imageView.setLayoutParams(iconParams);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageDrawable(ResourceManager.getInstance(this.context).getDrawable(67108968));
        TextView textView = new TextView(this.context);
        textView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Partly transparent white, dimmer than the fully white tip text.
        textView.setTextColor(Color.parseColor("#90ffffff"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(this.context, 12.0f));
        textView.setText("\u70b9\u51fb\u5237\u65b0");
        linearLayout.addView(imageView);
        linearLayout.addView(textView);
        frameLayout.addView(linearLayout);
        // Starts hidden, so it stays invisible even after show() until it is made visible through
        // its id.
        frameLayout.setVisibility(View.GONE);
        return frameLayout;
    }

    public View createWelfareTipView() {
        // Without a context, no tip is built and setupLayout skips it.
        if (this.context == null) {
            return null;
        }
        FrameLayout frameLayout = new FrameLayout(this.context);
        frameLayout.setId(ViewIds.PERSONAL_EMPTY_TIP);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The tip sits at the top center.
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        // The 20dp side margins keep a long tip away from the frame edges when the text wraps.
        layoutParams.leftMargin = DisplayUtils.dipToPx(this.context, 20.0f);
        layoutParams.rightMargin = DisplayUtils.dipToPx(this.context, 20.0f);
        frameLayout.setLayoutParams(layoutParams);
        LayoutParams layoutParams2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        TextView textView = new TextView(this.context);
        textView.setLayoutParams(layoutParams2);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(this.context, 12.0f));
        // Unlike the refresh prompt, the tip is not hidden here. Once show() runs, it is visible
        // over the list unless it is hidden through its id.
        textView.setText("该游戏的福利正在筹备中，敬请期待~");
        frameLayout.addView(textView);
        return frameLayout;
    }

    /**
     * contentLayout is set only by setupLayout, so this relies on the view having been built with
     * a non-null context. Only the content frame changes here; the refresh prompt keeps its own
     * visibility.
     */
    public void show() {
        this.contentLayout.setVisibility(View.VISIBLE);
    }
}
