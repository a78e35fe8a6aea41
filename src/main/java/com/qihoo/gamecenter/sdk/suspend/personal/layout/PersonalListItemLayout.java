/*
 * A horizontal row built in code, with each child tagged by a ViewIds id so an adapter can find
 * and fill it. It holds a square icon, a title-over-description column that takes the remaining
 * width, a small square tag and a button.
 */
package com.qihoo.gamecenter.sdk.suspend.personal.layout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.suspend.res.ViewIds;

/** A welfare row: icon, title over description, the "not installed" tag and the action button. */
public class PersonalListItemLayout extends LinearLayout {

	public PersonalListItemLayout(Context context) {
		super(context);
		// Eight dp of padding on every side, converted to pixels for the screen density.
		int pad = DisplayUtils.dipToPx(context, 8);
		setPadding(pad, pad, pad, pad);
		setGravity(Gravity.CENTER_VERTICAL);
		ImageView icon = new ImageView(context);
		icon.setId(ViewIds.ITEM_ICON);
		// FIT_XY stretches any image to fill the 44 dp square, whatever its aspect ratio.
		icon.setScaleType(ImageView.ScaleType.FIT_XY);
		int size = DisplayUtils.dipToPx(context, 44);
		addView(icon, new LayoutParams(size, size));
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(VERTICAL);
		texts.setPadding(pad, 0, pad, 0);
		TextView title = new TextView(context);
		title.setId(ViewIds.ITEM_TITLE);
		title.setTextColor(Color.WHITE);
		texts.addView(title);
		TextView desc = new TextView(context);
		desc.setId(ViewIds.ITEM_DESC);
		desc.setTextColor(0xFFDDDDDD);
		texts.addView(desc);
		// Width 0 with weight 1 gives the text column all the width left after the icon, tag and
		// button, so long text cannot push the button off the row.
		addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		ImageView tag = new ImageView(context);
		tag.setId(ViewIds.ITEM_TAG);
		// The tag is a plain ColorDrawable filling its 10 dp square.
		tag.setImageDrawable(new ColorDrawable(0xFFFF7E00));
		int tagSize = DisplayUtils.dipToPx(context, 10);
		addView(tag, new LayoutParams(tagSize, tagSize));
		Button button = new Button(context);
		button.setId(ViewIds.ITEM_BUTTON);
		button.setText("领取");
		addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}
}
