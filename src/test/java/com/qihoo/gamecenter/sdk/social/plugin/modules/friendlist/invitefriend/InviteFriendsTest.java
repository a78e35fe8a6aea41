/*
 * Drives the invite-friends screen end to end through SdkDriver. setUp signs in through the login
 * screen. Each test then opens the invite screen by function code, clicks views found by their
 * text, and pumps the main looper while the server replies. Finally it reads back view state,
 * started intents and the JSON result sent to the game. The sdk field is rebuilt before every
 * test, and login clears sdk.results, so a test's checks see only its own screen's answers.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.invitefriend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.matrix.SdkDriver;
import com.qihoo.gamecenter.sdk.pay.DispatcherPay;
import com.qihoo.gamecenter.sdk.social.plugin.util.ContactsPermissionPrefs;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The invite-friends screen (526) opened by the game through Matrix, with the stand-in server answering. */
@RunWith(RobolectricTestRunner.class)
public class InviteFriendsTest {
	/**
	 * This is the account for login(sdk); the account-switch test reuses the password with its
	 * other accounts.
	 */
	static final String ACCOUNT = "13800138000";
	static final String PASSWORD = "123456";

	private SdkDriver sdk;

	@Before
	public void setUp() {
		sdk = new SdkDriver();
		// This runs before the first screen opens, so DispatcherPay holds no activity reference
		// from another test.
		DispatcherPay.clearActivityRef();
		login(sdk);
	}

	/** Signs in through the login screen (257), as the player does. */
	public static void login(SdkDriver sdk) {
		login(sdk, 257, ACCOUNT);
	}

	/** Signs in (257) or switches the account (258). */
	private static void login(SdkDriver sdk, int code, String account) {
		ContainerActivity screen = sdk.open(new Intent().putExtra("function_code", code));
		View root = screen.getWindow().getDecorView();
		SdkDriver.find(root, "帐号").setText(account);
		SdkDriver.find(root, "密码").setText(PASSWORD);
		SdkDriver.find(root, "登录").performClick();
		// The loop pumps at most 100 rounds of 100 ms and stops as soon as the login screen
		// finishes, so a failed login runs out the loop instead of hanging.
		for (int i = 0; i < 100 && !screen.isFinishing(); i++) {
			SdkDriver.pump(100);
		}
		// The login's own result is dropped, so later reads of the last result get the invite
		// screen's answer.
		sdk.results.clear();
	}

	private ContainerActivity openInvite() {
		ContainerActivity screen = sdk.open(new Intent().putExtra("function_code", 526));
		// Waiting for the free-invite text means the first page of recommended users has arrived
		// before any click.
		assertTrue(SdkDriver.waitForText(screen, "免费邀请"));
		return screen;
	}

	private static View root(ContainerActivity screen) {
		return screen.getWindow().getDecorView();
	}

	@Test
	public void invitesFromBothTabsAndAnswersWithTheirCount() throws Exception {
		// The permission is granted before opening, so the contacts tab can read the address book
		// when selected.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
		ContainerActivity screen = openInvite();
		View root = root(screen);
		TextView first = SdkDriver.find(root, "免费邀请");
		// After one short pump the same view object must read as invited and be disabled, so the
		// change shows without rebuilding the list.
		first.performClick();
		SdkDriver.pump(100);
		assertEquals("已邀请", first.getText().toString());
		assertFalse(first.isEnabled());

		// The click goes to the label's parent, the view that takes tab clicks.
		TextView tab = SdkDriver.find(root, "通信录");
		((View) tab.getParent()).performClick();
		assertTrue(SdkDriver.waitForText(screen, "阿杰"));
		TextView smsInvite = SdkDriver.find(root, "短信邀请");
		smsInvite.performClick();
		// The SMS invite asks first in a dialog; its positive button carries the invite on.
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		for (int i = 0; i < 100 && !"已邀请".equals(smsInvite.getText().toString()); i++) {
			SdkDriver.pump(50); // the server's answer counts the invite
		}
		// The text itself goes out through an smsto intent with the contact's number, while the
		// server call above counts the invite.
		Intent sms = shadowOf(screen).getNextStartedActivity();
		assertEquals("smsto:13900000001", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").startsWith("我"));

		screen.onBackPressed();
		assertTrue(screen.isFinishing());
		// The last result is sent when back closes the screen; an invite_count of 2 is the
		// recommended invite plus the SMS invite.
		JSONObject answer = new JSONObject(sdk.results.get(sdk.results.size() - 1));
		assertEquals("finish", answer.getString("errmsg"));
		assertEquals(2, answer.getInt("invite_count"));
	}

	@Test
	public void settingsLetTheAppReadTheContactsAndTheContactsTabReloads() {
		ContainerActivity screen = openInvite();
		((View) SdkDriver.find(root(screen), "通信录").getParent()).performClick();
		// This takes the first Button under view 10000004 on the contacts tab; it starts the
		// settings screen, which Robolectric does not launch, so SdkDriver.start builds it.
		SdkDriver.find(screen.findViewById(10000004), Button.class).performClick();
		ContainerActivity settings = SdkDriver.start(SdkDriver.nextStarted(screen));
		SdkDriver.find(root(settings), "短信邀请前询问").performClick();
		// The option's click must change the stored preference at once, with no save step.
		assertFalse(ContactsPermissionPrefs.shouldAskPermission(settings));
		SdkDriver.find(root(settings), "允许读取通讯录").performClick();
		assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(settings).getLastRequestedPermission().requestedPermissions[0]);
		// Robolectric records the permission request but grants nothing, so the grant is made by
		// hand and the focus change plays the return from the system dialog.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
		settings.onWindowFocusChanged(true);
		settings.onBackPressed();
		assertTrue(settings.isFinishing());
		// After back, the invite screen must reload the contacts tab by itself and show the
		// contact.
		assertTrue(SdkDriver.waitForText(screen, "阿杰"));
	}

	@Test
	public void invitesAreKeptPerSignedInUser() {
		// The test switches to one account (258) and invites, then switches to another; the second
		// account must see no invited row, so records are kept per signed-in user.
		login(sdk, 258, "13800138003");
		ContainerActivity screen = openInvite();
		SdkDriver.find(root(screen), "免费邀请").performClick();
		SdkDriver.pump(100);
		assertTrue(SdkDriver.texts(root(screen)).contains("已邀请"));
		screen.onBackPressed();
		login(sdk, 258, "qcoinuser");
		assertFalse(SdkDriver.texts(root(openInvite())).contains("已邀请"));
	}

	@Test
	public void recommendedListPagesUntilTheEndStateAndShowsTheFriendCount() {
		ContainerActivity screen = openInvite();
		// The friend-count line, with 0 friends and the 200 cap, is built from the server's reply.
		assertTrue(SdkDriver.texts(root(screen)).contains("您拥有Nimbus平台好友：0个（上限200）"));
		// 10000055 is the id the recommended ListView is found by; headers and footers are
		// subtracted to count only user rows.
		ListView list = (ListView) screen.findViewById(10000055);
		// the server holds 18 users: a first page of 15 with the footer, then the last one
		assertEquals(15, list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		assertEquals(1, list.getFooterViewsCount());
		// Robolectric does not scroll by itself, so each round selects the last row and fires an
		// idle scroll event by hand, then pumps 6 s. Two rounds leave room for the page with the
		// last 3 users and for the end state that removes the footer.
		for (int i = 0; i < 2; i++) {
			list.setSelection(list.getCount() - 1);
			SdkDriver.pump(100);
			shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			SdkDriver.pump(6000);
		}
		assertEquals(18, list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		assertEquals(0, list.getFooterViewsCount());
	}

	@Test
	public void shareGuideShowsOnceOverTheShareChannels() {
		// Installing this package makes its share channel count as available, so its entry and the
		// guide over the channels appear.
		PackageInfo weibo = new PackageInfo();
		weibo.packageName = "com.sina.weibo";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weibo);
		ContainerActivity screen = openInvite();
		assertTrue(SdkDriver.texts(root(screen)).contains("分享到微博"));
		ShareGuideView guide = SdkDriver.find(root(screen), ShareGuideView.class);
		assertNotNull(guide);
		assertEquals(View.VISIBLE, guide.getVisibility());
		// One click hides the guide. Reopening the screen must not build it again, so its shown
		// state outlives the screen.
		guide.performClick();
		assertEquals(View.GONE, guide.getVisibility());
		screen.onBackPressed();

		assertNull(SdkDriver.find(root(openInvite()), ShareGuideView.class));
	}
}
