/*
 * Wraps the SDK's PayResources loader so the social screens can set images, compound drawables and
 * state backgrounds by packed drawable id. getInstance builds a new helper on every call, each
 * bound to the PayResources instance for that context.
 */
package com.qihoo.gamecenter.sdk.social.plugin.resource;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.pay.res.PayResources;

/** Drawables of the social screens by packed id, read through the SDK's resource loader. */
public class PluginHelper {
	private final PayResources res;

	private PluginHelper(Context context) {
		res = PayResources.getInstance(context);
	}

	public static PluginHelper getInstance(Context context) {
		return new PluginHelper(context);
	}

	public Drawable getDrawable(int id) {
		return res.getDrawable(id);
	}

	public void setImage(ImageView view, int id) {
		view.setImageDrawable(res.getDrawable(id));
	}

	public void setButtonBackground(View view, int normal, int pressed, int disabled) {
		res.applyDrawable(view, normal, pressed, disabled);
	}

	public void setBackgroundSelector(View view, int normal, int pressed, int other) {
		// A 0 for the third state picks the two-state form of applyDrawable, which builds a
		// selector from only the normal and pressed pictures. Any other value is passed as the
		// third picture.
		if (other == 0) {
			res.applyDrawable(view, normal, pressed);
		} else {
			res.applyDrawable(view, normal, pressed, other);
		}
	}

	/** A 0 id leaves that side empty. */
	public void setCompoundDrawables(TextView view, int left, int top, int right, int bottom) {
		view.setCompoundDrawablesWithIntrinsicBounds(get(left), get(top), get(right), get(bottom));
	}

	private Drawable get(int id) {
		// Maps 0 to null so setCompoundDrawables leaves that side empty instead of asking the
		// loader for id 0.
		return id == 0 ? null : res.getDrawable(id);
	}
}
