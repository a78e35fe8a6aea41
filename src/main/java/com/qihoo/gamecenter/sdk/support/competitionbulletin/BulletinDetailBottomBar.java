/*
 * The bottom bar of the bulletin window. It holds one share button that shares the page address
 * from the intent, along with the app's plain name and share text. The intent is kept and read
 * only when the button is tapped.
 */
package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.support.share3rd.ShareUtils;
import com.qihoo.gamecenter.sdk.support.utils.ActivityUtils;

/**
 * The bulletin window's bottom bar (shown unless hide_bottom_bar): shares the bulletin's page.
 */
public class BulletinDetailBottomBar extends LinearLayout {

    public BulletinDetailBottomBar(final Context context, Intent intent) {
        super(context);
        // When no intent is passed in, the context must be an Activity, and its launching intent
        // is used; any other context type fails the cast.
        final Intent source = intent != null ? intent : ((Activity) context).getIntent();
        setGravity(Gravity.CENTER);
        // Dark gray at alpha 0xCC (204 of 255, about 80% opaque), so the content behind the bar
        // shows through faintly.
        setBackgroundColor(Color.argb(0xCC, 0x28, 0x28, 0x28));
        int pad = DisplayUtils.dipToPx(context, 6);
        setPadding(pad, pad, pad, pad);
        Button share = new Button(context);
        share.setText("分享");
        share.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The url extra is read at tap time, not at construction; the remaining five share
                // arguments are passed as null.
                ActivityUtils.share(context, source.getStringExtra("url"), ShareUtils.getPlainAppName(context),
                        ShareUtils.getShareText(context), null, null, null, null, null);
            }
        });
        addView(share);
    }

    public void destroy() {
        // Drops the share button, whose listener holds the context and the intent.
        removeAllViews();
    }
}
