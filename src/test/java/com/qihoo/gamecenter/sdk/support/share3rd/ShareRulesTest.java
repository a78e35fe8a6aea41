/*
 * Tests the share screen, opened through SdkDriver with function code 2069, plus
 * ShareSwitchFetcher and RequestWithLogin. share clears DispatcherPay's activity reference before
 * each open and marks the call as made inside the SDK. Each finished share appends one JSON string
 * to sdk.results, so result indexes follow the order of shares within a test. picture writes a
 * real PNG of the given size into the cache dir for the size check.
 */
package com.qihoo.gamecenter.sdk.support.share3rd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.login.plugin.util.PrefStore;
import com.qihoo.gamecenter.sdk.matrix.SdkDriver;
import com.qihoo.gamecenter.sdk.pay.DispatcherPay;
import com.qihoo.gamecenter.sdk.support.share3rd.sharing.RequestWithLogin;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The share screen's input checks, the share switches that the server signs, and re-login. */
@RunWith(RobolectricTestRunner.class)
public class ShareRulesTest {

    private SdkDriver sdk;

    @Before
    public void setUp() {
        sdk = new SdkDriver();
        // share repeats this clear before every open, so each share in a test begins from the same
        // state.
        DispatcherPay.clearActivityRef();
    }

    private ContainerActivity share(Intent extras) {
        DispatcherPay.clearActivityRef();
        return sdk.open(extras.putExtra("function_code", 2069).putExtra("is_in_sdk_call", true));
    }

    private static String picture(String name, int width, int height) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    @Test
    public void tooLongTitleOrDescriptionFails() throws Exception {
        // A 513-character title is rejected: the screen toasts, reports errno -1 as the first
        // result and finishes.
        char[] title = new char[513];
        java.util.Arrays.fill(title, 'a');
        ContainerActivity screen = share(new Intent().putExtra("share_title", new String(title)));
        SdkDriver.pump(300);
        assertTrue(ShadowToast.showedToast("分享title长度不合法"));
        assertEquals(-1, new JSONObject(sdk.results.get(0)).getInt("errno"));
        assertTrue(screen.isFinishing());

        // A 1025-character description fails the same way, and its errno lands as the second
        // result.
        char[] desc = new char[1025];
        java.util.Arrays.fill(desc, 'b');
        share(new Intent().putExtra("share_title", "ok").putExtra("share_desc", new String(desc)));
        SdkDriver.pump(300);
        assertTrue(ShadowToast.showedToast("分享desc长度不合法"));
        assertEquals(-1, new JSONObject(sdk.results.get(1)).getInt("errno"));
    }

    @Test
    public void badPicturesAreDroppedAndTheShareGoesOn() throws Exception {
        // Each bad picture is named by its toast but does not stop the share. The cases are an
        // unsupported extension, a missing file, and a 1281x720 PNG one pixel wider than the
        // 1280x720 limit the toast names.
        String[][] cases = {
                {"/sdcard/pic.bmp", "指定的分享图片文件名称不合法，仅支持jpg、png、gif格式"},
                {"/no/such/pic.png", "指定的分享图片文件不存在"},
                {picture("big.png", 1281, 720), "指定的分享图片尺寸不合法，不要超过1280x720"},
        };
        for (String[] c : cases) {
            ContainerActivity screen = share(new Intent().putExtra("share_title", "t").putExtra("share_desc", "d")
                    .putExtra("share_url", "http://service.m.game.example/bulletin.html").putExtra("share_pic", c[0]));
            SdkDriver.pump(100);
            assertTrue(ShadowToast.showedToast(c[1]));
            // Choosing the copy entry completes each share by clipboard, so the three cases give
            // three results.
            SdkDriver.find(screen.getWindow().getDecorView(), "复制").performClick();
            SdkDriver.pump(300);
        }
        assertEquals(3, sdk.results.size());
        // The last result is errno 0 by clipboard, and the clipboard holds title, description and
        // url joined by single spaces.
        JSONObject result = new JSONObject(sdk.results.get(2));
        assertEquals(0, result.getInt("errno"));
        assertEquals("clipboard", result.getString("share_way"));
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("t d http://service.m.game.example/bulletin.html",
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void switchesAndTipsComeFromTheSignedReply() {
        Context context = RuntimeEnvironment.getApplication();
        new ShareSwitchFetcher().fetchShareSwitch(context);
        // Polls until the fetched switches are stored in PrefStore, for up to 100 pumps of 50 ms.
        for (int i = 0; i < 100 && PrefStore.getString(context, "share_weixin_appid") == null; i++) {
            SdkDriver.pump(50);
        }
        // The tip text falls back to a default for a null slot and picks a slot-specific text for
        // slot 7.
        assertEquals("wx_stand_in_app", ShareSwitchFetcher.getWeixinAppId(context));
        assertEquals("share_tip_default", ShareSwitchFetcher.getShareTipText(context, null));
        assertEquals("share_tip_bulletin", ShareSwitchFetcher.getShareTipText(context, "7"));
        assertTrue(ShareSwitchFetcher.isSmsEnabled(context));
    }

    @Test
    public void loginErrorIsRetriedOnlyAfterARelogin() {
        final List<String> bodies = new ArrayList<String>();
        // The provider counts its calls; a single recorded call shows the 4001 reply was not
        // requested again.
        RequestWithLogin.RequestProvider provider = new RequestWithLogin.RequestProvider() {
            @Override
            public String getBody() {
                bodies.add("call");
                return "{\"errno\":4001}";
            }
        };
        // No login cookies: the re-login fails and the first reply stands.
        assertEquals("{\"errno\":4001}", RequestWithLogin.requestWithLogin(RuntimeEnvironment.getApplication(), provider));
        assertEquals(1, bodies.size());
    }
}
