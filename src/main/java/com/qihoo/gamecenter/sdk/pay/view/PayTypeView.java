/*
 * Lays out one button per pay type, marks the selected index, and tells the callback when the user
 * picks one. The screen_orientation extra sets the orientation once: true or absent gives
 * vertical, false gives horizontal, and the orientation also decides how items are sized. Each
 * click rebuilds all buttons so the mark moves.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.qihoo.gamecenter.sdk.pay.PayParams;
import com.qihoo.gamecenter.sdk.pay.callback.PayTypeChangeCallback;

import java.util.ArrayList;
import java.util.List;

/** The list of pay types; the chosen one is marked and reported to the callback. */
public class PayTypeView extends LinearLayout {

    private final List<PayParams> types = new ArrayList<PayParams>();
    private PayTypeChangeCallback callback;
    private int selected;

    public PayTypeView(Intent intent, Activity activity) {
        super(activity);
        setOrientation(intent.getBooleanExtra("screen_orientation", true) ? VERTICAL : HORIZONTAL);
    }

    public void setPayTypes(List<PayParams> list) {
        types.clear();
        types.addAll(list);
        // Resetting to 0 keeps a shorter new list from leaving selected out of range. An empty
        // list simply shows no buttons.
        selected = 0;
        refreshLayout();
    }

    public void setPayTypeItemChangesCallBack(PayTypeChangeCallback callback) {
        this.callback = callback;
    }

    public void refreshLayout() {
        removeAllViews();
        for (int i = 0; i < types.size(); i++) {
            // Copying i to a final local gives each click listener its own fixed index.
            final int index = i;
            Button item = new Button(getContext());
            item.setText(types.get(i).getPayType());
            item.setSelected(i == selected);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The buttons are rebuilt before the callback runs, so the mark has already
                    // moved by then. Clicking the already selected item still calls the callback
                    // again.
                    selected = index;
                    refreshLayout();
                    if (callback != null) {
                        callback.onItemChanged(types.get(index));
                    }
                }
            });
            item.setTextSize(12);
            // In a horizontal row, width 0 with weight 1 splits the space equally among items. In
            // a vertical column, each button spans the full width.
            addView(item, getOrientation() == HORIZONTAL ? new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1)
                    : new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    /** The list as the header of the pay area (portrait). */
    public View getHeaderView() {
        return this;
    }
}
