package com.qihoo.gamecenter.sdk.login.plugin.theme;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.qihoo.gamecenter.sdk.pay.res.PayResources;

/** The login plugin's drawables by packed id, from the SDK's one drawable store (PayResources). */
public final class ThemeManager {

	private final PayResources resources;

	private ThemeManager(Context context) {
		resources = PayResources.getInstance(context);
	}

	public static ThemeManager getInstance(Context context) {
		return new ThemeManager(context);
	}

	/** One id: an image view's picture or a view's background; more: normal and state ids. */
	public void applyTheme(View view, int... ids) {
		if (ids.length == 1 && view instanceof ImageView) {
			resources.setImage((ImageView) view, ids[0]);
		} else if (ids.length > 0) {
			int[] states = new int[ids.length - 1];
			System.arraycopy(ids, 1, states, 0, states.length);
			resources.applyDrawable(view, ids[0], states);
		}
	}

	public Drawable getDrawable(int id) {
		return resources.getDrawable(id);
	}
}
