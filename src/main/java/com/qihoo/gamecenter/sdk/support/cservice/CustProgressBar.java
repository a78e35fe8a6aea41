package com.qihoo.gamecenter.sdk.support.cservice;

import android.content.Context;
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

    public CustProgressBar(Context paramContext, String paramString)
    {
        super(paramContext);

        context = paramContext;
        FrameLayout frameLayout = new FrameLayout(paramContext);
        FrameLayout.LayoutParams localLayoutParams1 = new FrameLayout.LayoutParams(DisplayUtils.dipToPx(paramContext, 20.0f), DisplayUtils.dipToPx(paramContext, 20.0f));
        localLayoutParams1.gravity = 17;
        frameLayout.setLayoutParams(localLayoutParams1);

        ImageView localImageView = new ImageView(paramContext);


        FrameLayout.LayoutParams localLayoutParams2 = new FrameLayout.LayoutParams(-1, -1);
        localImageView.setLayoutParams(localLayoutParams2);
        localImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        PayResources.getInstance(paramContext).setImage(localImageView, 1073741867);
        frameLayout.addView(localImageView);

        spinner = new ImageView(paramContext);

        FrameLayout.LayoutParams localLayoutParams3 = new FrameLayout.LayoutParams(-1, -1);
        spinner.setLayoutParams(localLayoutParams3);

        frameLayout.addView(spinner);


        addView(frameLayout);
    }

    private void startSpin()
    {
        PayResources.getInstance(context).applyDrawable(spinner, 1073741866);

        RotateAnimation localRotateAnimation = new RotateAnimation(0.0F, 360.0F, 1, 0.5F, 1, 0.5F);

        localRotateAnimation.setRepeatCount(-1);
        localRotateAnimation.setDuration(1000L);

        localRotateAnimation.setInterpolator(new LinearInterpolator());

        spinner.setAnimation(localRotateAnimation);
    }

    public void show()
    {
        startSpin();
        spinner.setVisibility(VISIBLE);
        setVisibility(VISIBLE);
    }

    public void hide()
    {
        spinner.setVisibility(GONE);
        spinner.clearAnimation();
        setVisibility(GONE);
    }
}
