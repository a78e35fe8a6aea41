/*
 * A small loading spinner. A 20dp square centered in this frame holds a fixed background image
 * with a second image on top, which show() spins and hide() stops.
 */
package com.qihoo.gamecenter.sdk.support.cservice;

import android.content.Context;
import android.view.Gravity;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;

public class CustProgressBar extends FrameLayout
{
    private Context context;
    private ImageView spinner;

    /**
     * The spinner image gets its drawable only in startSpin, so it is empty until show() is first
     * called.
     */
    public CustProgressBar(Context context, String text)
    {
        super(context);

        this.context = context;
        FrameLayout frameLayout = new FrameLayout(context);
        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(DisplayUtils.dipToPx(context, 20.0f), DisplayUtils.dipToPx(context, 20.0f));
        frameParams.gravity = Gravity.CENTER;
        frameLayout.setLayoutParams(frameParams);

        ImageView background = new ImageView(context);


        FrameLayout.LayoutParams backgroundParams = new FrameLayout.LayoutParams(-1, -1);
        background.setLayoutParams(backgroundParams);
        background.setScaleType(ImageView.ScaleType.FIT_XY);
        PayResources.getInstance(context).setImage(background, 1073741867);
        frameLayout.addView(background);

        spinner = new ImageView(context);

        FrameLayout.LayoutParams spinnerParams = new FrameLayout.LayoutParams(-1, -1);
        spinner.setLayoutParams(spinnerParams);

        frameLayout.addView(spinner);


        addView(frameLayout);
    }

    /**
     * Rotates 0 to 360 degrees about the image center (type 1 is relative to self, and 0.5 is half
     * the width and height). It repeats forever at one turn per second, with a linear interpolator
     * for even speed.
     */
    private void startSpin()
    {
        PayResources.getInstance(context).applyDrawable(spinner, 1073741866);

        RotateAnimation rotation = new RotateAnimation(0.0F, 360.0F, 1, 0.5F, 1, 0.5F);

        rotation.setRepeatCount(-1);
        rotation.setDuration(1000L);

        rotation.setInterpolator(new LinearInterpolator());

        spinner.setAnimation(rotation);
    }

    public void show()
    {
        startSpin();
        spinner.setVisibility(VISIBLE);
        setVisibility(VISIBLE);
    }

    /**
     * clearAnimation stops the endless rotation; show() builds a new one each time.
     */
    public void hide()
    {
        spinner.setVisibility(GONE);
        spinner.clearAnimation();
        setVisibility(GONE);
    }
}
