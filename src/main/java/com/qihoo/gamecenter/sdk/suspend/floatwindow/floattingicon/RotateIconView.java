/*
 * Draws a spinning ball from four bitmap frames loaded from resources. initFrames decodes the
 * frames once. nextFrame cycles the frame index, adds five degrees of rotation and requests a
 * redraw. onDraw rotates the canvas about the view centre and stretches the current frame into the
 * view. The source rectangle comes from the first decoded frame and the destination from the first
 * draw with a positive size, and both are reused afterwards.
 */
package com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.qihoo.gamecenter.sdk.common.res.ResourceLoader;

/**
 * 旋转球图标 View
 */
@SuppressLint("HandlerLeak")
public class RotateIconView extends View {
    private Context context;
    /**
     * Index of the frame to draw, cycling 0 to 3.
     */
    private int frameIndex;
    /**
     * Degrees, stepping by 5. From 355 a step gives 360, and the next step gives 0, because only
     * values above 360 reset.
     */
    private float rotation;
    private Bitmap[] frames;
    private final Rect srcRect;
    private final Rect dstRect;

    public RotateIconView(Context context) {
        super(context);
        this.frameIndex = 0;
        this.rotation = 0.0F;
        this.frames = null;
        this.srcRect = new Rect();
        this.dstRect = new Rect();
        this.setContext(context);
    }

    public RotateIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.frameIndex = 0;
        this.rotation = 0.0F;
        this.frames = null;
        this.srcRect = new Rect();
        this.dstRect = new Rect();
        this.setContext(context);
    }

    public RotateIconView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.frameIndex = 0;
        this.rotation = 0.0F;
        this.frames = null;
        this.srcRect = new Rect();
        this.dstRect = new Rect();
        this.setContext(context);
    }

    /**
     * Zeroes both rectangles so that decodeFrame and onDraw find them empty and fill them in; a
     * null context changes nothing.
     */
    protected void setContext(Context context) {
        if (context != null) {
            this.context = context;
            this.srcRect.bottom = 0;
            this.srcRect.top = 0;
            this.srcRect.right = 0;
            this.srcRect.left = 0;
            this.dstRect.bottom = 0;
            this.dstRect.top = 0;
            this.dstRect.right = 0;
            this.dstRect.left = 0;
        }

    }

    /**
     * Decodes only while no array exists, so repeated calls keep the first frames. A frame that
     * fails to load stays null and is skipped when drawn.
     */
    public void initFrames(IconClickListener listener) {
        if (this.frames == null) {
            this.frames = new Bitmap[4];
            // resource ids of the four rotation frames
            this.decodeFrame(this.frames, 0, 67108964);
            this.decodeFrame(this.frames, 1, 67108965);
            this.decodeFrame(this.frames, 2, 67108966);
            this.decodeFrame(this.frames, 3, 67108967);
        }

    }

    public void clearFrames() {
    }

    /**
     * Does nothing until initFrames has created the array; the frame index wraps from 3 back to 0.
     */
    public void nextFrame() {
        if (this.frames != null && this.frames.length > 0) {
            ++this.frameIndex;
            if (this.frameIndex >= this.frames.length) {
                this.frameIndex = 0;
            }

            this.rotation += 5.0F;
            if (this.rotation > 360.0F) {
                this.rotation = 0.0F;
            }

            this.invalidate();
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (canvas != null && this.getVisibility() == View.VISIBLE) {
            int width = this.getWidth();
            int height = this.getHeight();
            if (width > 0 && height > 0) {
                // The destination is sized only while it is empty, so it keeps the size from the
                // first successful draw.
                if (this.dstRect.width() <= 0 || this.dstRect.height() <= 0) {
                    this.dstRect.top = 0;
                    this.dstRect.left = 0;
                    this.dstRect.right = width;
                    this.dstRect.bottom = height;
                }

                // Rotating before drawing makes the frame spin about the view centre, for example
                // (50, 50) for a 100x100 view.
                canvas.rotate(this.rotation, width / 2, height / 2);
                drawFrame(canvas, this.frames, this.frameIndex, width, height);
            }
        }
    }

    /**
     * An index at or past the array length, or a negative one, falls back to frame 0, and the
     * index actually used is returned.
     */
    private int drawFrame(Canvas canvas, Bitmap[] frames, int index, int width, int height) {
        int frameIndex = 0;
        if (frames != null && frames.length > 0) {
            if (index >= frames.length) {
                index = 0;
            }

            if (index >= 0) {
                frameIndex = index;
            }

            Bitmap frame = frames[frameIndex];
            if (frame != null && !frame.isRecycled()) {
                canvas.drawBitmap(frame, this.srcRect, this.dstRect, null);
            }
        }

        return frameIndex;
    }

    private void decodeFrame(Bitmap[] frames, int index, int resId) {
        if (frames != null && index >= 0 && index < frames.length) {
            Bitmap frame = this.loadFrame(resId);
            if (frame != null) {
                // Only the first successfully decoded frame sets the source size, and every frame
                // is drawn through that rectangle.
                if (this.srcRect.width() == 0 || this.srcRect.height() == 0) {
                    this.srcRect.right = frame.getWidth();
                    this.srcRect.bottom = frame.getHeight();
                }

                frames[index] = frame;
            }
        }

    }

    /**
     * Returns null when the bytes are missing or empty. Marking the data as xhigh density while
     * targeting the device density makes BitmapFactory scale it, so on a 480 dpi screen a
     * 100-pixel-wide image decodes 150 pixels wide.
     */
    private Bitmap loadFrame(int resId) {
        byte[] bytes = ResourceLoader.readBytes(this.context, "", resId);
        if (bytes != null && bytes.length != 0) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inTargetDensity = this.context.getResources().getDisplayMetrics().densityDpi;
            opts.inDensity = DisplayMetrics.DENSITY_XHIGH;
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
        } else {
            return null;
        }
    }
}
