package com.qihoo.gamecenter.sdk.support.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.qihoo.gamecenter.sdk.support.competitionbulletin.CompetitionBulletinInitializer;
import com.qihoo.gamecenter.sdk.support.share3rd.ShareSwitchFetcher;
import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessageManager;

/**
 * Start of the support module (Matrix.init): fetches the share switches, checks for new system
 * messages, and hands each finished login (broadcast action_login_finish) to the start-up
 * bulletin.
 */
public class SupportInitializer {

    private static Context registeredOn;

    public static void init(Context context) {
        new ShareSwitchFetcher().fetchShareSwitch(context);
        SystemMessageManager.getInstance(context).checkNewMessages();
        if (registeredOn != context.getApplicationContext()) {
            registeredOn = context.getApplicationContext();
            BroadcastReceiver loginReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context ctx, Intent intent) {
                    CompetitionBulletinInitializer.getInstance().afterLogin(true);
                }
            };
            registeredOn.registerReceiver(loginReceiver, new IntentFilter("action_login_finish"), Context.RECEIVER_NOT_EXPORTED);
        }
    }
}
