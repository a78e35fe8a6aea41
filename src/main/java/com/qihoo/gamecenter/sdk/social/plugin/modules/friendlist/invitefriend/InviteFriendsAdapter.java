/*
 * Adds a loading mode to the inherited invite-friend adapter. While the flag from setLoading is
 * true, the list has exactly one row, which is always the state view built in the constructor,
 * with a null item and the position as id. Otherwise every call goes to the parent adapter.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.invitefriend;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

public class InviteFriendsAdapter extends InviteFriendAdapter {
    private boolean loading = false;
    private InviteRcmdFriendsDataLoadingStateView loadingView = null;

    public InviteFriendsAdapter(Activity activity, ListView list, int itemType, boolean indexable) {
        super(activity, list, itemType, indexable);
        loadingView = new InviteRcmdFriendsDataLoadingStateView(activity);
    }

    /**
     * Changing the flag does not refresh the list, so the owner has to notify the list itself
     * after calling this.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    @Override
    public int getCount() {
        return loading ? 1 : super.getCount();
    }

    @Override
    public Object getItem(int position) {
        return loading ? null : super.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return loading ? position : super.getItemId(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return loading ? loadingView : super.getView(position, convertView, parent);
    }

    public boolean isLoading() {
        return loading;
    }

    public InviteRcmdFriendsDataLoadingStateView getStateView() {
        return loadingView;
    }
}
