package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.ActivityLauncher;

/**
 * Function code 2072: the start-up bulletin that CompetitionBulletinInitializer launches. It is
 * shown in the bulletin window with the close button pictures the initializer downloaded.
 */
public class BulletinListView implements ActivityLauncher.OutSdkTask {

    @Override
    public void run(ActivityHost host, Intent intent) {
        CompetitionBulletinInitializer bulletin = CompetitionBulletinInitializer.getInstance();
        intent.putExtra("cls_normal", bulletin.getButtonPic());
        intent.putExtra("cls_press", bulletin.getButtonPressedPic());
        new BulletinDetailLayer().run(host, intent);
    }
}
