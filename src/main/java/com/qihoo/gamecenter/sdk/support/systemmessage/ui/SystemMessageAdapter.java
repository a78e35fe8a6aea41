/*
 * Backs a list of system messages with rows built in code, where one row at a time can be
 * expanded. Messages are appended through addMessages and stored untyped, then cast to
 * SystemMessage when used. The fields readIds and selectedId are shared between getView and the
 * row click handlers. getView works out each message's read state, writes it back into the
 * message, and expands only the row whose id equals selectedId, showing its summary and an
 * optional action button. A row tap toggles the selection, records first opens in readIds, and
 * calls notifyDataSetChanged so every visible row is bound again; the action button routes to the
 * listener's detail or share callback.
 */
package com.qihoo.gamecenter.sdk.support.systemmessage.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;
import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessage;
import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessageManager;
import com.qihoo.stat.QHStatDo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 系统消息列表适配器
 */
public class SystemMessageAdapter extends BaseAdapter {

    /**
     * Used to build rows, to query SystemMessageManager for read state, and as the context for
     * stat events.
     */
    private Context context;
    /**
     * Every element must be a SystemMessage, because getView, markUnreadAsRead and both click
     * handlers cast without checking.
     */
    private List messages = new ArrayList();
    /**
     * 保存已点开或已标记为已读的消息id
     */
    private HashSet readIds = new HashSet();

    /**
     * May be null; each call site checks it before use.
     */
    private OnMessageActionListener listener;
    /**
     * Id of the single expanded row, or null when none is expanded; getView compares it with
     * equals, and the row click handler toggles it.
     */
    private String selectedId;

    /**
     * onItemOpened fires only when a message that was not yet read is expanded; onShare and
     * onDetail fire from the action button.
     */
    public interface OnMessageActionListener {
        void onItemOpened(String id);

        void onShare(String shareId, String extra);

        void onDetail(String url);
    }

    /**
     * Caches child views so a recycled row skips repeated lookups.
     */
    private class ViewHolder {
        public TextView titleView;
        public TextView summaryView;
        public TextView timeView;
        public LinearLayout containerView;
        public TextView actionView;

        /**
         * These ids must match the ones createItemView assigns; otherwise findViewById returns
         * null and getView fails on the first setter.
         */
        public void bindViews(View view) {
            titleView = (TextView) view.findViewById(1000001);
            summaryView = (TextView) view.findViewById(1000002);
            timeView = (TextView) view.findViewById(1000003);
            containerView = (LinearLayout) view.findViewById(1000004);
            actionView = (TextView) view.findViewById(1000005);
        }
    }

    public SystemMessageAdapter(Context context, OnMessageActionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Does not notify the list and keeps readIds and selectedId, so ids from cleared messages
     * still count as read or selected if they are added again.
     */
    public void clearMessages() {
        messages.clear();
    }

    public void setSelectedId(String id) {
        selectedId = id;
        // A preselected message is counted as read, so tapping it later does not report it through
        // onItemOpened.
        readIds.add(selectedId);
    }

    public void addMessages(List list) {
        // No duplicate check and no notify; the caller must call notifyDataSetChanged.
        messages.addAll(list);
    }

    public String getSelectedId() {
        return selectedId;
    }

    /**
     * Only records ids in readIds and does not set message.read; getView applies the flag when it
     * binds each row after the notify below.
     */
    public void markUnreadAsRead() {
        for (Object mess : messages) {
            SystemMessage message = (SystemMessage) mess;
            if (!message.read) {
                readIds.add(message.id);
            }
        }
        notifyDataSetChanged();
    }

    public HashSet getReadIds() {
        // Returns the live set, so changes the caller makes affect the read state this adapter
        // shows.
        return readIds;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private View createItemView(Context context) {
        // Row layout: a vertical container holding a top line (title and time), the summary, the
        // action button and a 1px divider. Each view gets the id that ViewHolder.bindViews looks
        // up.
        LinearLayout container = new LinearLayout(context);
        AbsListView.LayoutParams itemParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
            AbsListView.LayoutParams.WRAP_CONTENT);
        container.setLayoutParams(itemParams);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setId(1000004);
        container.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        int px15 = DisplayUtils.dipToPx(context, 15);
        // Bottom padding is 0 because the divider's top margin closes the row.
        container.setPadding(px15, px15, px15, 0);

        LinearLayout topViewGroup = new LinearLayout(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
        int bottomMargin = DisplayUtils.dipToPx(context, 10.5f);
        lp.bottomMargin = bottomMargin;
        topViewGroup.setLayoutParams(lp);
        topViewGroup.setOrientation(LinearLayout.HORIZONTAL);

        TextView titleView = new TextView(context);
        titleView.setId(1000001);
        // Zero width with weight 1 gives the title whatever space the time view leaves, and the
        // end ellipsis keeps it on one line.
        lp = new LinearLayout.LayoutParams(DisplayUtils.dipToPx(context, 0), ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.weight = 1.0f;
        lp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        titleView.setLayoutParams(lp);
        titleView.setIncludeFontPadding(false);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, DisplayUtils.scaleTextSize(this.context, 16));
        titleView.setTextColor(0xFF333333);
        topViewGroup.addView(titleView);

        TextView timeView = new TextView(context);
        timeView.setId(1000003);
        lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        lp.rightMargin = DisplayUtils.dipToPx(context, 10);
        timeView.setLayoutParams(lp);
        timeView.setIncludeFontPadding(false);
        timeView.setSingleLine(true);
        timeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, DisplayUtils.scaleTextSize(this.context, 12));
        timeView.setTextColor(0xFFCCCCCC);
        topViewGroup.addView(timeView);

        container.addView(topViewGroup);

        lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView summaryView = new TextView(context);
        summaryView.setId(1000002);
        summaryView.setLayoutParams(lp);
        summaryView.setIncludeFontPadding(false);
        summaryView.setTextSize(TypedValue.COMPLEX_UNIT_SP, DisplayUtils.scaleTextSize(this.context, 14));
        summaryView.setTextColor(0xFFFF6C00);
        container.addView(summaryView);

        // action
        TextView actionView = new TextView(context);
        actionView.setId(1000005);
        // The three drawables are transparent except one, which is a translucent grey (alpha
        // 0x19), so only that state is visibly tinted.
        PayResources.getInstance(context).setStateBackground(actionView, new ColorDrawable(0),
            new ColorDrawable(0x19999999), new ColorDrawable(0));
        lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.RIGHT;
        lp.rightMargin = DisplayUtils.dipToPx(context, 14);
        actionView.setLayoutParams(lp);
        int padding = DisplayUtils.dipToPx(context, 10);
        int paddingV = DisplayUtils.dipToPx(context, 3);
        summaryView.setIncludeFontPadding(false);
        actionView.setPadding(padding, paddingV, padding, paddingV);

        actionView.setTextColor(0xFFFF6C00);
        actionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, DisplayUtils.scaleTextSize(context, 12));
        actionView.setText(Html.fromHtml(""));

        container.addView(actionView);

        // spliter
        ImageView spliterView = new ImageView(context);
        // The height is 1 raw pixel, not dp, so the divider stays one pixel thick at every screen
        // density.
        lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        int topMargin = DisplayUtils.dipToPx(context, 4.5f);
        lp.topMargin = topMargin;
        spliterView.setLayoutParams(lp);
        spliterView.setScaleType(ImageView.ScaleType.FIT_XY);
        spliterView.setImageDrawable(new ColorDrawable(0xFFE6E6E6));
        container.addView(spliterView);

        return container;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row reuses the holder stored in its tag; a new row is built once and tagged.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = createItemView(context);
            holder.bindViews(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Final so the click handlers created below can use it.
        final String id = ((SystemMessage) messages.get(position)).id;

        // readIds is checked first and the manager second, and the flag is only ever set to true
        // here, so once a message shows as read it stays read.
        if (readIds.contains(id)) {
            ((SystemMessage) messages.get(position)).read = true;
        } else if (SystemMessageManager.getInstance(context).isRead(id)) {
            ((SystemMessage) messages.get(position)).read = true;
        }

        final boolean read = ((SystemMessage) messages.get(position)).read;

        // Expanded style: an orange title and time, the visible summary, and the action button
        // when there is something to act on.
        if (id.equals(selectedId)) {
            holder.titleView.setTextColor(0xFFEA6400);
            holder.timeView.setTextColor(0xFFFF6C00);
            holder.summaryView.setVisibility(View.VISIBLE);
            // A detail url takes priority over a share id. The action click handler checks in the
            // same order, so the button always does what the shown state implies.
            if (!TextUtils.isEmpty(((SystemMessage) messages.get(position)).detailUrl)) {
                holder.actionView.setVisibility(View.VISIBLE);
                holder.actionView.setText(Html.fromHtml(""));
            } else if (!TextUtils.isEmpty(((SystemMessage) messages.get(position)).getExtra("share_id"))) {
                holder.actionView.setVisibility(View.VISIBLE);
                holder.actionView.setText(Html.fromHtml(""));
            } else {
                holder.actionView.setVisibility(View.GONE);
            }
            holder.summaryView.setText(((SystemMessage) messages.get(position)).summary);
            // Alpha 0x19 is 25 of 255, about 10% opacity, giving a faint orange tint.
            holder.containerView.setBackgroundColor(0x19FF6C00);
        } else {
            // Collapsed rows reset every style the expanded branch sets, because a recycled view
            // may have last shown the selected row.
            holder.timeView.setTextColor(0xFFCCCCCC);
            if (read) {
                holder.titleView.setTextColor(0xFF999999);
            } else {
                holder.titleView.setTextColor(0xFF333333);
            }
            holder.summaryView.setVisibility(View.GONE);
            holder.actionView.setVisibility(View.GONE);
            holder.containerView.setBackgroundColor(Color.TRANSPARENT);
        }
        holder.titleView.setText(((SystemMessage) messages.get(position)).title);
        holder.timeView.setText(((SystemMessage) messages.get(position)).time);

        // A new listener is attached on each bind; it reads the message at position when clicked,
        // not the one captured at bind time.
        holder.actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemMessage message = ((SystemMessage) messages.get(position));

                if (!TextUtils.isEmpty(message.detailUrl)) {
                    if (null != listener) {
                        listener.onDetail(message.detailUrl);
                    }
                    QHStatDo.event(context, "360sdk_system_message_detail_button_click", null);
                } else if (!TextUtils.isEmpty(message.getExtra("share_id"))) {
                    if (null != listener) {
                        String shareId = message.getExtra("share_id");
                        String extra = message.getExtra("slot");
                        listener.onShare(shareId, extra);
                    }
                    QHStatDo.event(context, "360sdk_system_message_share_button_click", null);
                }

            }
        });

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean opened = false;
                SystemMessage message = ((SystemMessage) messages.get(position));
                // Tapping the expanded row collapses it; tapping any other row moves the selection
                // to that row.
                if (!TextUtils.isEmpty(selectedId) && selectedId.equals(id)) {
                    selectedId = null;
                } else {
                    selectedId = id;
                    // opened is set only when neither readIds nor the message's own flag marks it
                    // read, so onItemOpened fires at most once per id.
                    if (!(readIds.contains(id) || message.read)) {
                        opened = true;
                        readIds.add(id);
                    }
                    if (!TextUtils.isEmpty(message.detailUrl)) {
                        QHStatDo.event(context, "360sdk_system_message_detail_button_show", null);
                    } else if (!TextUtils.isEmpty(message.getExtra("share_id"))) {
                        QHStatDo.event(context, "360sdk_system_message_share_button_show", null);
                    }
                }

                // The notify runs before the callback, so the previously expanded row collapses
                // and this one expands even if the listener changes the data.
                notifyDataSetChanged();

                if (opened && null != listener) {
                    listener.onItemOpened(id);
                }
            }
        });

        return convertView;
    }
}
