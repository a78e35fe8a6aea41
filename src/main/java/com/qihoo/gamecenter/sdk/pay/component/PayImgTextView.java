/*
 * Shows a row made of an optional icon and a text, plus a hidden second text, in an inner
 * container, with a hidden check image after that container. setStyle creates every child view and
 * must run first; until it does, the null-checked setters do nothing. The style value decides
 * whether the container is vertical or horizontal and whether the icon gets a right margin. The
 * icon setters rebuild the icon's layout params and stretch the container, so the check image is
 * pushed to the far end.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;

/**
 * 自定义一个textview和Imageview
 */

public class PayImgTextView extends LinearLayout {
    private ImageView iconView;
    private ImageView checkImage;
    private TextView textView;
    private TextView lastNumView;
    protected PayResources resManager;
    /**
     * Read again by setImageDrawable to decide the icon's right margin.
     */
    private int style;
    private LinearLayout container;
    public PayImgTextView(Context context) {
        super(context);
        resManager = PayResources.getInstance(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    /**
     * Can be called again: it removes all children and builds new ones, so any earlier text, icon
     * or visibility settings are lost.
     */
    public void setStyle(int style) {
        removeAllViews();
        this.style = style;
        container = new LinearLayout(getContext());
        // The container is vertical when abs(style) equals 65281, so both 65281 and -65281 stack
        // the icon above the texts; every other value lays them out in a row.
        container.setOrientation(Math.abs(style) == 65281 ? VERTICAL : HORIZONTAL);
        container.setLayoutParams(new LinearLayout.LayoutParams(-2, -2,1.0f));
        container.setGravity(Gravity.CENTER_VERTICAL);

        iconView = new ImageView(getContext());
        LinearLayout.LayoutParams iconParams = new LayoutParams(-2,-2);
        iconView.setLayoutParams(iconParams);

        textView = new TextView(getContext());
        LinearLayout.LayoutParams textViewParams = new LayoutParams(-2,-2);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setLayoutParams(textViewParams);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(getContext(),14.7f));

        lastNumView = new TextView(getContext());
        // Shares the main text's LayoutParams object, so changing that object later affects both
        // text views.
        lastNumView.setLayoutParams(textViewParams);
        lastNumView.setVisibility(GONE);
        lastNumView.setSingleLine();
        lastNumView.setGravity(Gravity.CENTER_VERTICAL);
        // The color of the second text is fixed here; the setTextColor methods change only the
        // main text.
        lastNumView.setTextColor(-10066330);
        lastNumView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,DisplayUtils.scaleTextSize(getContext(),14.7f));

        checkImage = new ImageView(getContext());
        checkImage.setLayoutParams(new LayoutParams(DisplayUtils.dipToPx(getContext(),15f),DisplayUtils.dipToPx(getContext(),15f)));
        checkImage.setImageDrawable(resManager.getDrawable(1073741879));

        checkImage.setVisibility(GONE);
        container.addView(iconView);
        container.addView(textView);
        container.addView(lastNumView);
        addView(container);
        addView(checkImage);
    }

    public void setCheckImgVisible(int visibility) {
        if(checkImage !=null ) {
            checkImage.setVisibility(visibility);
        }
    }

    public void setEllipsize(TextUtils.TruncateAt atend) {
        if(textView != null){
            textView.setEllipsize(atend);
        }
    }

    public void setImageDrawable(Drawable drawable) {
        // -2 is wrap_content, so the icon takes its drawable's own size.
        setImageDrawable(drawable,-2,-2);

    }
    public void setImageDrawable(Drawable drawable,int width,int height) {
        // A null drawable hides the icon instead of clearing it, and so does a call made before
        // setStyle.
        if(iconView != null && drawable != null){
            iconView.setVisibility(VISIBLE);
            iconView.setImageDrawable(drawable);
            // New params replace the old ones on each call, so a margin set earlier by
            // setImageMargin is dropped here.
            LinearLayout.LayoutParams params = new LayoutParams(width,height);
            // Only style 65282 exactly, not its negative, gets the 5dp gap between icon and text.
            if (style == 65282){
                params.rightMargin = DisplayUtils.dipToPx(getContext(),5.0f);
            }
            iconView.setLayoutParams(params);
            // Giving the container match_parent width with weight 1 lets it fill the row, so the
            // check image ends up at the far edge.
            updateViewLayout(container,new LayoutParams(-1,-2,1.0f));

        }else {
            if(iconView != null){
                iconView.setVisibility(GONE);
            }
        }
    }

    public void setImageMargin(int rightMargin,int... topMargin) {
        if (iconView != null) {
            // The cast relies on setStyle having given the icon LinearLayout params; only the
            // right margin is applied.
            LayoutParams param = (LayoutParams)iconView.getLayoutParams();
            param.rightMargin = rightMargin;
            iconView.setLayoutParams(param);
            updateViewLayout(container,new LayoutParams(-1,-2,1.0f));
        }
    }

    public void setImageRes(int drawableid) {
        setImageDrawable(resManager.getDrawable(drawableid));
    }

    public void setImgScaleType(ImageView.ScaleType scaleType){
        if(iconView != null ){
            iconView.setScaleType(scaleType);
        }
    }

    public void setIsShowLastNum(boolean isShow) {
        // Can only show the second text; false leaves it as it is. This method has no null check,
        // so setStyle must have run first.
        if(isShow) {
            lastNumView.setVisibility(VISIBLE);
        }
    }

    public void setLastNumText(CharSequence chars) {
       if (lastNumView != null) {
           lastNumView.setText(chars);
       }
    }

    public void setSingleLine() {
        if(textView != null){
            textView.setSingleLine();
        }
    }

    public void setSingleLine(boolean singleLine) {
        if(textView != null){
            textView.setSingleLine(singleLine);
        }
    }

    public void setText(CharSequence sequence) {
        if(textView != null ) {
            textView.setText(sequence);
        }
    }

    public void setTextColor(int color) {
        if(textView != null){
            textView.setTextColor(color);
        }
    }

    public void setTextColor(ColorStateList colorStateList) {
        if(textView != null ){
            textView.setTextColor(colorStateList);
        }
    }

    public void setTextSize(float size) {
        if(textView != null) {
            textView.setTextSize(size);
        }
    }

    /**
     * This overload resizes both texts, unlike setTextSize(float), which resizes only the main
     * text.
     */
    public void setTextSize(int unit, float size) {
        if(textView != null ){
            textView.setTextSize(unit,size);
        }
        if(lastNumView != null ){
            lastNumView.setTextSize(unit,size);
        }
    }

}
