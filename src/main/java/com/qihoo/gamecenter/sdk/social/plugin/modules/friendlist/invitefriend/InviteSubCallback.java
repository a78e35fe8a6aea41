/*
 * Callback from the invite sub views to their host screen for progress, message and count updates.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.invitefriend;

public interface InviteSubCallback {
    void updateInviteCount(int currentTotal, int limit);

    void showLoading(String tips);

    void hideLoading();

    void showEmptyMessage(String msg);
}
