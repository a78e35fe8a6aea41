package com.qihoo.gamecenter.sdk.pay.res;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageView;

import com.qihoo.gamecenter.sdk.common.res.ResourceLoader;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's drawables by packed id (0x4000xxxx images, 0xC000xxxx stretchable backgrounds).
 * The resource pack is not part of the project: each id is a placeholder image in the assets,
 * "drawable/<id as 8 hex digits>.png" (ResourceLoader).
 */
public final class PayResources {

	private static PayResources instance;

	private final Context context;
	private final Map<Integer, Bitmap> bitmaps = new HashMap<Integer, Bitmap>();

	private PayResources(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized PayResources getInstance(Context context) {
		if (instance == null) {
			instance = new PayResources(context);
		}
		return instance;
	}

	/** The drawable of the id; null for 0 or an id without a picture. */
	public Drawable getDrawable(int id) {
		if (id == 0) {
			return null;
		}
		Bitmap bmp;
		synchronized (bitmaps) {
			bmp = bitmaps.get(id);
			if (bmp == null) {
				byte[] data = ResourceLoader.readBytes(context, "", id);
				bmp = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
				if (bmp == null) {
					return null;
				}
				bitmaps.put(id, bmp);
			}
		}
		return new BitmapDrawable(context.getResources(), bmp);
	}

	/**
	 * A drawable that shows the pressed id while pressed, checked, selected or focused, the
	 * disabled id while disabled, and the normal id otherwise. A state id of 0 is left out.
	 */
	public Drawable getStateDrawable(int normal, int pressed, int disabled) {
		return getStateDrawable(getDrawable(normal), getDrawable(pressed), getDrawable(disabled));
	}

	private static Drawable getStateDrawable(Drawable normal, Drawable pressed, Drawable disabled) {
		StateListDrawable states = new StateListDrawable();
		if (pressed != null) {
			states.addState(new int[] { android.R.attr.state_pressed }, pressed);
			states.addState(new int[] { android.R.attr.state_checked }, pressed);
			states.addState(new int[] { android.R.attr.state_selected }, pressed);
			states.addState(new int[] { android.R.attr.state_focused }, pressed);
		}
		if (disabled != null) {
			states.addState(new int[] { -android.R.attr.state_enabled }, disabled);
		}
		if (normal != null) {
			states.addState(new int[0], normal);
		}
		return states;
	}

	/**
	 * Sets the view's background: the id alone, or with state ids (pressed, then disabled) a
	 * state list as getStateDrawable builds.
	 */
	@SuppressWarnings("deprecation")
	public void applyDrawable(View view, int id, int... stateIds) {
		if (view == null) {
			return;
		}
		if (stateIds == null || stateIds.length == 0) {
			view.setBackgroundDrawable(getDrawable(id));
		} else {
			view.setBackgroundDrawable(getStateDrawable(id, stateIds[0], stateIds.length > 1 ? stateIds[1] : 0));
		}
	}

	/** Sets the picture of the image view. */
	public void setImage(ImageView view, int id) {
		view.setImageDrawable(getDrawable(id));
	}

	/** Sets a state list of the given drawables (normal, pressed, disabled) as background. */
	@SuppressWarnings("deprecation")
	public void setStateBackground(View view, Drawable normal, Drawable pressed, Drawable disabled) {
		view.setBackgroundDrawable(getStateDrawable(normal, pressed, disabled));
	}

	public void setStateDrawables(View view, Drawable normal, Drawable pressed, Drawable disabled) {
		setStateBackground(view, normal, pressed, disabled);
	}
}
