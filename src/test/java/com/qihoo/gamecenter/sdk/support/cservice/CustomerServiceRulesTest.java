/*
 * Tests customer service opened with function code 2049 through SdkDriver. setUp clears the stored
 * login and the active network, so by default the SDK shows its own question and conversation
 * screens; one test sets a Wi-Fi network to get the web page. Helpers type and send a question and
 * find the first shown view of a type. Tests then check toasts, shown texts and list counts, after
 * posting extra replies straight to the feedback service through HttpClient.
 * LoadingDialog.INSTANCE is one shared object, checked across two activities.
 */
package com.qihoo.gamecenter.sdk.support.cservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.login.plugin.http.HttpClient;
import com.qihoo.gamecenter.sdk.login.plugin.util.AccessTokenStore;
import com.qihoo.gamecenter.sdk.matrix.SdkDriver;
import com.qihoo.gamecenter.sdk.pay.DispatcherPay;
import com.qihoo.gamecenter.sdk.support.component.LoadingDialog;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Customer service: with a network its web page, over https; else its own screens (the stand-in
 * server is still reached over loopback): a question needs a login, a conversation loads page by
 * page, and the loading dialog is built on the screen that shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerServiceRulesTest {

    private SdkDriver sdk;
    /**
     * This root is set by ask and read by the conversation test for its later lookups.
     */
    private View root;

    @Before
    public void setUp() {
        sdk = new SdkDriver();
        DispatcherPay.clearActivityRef();
        // Any token from an earlier test is cleared, so a test is logged out unless it calls
        // setLogin.
        AccessTokenStore.clear();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, 2049 opens the SDK's own screens instead of the web page.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    private void ask(String question) {
        // custom_service_default_tab 1 selects the question tab. The 1.5 s pump covers the server
        // round trip and the resulting toast or success text.
        ContainerActivity screen = sdk.open(new Intent().putExtra("function_code", 2049)
                .putExtra("is_in_sdk_call", true).putExtra("custom_service_default_tab", 1));
        root = screen.getWindow().getDecorView();
        ((EditText) first(root, EditText.class)).setText(question);
        SdkDriver.find(root, "发送").performClick();
        SdkDriver.pump(1500);
    }

    /**
     * This is a depth-first search returning the first view of the type that is shown, so hidden
     * views in other tabs are passed over; it returns null when nothing matches.
     */
    private static View first(View v, Class<?> type) {
        if (type.isInstance(v) && v.isShown()) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = first(((ViewGroup) v).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void theServiceCentrePageWithTheAccountCookieLoadsOverHttps() {
        // The last argument is the cookie string. The page url must use https, and fetching that
        // same url through HttpClient must return the index page.
        AccessTokenStore.setLogin("u1", "o1", "tok", "Q=a; T=b");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ContainerActivity screen = sdk.open(new Intent().putExtra("function_code", 2049).putExtra("is_in_sdk_call", true));
        String page = shadowOf(SdkDriver.find(screen.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl();
        assertTrue(page, page.startsWith("https://service.m.game.example/index.html?"));
        assertTrue(HttpClient.get(null, page).contains("<h1>index</h1>"));
    }

    @Test
    public void theLoadingDialogOfALaterScreenIsBuiltOnThatScreen() {
        // The first activity is destroyed after its dialog is dismissed. The singleton's next
        // dialog must be built on the second activity, which is checked through the context of the
        // dialog's text view.
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        LoadingDialog.INSTANCE.show(first.get(), "a");
        LoadingDialog.INSTANCE.dismiss();
        first.destroy();
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        LoadingDialog.INSTANCE.show(second, "b");
        assertSame(second, SdkDriver.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "b").getContext());
        LoadingDialog.INSTANCE.dismiss();
    }

    @Test
    public void questionNeedsALogin() {
        ask("hello");
        // setUp left no token, so sending fails at once with the not-logged-in toast.
        assertEquals("not logged in", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void conversationLoadsTheNewestPageThenEarlierOnesAndTakesAnAttachment() throws Exception {
        // A fresh user id per run keeps conversations from earlier runs out of the list.
        String user = "u" + System.nanoTime();
        AccessTokenStore.setLogin(user, "o1", "tok", "Q=a; T=b");
        ask("question");
        assertTrue(SdkDriver.texts(root).contains("发送成功"));
        String list = HttpClient.get(null, "https://mgame.example/feedback/list.json?user_id=" + user);
        // The question's thread id is read from the feedback list. Twelve replies are then posted
        // to it, making 13 posts counting the question.
        int tid = new JSONObject(list).getJSONObject("content").getJSONArray("questions").getJSONObject(0).getInt("id");
        for (int i = 1; i <= 12; i++) {
            byte[] form = ("tid=" + tid + "&user_id=" + user + "&question=post" + i).getBytes(StandardCharsets.UTF_8);
            HttpClient.fetch("https://mgame.example/feedback/add.json", null, "application/x-www-form-urlencoded", form);
        }
        // Opening the feedback list and its first row shows the thread's newest page.
        SdkDriver.find(root, "我的意见").performClick();
        SdkDriver.pump(1500);
        ListView questions = (ListView) first(root, ListView.class);
        questions.performItemClick(questions.getChildAt(0), 0, 0);
        SdkDriver.pump(2000);

        List<String> shown = SdkDriver.texts(root);
        // A page holds 10 posts, the newest being post3 to post12, so post2 must not be shown yet.
        assertTrue(shown.contains("post12"));
        assertFalse(shown.contains("post2"));
        ListView posts = (ListView) first(root, ListView.class);
        assertEquals(10, posts.getAdapter().getCount() - posts.getHeaderViewsCount() - posts.getFooterViewsCount());

        posts.setSelection(0);
        SdkDriver.pump(100);
        // After scrolling to the top, load-more fetches the 3 earlier posts (the question, post1,
        // post2). They go first, so the question sits right after the headers.
        SdkDriver.find(root, "加载更多").performClick();
        SdkDriver.pump(2000);
        assertEquals(13, posts.getAdapter().getCount() - posts.getHeaderViewsCount() - posts.getFooterViewsCount());
        assertEquals("question", ((ServiceItem) posts.getAdapter().getItem(posts.getHeaderViewsCount())).content);

        // Setting an image attachment on the loaded conversation must complete without throwing.
        SdkDriver.find(root, CServiceMainLayout.class).setMessageFlowAttachment("http://img.example/icons/icon1.png");
    }
}
