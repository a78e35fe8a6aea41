/*
 * Exercises the competition bulletin from SDK start-up. Each new SdkDriver starts the SDK, and
 * CompetitionBulletinInitializer fetches the bulletin and its pictures. After a timed wait, the
 * game activity may start the bulletin screen with function code 2072. The show count and its day
 * start are read through PrefsHelper, and survive new SdkDriver instances, so the test can rewind
 * the start time. Other tests feed the private reply handler by reflection, call the detail
 * screen's WebViewClient directly, check the url-less refusal, and request one picture twice
 * through ImageDownloadHelper.
 */
package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.account.AccountState;
import com.qihoo.gamecenter.sdk.login.plugin.utils.PrefsHelper;
import com.qihoo.gamecenter.sdk.matrix.SdkDriver;
import com.qihoo.gamecenter.sdk.pay.DispatcherPay;
import com.qihoo.gamecenter.sdk.support.utils.ImageDownloadHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start-up bulletin's show count (showtimes a day), a normal one's texts, its picture
 * downloads, and the detail screen's url check and links.
 */
@RunWith(RobolectricTestRunner.class)
public class BulletinRulesTest {

    /** Runs the looper until the bulletin's reply and pictures are in (a shown one's, within 8 s). */
    private static void awaitPictures() {
        // The loop pumps at most 160 rounds of 50 ms and ends once the pressed-button picture is
        // set. The extra 500 ms runs in every case, including when no picture arrives.
        for (int i = 0; i < 160 && CompetitionBulletinInitializer.getInstance().getButtonPressedPic() == null; i++) {
            SdkDriver.pump(50);
        }
        SdkDriver.pump(500);
    }

    /** Starts the SDK as a game does; the bulletin that it then opens, or null. */
    private static Intent startUp() {
        // Building the driver is what starts the SDK and its bulletin fetch.
        SdkDriver sdk = new SdkDriver();
        // the bulletin's reply and pictures, then the wait for the game's login call
        awaitPictures();
        // Idling 11 s of looper time passes the wait without a real delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        // This drains every intent the game started and returns the first with code 2072, skipping
        // others; if there is none, the bulletin was not shown.
        for (Intent started; (started = shadowOf(sdk.game).getNextStartedActivity()) != null;) {
            if (started.getIntExtra("function_code", 0) == 2072) {
                return started;
            }
        }
        return null;
    }

    @Test
    public void showsAtMostShowtimesInADay() {
        // the stand-in server's bulletin: showtimes 3
        for (int i = 1; i <= 3; i++) {
            // Every startUp builds a new SdkDriver, so the count carries over SDK restarts through
            // the stored prefs.
            Intent bulletin = startUp();
            assertNotNull("showing " + i, bulletin);
            assertEquals(2072, bulletin.getIntExtra("function_code", 0));
            assertTrue(bulletin.getStringExtra("frame_pic").endsWith(".png"));
        }
        // A fourth start on the same day finds 3 shows already made and starts nothing.
        assertNull(startUp());

        // a day later the count starts again
        Context app = RuntimeEnvironment.getApplication();
        // Moving the count's start 25 hours back makes a day pass. The next show then sets the
        // count to 1 instead of 4.
        PrefsHelper.putLong(app, "competition_bulletin_begin_count_ts", System.currentTimeMillis() - 25 * 3600 * 1000L);
        Intent again = startUp();
        assertNotNull(again);
        assertEquals(1, PrefsHelper.getInt(app, "competition_bulletin_show_times", 0));

        DispatcherPay.clearActivityRef();
        // The started intent is opened as a screen to check its url extra and that cls_normal is
        // present.
        ContainerActivity screen = SdkDriver.start(again);
        assertEquals("http://service.m.game.example/bulletin.html", screen.getIntent().getStringExtra("url"));
        assertNotNull(screen.getIntent().getStringExtra("cls_normal"));
    }

    @Test
    public void aLoginCallHoldsTheBulletinUntilTheLoginFinishes() {
        SdkDriver sdk = new SdkDriver();
        // With the login marked as called, the start-up wait holds the bulletin, and nothing is
        // started even after 11 s.
        AccountState.setLoginCalled(true);
        awaitPictures();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertNull(shadowOf(sdk.game).getNextStartedActivity());

        // The login-finish broadcast, limited to the game's package, releases the held bulletin
        // within 200 ms of looper time.
        sdk.game.sendBroadcast(new Intent("action_login_finish").setPackage(sdk.game.getPackageName()));
        SdkDriver.pump(200);
        Intent bulletin = shadowOf(sdk.game).getNextStartedActivity();
        assertNotNull(bulletin);
        assertEquals(2072, bulletin.getIntExtra("function_code", 0));
    }

    @Test
    public void aNormalBulletinWithoutItsTextsIsNotShownAfterTheLogin() throws Exception {
        new SdkDriver();
        // onBulletinInfoFetched is private, so reflection reaches it to feed a hand-written reply.
        Method fetched = CompetitionBulletinInitializer.class.getDeclaredMethod("onBulletinInfoFetched", JSONObject.class);
        fetched.setAccessible(true);
        // the platform's reply (the stand-in serves a match bulletin): a normal one, shown after a login
        fetched.invoke(CompetitionBulletinInitializer.getInstance(), new JSONObject(
                "{\"errno\":0,\"data\":{\"activity\":{\"type\":\"normal\",\"showtimes\":1,\"title\":\"\",\"description\":\"\"}}}"));
        // afterLogin(true) is where a normal bulletin would show as a dialog; an empty title and
        // description must keep any dialog from appearing.
        CompetitionBulletinInitializer.getInstance().afterLogin(true);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aLinkToAnOutsideSiteLeavesTheBridgedViewForTheBrowser() {
        SdkDriver sdk = new SdkDriver();
        DispatcherPay.clearActivityRef();
        ContainerActivity screen = sdk.open(new Intent().putExtra("function_code", 2073).putExtra("is_in_sdk_call", true)
                .putExtra("url", "http://service.m.game.example/bulletin.html"));
        WebView page = SdkDriver.find(screen.getWindow().getDecorView(), BulletinWebView.class);
        String outside = "http://www.outside.test/page.html";
        // installBrowser gives the outside url an activity to resolve to, so the hand-off can
        // start.
        SdkDriver.installBrowser(screen, outside);

        // An outside host must start an activity with the url and must not load it in the page; a
        // page on the bulletin's own host loads in place.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, outside);
        assertEquals(Uri.parse(outside), shadowOf(screen).getNextStartedActivity().getData());
        assertNotEquals(outside, shadowOf(page).getLastLoadedUrl());
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://service.m.game.example/help.html");
        assertEquals("http://service.m.game.example/help.html", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void aPictureFirstAskedForWithoutACallbackStillReachesTheNextAsker() {
        // The nanoTime suffix makes the url new on each run, so no file cached earlier can answer
        // it.
        String url = "http://img.example/bulletin/button.png?n=" + System.nanoTime();
        List<String> paths = new ArrayList<String>();
        // The first request passes no callback and gets 1 s to finish. The second request, for the
        // same url, must still be called back exactly once, with the path of a non-empty file.
        ImageDownloadHelper.downloadImage(RuntimeEnvironment.getApplication(), false, url, null);
        SdkDriver.pump(1000);
        ImageDownloadHelper.downloadImage(RuntimeEnvironment.getApplication(), false, url, jo -> paths.add(ImageDownloadHelper.getDownloadImagePath(jo)));
        SdkDriver.pump(1000);
        assertEquals(1, paths.size());
        assertTrue(new File(paths.get(0)).length() > 0);
    }

    @Test
    public void detailWithoutUrlIsRefused() {
        SdkDriver sdk = new SdkDriver();
        DispatcherPay.clearActivityRef();
        ContainerActivity screen = sdk.open(new Intent().putExtra("function_code", 2073).putExtra("is_in_sdk_call", true));
        // With no url extra, the detail screen shows the parameter-error toast and finishes at
        // once.
        assertEquals("参数错误，得到的url为空", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }
}
