package com.qihoo.gamecenter.sdk.suspend.res;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.ImageView;

import com.qihoo.gamecenter.sdk.pay.res.PayResources;

/** Drawables of the floating menu and the personal centre by packed id. */
public class ResourceManager {
	private final PayResources res;

	private ResourceManager(Context context) {
		res = PayResources.getInstance(context);
	}

	public static ResourceManager getInstance(Context context) {
		return new ResourceManager(context);
	}

	public Drawable getDrawable(int id) {
		return res.getDrawable(id);
	}

	/** The image shows the pressed id while pressed, the other id while focused, else the normal one. */
	public void setStateDrawable(ImageView view, int normal, int pressed, int other) {
		StateListDrawable states = new StateListDrawable();
		states.addState(new int[] { android.R.attr.state_pressed }, res.getDrawable(pressed));
		states.addState(new int[] { android.R.attr.state_focused }, res.getDrawable(other));
		states.addState(new int[0], res.getDrawable(normal));
		view.setImageDrawable(states);
	}
}
