/*
 * Builds the settings page address from the app key that DisplayUtils reads through the host. It
 * asks for the bottom bar to be hidden and hands the same intent to BulletinDetailLayer to show.
 */
package com.qihoo.gamecenter.sdk.support.ui;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.ActivityLauncher;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.BulletinDetailLayer;

/**
 * Function code 2059: the platform's settings page in the SDK's web window.
 */
public class SettingsView implements ActivityLauncher.OutSdkTask {

    @Override
    public void run(ActivityHost host, Intent intent) {
        // The host must also be a Context, or the cast throws before the page opens.
        intent.putExtra("url", "http://service.m.game.example/settings.html?gkey=" + DisplayUtils.getAppKey((Context) host));
        intent.putExtra("hide_bottom_bar", true);
        new BulletinDetailLayer().run(host, intent);
    }
}
