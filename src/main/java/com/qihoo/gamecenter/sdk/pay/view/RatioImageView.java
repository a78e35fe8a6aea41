/*
 * Image view whose height follows its width at a 78:481 ratio.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.content.Context;
import android.widget.ImageView;

class RatioImageView extends ImageView
{
    public RatioImageView(Context context)
    {
        super(context);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Integer math rounds down: width 481 gives height 78, width 320 gives 51.
        int heightSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec) * 78 / 481, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightSpec);
    }
    
}
