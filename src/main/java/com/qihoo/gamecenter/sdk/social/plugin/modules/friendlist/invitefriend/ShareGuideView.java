/*
 * Covers the screen with a dark mask that leaves one horizontal band clear, and draws an
 * orientation-specific guide image in that band. showAt derives the band from a target rect and
 * the frame, builds the mask bitmap on a worker thread, then shows the image on the calling
 * thread. dismiss hides the view, removes the image, recycles the mask bitmap and drops the guide
 * drawable.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.invitefriend;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.social.plugin.resource.PluginHelper;
import com.qihoo.gamecenter.sdk.social.plugin.util.PluginLogger;

public class ShareGuideView extends FrameLayout {

    private Drawable guideDrawable;
    private BitmapDrawable maskDrawable;

    public ShareGuideView(Context context) {
        super(context);
        // -1 is MATCH_PARENT for both sides, so the overlay fills its parent.
        setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // The guide image is picked once, from the orientation at construction time.
        this.guideDrawable = PluginHelper.getInstance(context).getDrawable(
                isLandscape ? 67108914 : 67108913);
        setVisibility(View.GONE);
    }

    /**
     * The image is scaled to the frame width while keeping its aspect ratio, and the band starts
     * 15dp above the target top. For example, a 540x200 image in a 1080-wide frame becomes 400
     * high. With a target top of 600 and 15dp equal to 45px, the band runs from 555 to 955.
     */
    private Rect computeGuideRect(Rect originRect, Rect frame) {
        Rect rect = new Rect();
        int frameWidth = frame.width();
        int frameHeight = frame.height();
        PluginLogger.log("ShareGuideView", "frame w: ", frameWidth, " h: ", frameHeight);

        int srcWidth = this.guideDrawable.getIntrinsicWidth();
        int srcHeight = this.guideDrawable.getIntrinsicHeight();
        PluginLogger.log("ShareGuideView", "src w: ", srcWidth, " h: ", srcHeight);
        int finalWidth = frameWidth;
        int finalHeight = srcHeight * finalWidth / srcWidth;
        PluginLogger.log("ShareGuideView", "new w : ", finalWidth, " h : ", finalHeight);
        rect.left = frame.left;
        rect.right = frame.right;
        rect.top = originRect.top - DisplayUtils.dipToPx(getContext(), 15f);
        rect.bottom = originRect.top + finalHeight - DisplayUtils.dipToPx(getContext(), 15f);

        return rect;
    }

    /**
     * The bitmap is the frame's size. It is painted 0xCC black above and below the band, and the
     * band itself stays transparent so the target shows through.
     */
    private BitmapDrawable createMaskDrawable(Rect guideRect, Rect frame) {
        Bitmap bitmap = Bitmap.createBitmap(frame.width(), frame.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xCC000000);
        canvas.drawRect(0, 0, frame.right, guideRect.top, paint);
        canvas.drawRect(0, guideRect.bottom, frame.right, frame.bottom, paint);
        return new BitmapDrawable(bitmap);
    }

    /**
     * The mask becomes the background, and the image is placed at the band's left and top through
     * margins, sized to the band.
     */
    private void showGuide(Rect guideRect, Rect frame) {
        setBackgroundDrawable(this.maskDrawable);
        ImageView imageView = new ImageView(getContext());
        LayoutParams params = new LayoutParams(guideRect.width(),
                guideRect.height());
        params.leftMargin = guideRect.left;
        params.topMargin = guideRect.top;
        params.gravity = Gravity.TOP;
        imageView.setLayoutParams(params);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageDrawable(this.guideDrawable);
        addView(imageView);
        setVisibility(View.VISIBLE);
    }

    /**
     * The background is cleared before the bitmap is recycled, so the view no longer draws a
     * recycled bitmap.
     */
    public void dismiss() {
        setVisibility(View.GONE);
        setBackgroundDrawable(null);
        removeAllViews();
        if (this.maskDrawable != null) {
            Bitmap bitmap = this.maskDrawable.getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            this.maskDrawable = null;
        }
        this.guideDrawable = null;
    }

    /**
     * The band is computed here and the mask bitmap is built on a new thread. The Handler belongs
     * to the calling thread, so showGuide runs there, and showAt must be called from the UI thread.
     * maskDrawable is assigned before the post, so showGuide sees it; if dismiss ran meanwhile,
     * the guide stays hidden and the mask is recycled.
     */
    public void showAt(final Rect originRect, final Rect frame) {
        final Handler handler = new Handler();
        final Rect guideRect = computeGuideRect(originRect, frame);
        new Thread(new Runnable() {
            @Override
            public void run() {
                maskDrawable = createMaskDrawable(guideRect, frame);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (guideDrawable != null) {
                            showGuide(guideRect, frame);
                        } else {
                            dismiss();
                        }
                    }
                });
            }
        }).start();
    }
}
