/*
 * A load-more control with a label and a spinner, showing one at a time depending on the loading
 * flag. Taps on the label go to the listener along with the label's tag, and are ignored while
 * loading. The owner switches states with showLoading and hideLoading.
 */
package com.qihoo.gamecenter.sdk.support.cservice;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;

/**
 * The list's header or footer: a "load more" link that turns into a spinner while loading.
 */
public class LoadButton extends LinearLayout {

    public interface OnBtnClickListener {
        void onClick(View v, String tag);
    }

    private final TextView label;
    private final CustProgressBar spinner;
    private boolean loading = false;
    private OnBtnClickListener listener;

    public LoadButton(Context context, boolean isHeader) {
        super(context);
        setGravity(Gravity.CENTER);
        setMinimumHeight(DisplayUtils.dipToPx(context, 36));
        spinner = new CustProgressBar(context, null);
        addView(spinner);
        label = new TextView(context);
        label.setText("加载更多");
        label.setTextColor(0xFF2B4F86);
        // This tag is what the listener receives as its second argument.
        label.setTag("load_btn_to_load");
        label.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignoring taps while loading keeps a second load from starting before the first
                // one ends.
                if (listener != null && !loading) {
                    listener.onClick(v, (String) v.getTag());
                }
            }
        });
        addView(label);
        // Starts idle, with the spinner hidden and the label shown.
        refreshState();
    }

    public void setOnBtnClickListener(OnBtnClickListener listener) {
        this.listener = listener;
    }

    /** True when it turned to loading, false when it was loading already. */
    public boolean showLoading() {
        if (loading) {
            // Returning false lets a caller skip starting a load when one is already running.
            return false;
        }
        loading = true;
        refreshState();
        return true;
    }

    public void hideLoading() {
        loading = false;
        refreshState();
    }

    public void refreshState() {
        // Shows the spinner and hides the label while loading, and the reverse otherwise.
        if (loading) {
            spinner.show();
            label.setVisibility(GONE);
        } else {
            spinner.hide();
            label.setVisibility(VISIBLE);
        }
    }
}
