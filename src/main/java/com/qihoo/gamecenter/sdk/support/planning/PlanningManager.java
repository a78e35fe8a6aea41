/*
 * Decides whether a server payload calls for an activity popup and builds it. getInstance keeps
 * one manager per application context, and that manager's preferences file holds the current day
 * number and how many times the popup has been shown that day. show checks and advances this
 * counter before it builds a PayDialog2 with the title and description. When a link is present,
 * the dialog also gets a button that closes it and hands the link to the SDK's web window.
 */
package com.qihoo.gamecenter.sdk.support.planning;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.login.plugin.util.NetworkChecker;
import com.qihoo.gamecenter.sdk.protocols.ProtocolConfigs;
import com.qihoo.gamecenter.sdk.support.component.PayDialog2;

import org.json.JSONObject;

/**
 * Shows a platform activity ("hd") over the game: {"data":{"has_hd":true,"hd":{"title",
 * "description","direct_url","display_perday"}}}, at most display_perday times a day. Its button
 * opens direct_url in the SDK's web window (function code 2073).
 */
public class PlanningManager {

    private static PlanningManager instance;
    private final Context context;
    private final SharedPreferences prefs;

    private PlanningManager(Context context) {
        this.context = context.getApplicationContext();
        prefs = this.context.getSharedPreferences("support_planning", Context.MODE_PRIVATE);
    }

    public static synchronized PlanningManager getInstance(Context context) {
        // The instance is rebuilt when the context belongs to a different application context, so
        // the stored counters follow the one in use.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new PlanningManager(context);
        }
        return instance;
    }

    public void show(final Activity activity, JSONObject payload) {
        JSONObject data = payload.optJSONObject("data");
        if (activity == null || data == null || !data.optBoolean("has_hd")) {
            return;
        }
        JSONObject hd = data.optJSONObject("hd");
        // Whole days since the epoch in UTC. For example, 1,000,000,000,000 ms / 86,400,000 gives
        // day 11574, so the count restarts at UTC midnight, not at local midnight.
        long day = System.currentTimeMillis() / (24 * 3600 * 1000L);
        // A stored day that differs from today means the count belongs to an earlier day, so
        // counting starts again from 0.
        int shown = prefs.getLong("hd_day", -1) == day ? prefs.getInt("hd_shown", 0) : 0;
        // A missing display_perday allows one showing. A value of 0 or below never shows the
        // popup. With a limit of 2 and shown at 2, the method returns here.
        if (hd == null || shown >= hd.optInt("display_perday", 1)) {
            return;
        }
        // The count is saved before the dialog is built, so a showing counts even if the dialog
        // never appears.
        prefs.edit().putLong("hd_day", day).putInt("hd_shown", shown + 1).apply();

        final PayDialog2 dialog = new PayDialog2(activity);
        dialog.initialize(0);
        dialog.showTitle(hd.optString("title"), true);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        TextView description = new TextView(activity);
        description.setText(hd.optString("description"));
        description.setTextColor(0xFF333333);
        content.addView(description);
        final String url = hd.optString("direct_url");
        // Without a link the dialog has only the description, with no button.
        if (!TextUtils.isEmpty(url)) {
            Button open = new Button(activity);
            open.setText("查看详情");
            open.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent();
                    intent.putExtra("function_code", ProtocolConfigs.FUNC_CODE_BULLETIN_DETAIL);
                    intent.putExtra("url", url);
                    intent.putExtra("is_in_sdk_call", true);
                    NetworkChecker.startSdkActivity(activity, intent, null);
                }
            });
            content.addView(open);
        }
        dialog.setContentView(content);
        dialog.show();
    }
}
