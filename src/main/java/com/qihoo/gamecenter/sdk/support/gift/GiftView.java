package com.qihoo.gamecenter.sdk.support.gift;

import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.ActivityLauncher;
import com.qihoo.gamecenter.sdk.support.goldstore.exchangelog.ExchangeLogLayer;

/**
 * Function code 2074: the user's gifts, the gold store's list of the gifts the user holds.
 */
public class GiftView implements ActivityLauncher.OutSdkTask {

    @Override
    public void run(ActivityHost host, Intent intent) {
        new ExchangeLogLayer().run(host, intent);
    }
}
