/*
 * Offers a button that requests READ_CONTACTS from the hosting Activity and reports through
 * Callback once the permission is held. The answer comes from a system dialog, so the view checks
 * again whenever its window regains focus, but only after it has asked.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.invitefriend;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.social.plugin.util.ContactsAuthManager;

/**
 * Shown instead of the contacts list while the app may not read the contacts. Its button asks
 * for the permission; once it is held (seen when the window gets the focus back), the callback runs.
 */
public class InviteFriendContactsAuthView extends LinearLayout {

	public interface Callback {
		void onAuthorized();
	}

	private Callback callback;
	/**
	 * True only between sending a request and seeing it granted, so focus changes that follow no
	 * request never fire the callback.
	 */
	private boolean asked;

	public InviteFriendContactsAuthView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		setPadding(40, 120, 40, 40);
		TextView text = new TextView(context);
		text.setText("允许读取通讯录后，可以邀请通讯录中的好友一起玩");
		text.setTextColor(0xFF666666);
		addView(text);
		Button button = new Button(context);
		button.setText("允许读取通讯录");
		button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// When the permission is already held, the callback runs at once without asking.
				if (ContactsAuthManager.getInstance().hasPermission(getContext())) {
					authorized();
				} else if (getContext() instanceof Activity) {
					asked = true;
					((Activity) getContext()).requestPermissions(new String[] { Manifest.permission.READ_CONTACTS }, 0);
				}
			}
		});
		addView(button);
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		if (hasWindowFocus && asked && ContactsAuthManager.getInstance().hasPermission(getContext())) {
			authorized();
		}
	}

	private void authorized() {
		// Clearing asked makes the callback run once per granted request.
		asked = false;
		if (callback != null) {
			callback.onAuthorized();
		}
	}
}
