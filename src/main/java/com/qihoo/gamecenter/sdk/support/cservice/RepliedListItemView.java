/*
 * Builds the row's two text views once in the constructor, and bind restyles them for each post,
 * so one view can be rebound to posts from either side.
 */
package com.qihoo.gamecenter.sdk.support.cservice;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;

/**
 * One post of a conversation: its time over its text; the service's replies on the left, the
 * user's posts on the right.
 */
public class RepliedListItemView extends LinearLayout {

    private final TextView timeView;
    private final TextView contentView;

    public RepliedListItemView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // The padding is given in dp and converted to pixels; the content gets half of it above
        // and below, so 10 dp gives 5 dp vertically.
        int pad = DisplayUtils.dipToPx(context, 10);
        setPadding(pad, 0, pad, 0);
        timeView = new TextView(context);
        timeView.setTextColor(0xFF999999);
        addView(timeView);
        contentView = new TextView(context);
        contentView.setTextColor(0xFF333333);
        contentView.setPadding(pad, pad / 2, pad, pad / 2);
        addView(contentView);
    }

    public RepliedListItemView bind(ServiceItem item) {
        // Only type 1 counts as a service reply; any other value, including the default 0, is
        // styled as the user's post.
        boolean reply = item.type == 1;
        setGravity(reply ? Gravity.LEFT : Gravity.RIGHT);
        timeView.setText(item.time);
        contentView.setText(item.content);
        contentView.setBackgroundColor(reply ? 0xFFE6E6E6 : 0xFF9FB7D9);
        contentView.setTextColor(reply ? 0xFF333333 : Color.BLACK);
        // Returns itself so that binding can be chained with the call that made or reused the
        // view.
        return this;
    }
}
