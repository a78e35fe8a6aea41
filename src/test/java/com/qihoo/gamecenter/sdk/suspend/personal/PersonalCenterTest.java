/*
 * Opens the personal centre through SdkDriver with function code 2081 after logging in with
 * InviteFriendsTest.login, then waits for a welfare row's text. It clicks the button of the list's
 * second child. The click hides that row's tag and starts ContainerActivity, whose params extra
 * wraps an inner params object holding function code 2049 and the row's url.
 */
package com.qihoo.gamecenter.sdk.suspend.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.matrix.SdkDriver;
import com.qihoo.gamecenter.sdk.pay.DispatcherPay;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.invitefriend.InviteFriendsTest;
import com.qihoo.gamecenter.sdk.suspend.res.ViewIds;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The personal centre (2081) opened through Matrix: the welfare rows of the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PersonalCenterTest {

	@Test
	public void welfareRowOpensItsPageInTheSdkWebScreen() throws Exception {
		SdkDriver sdk = new SdkDriver();
		DispatcherPay.clearActivityRef();
		InviteFriendsTest.login(sdk);
		ContainerActivity screen = sdk.open(new Intent().putExtra("function_code", 2081));
		assertTrue(SdkDriver.waitForText(screen, "每日签到"));
		// A hidden empty tip shows the list received rows.
		assertEquals(View.GONE, screen.findViewById(ViewIds.PERSONAL_EMPTY_TIP).getVisibility());
		// getChildAt(1) is the second visible row, whose tag starts out visible.
		View row = ((ListView) screen.findViewById(ViewIds.PERSONAL_LIST)).getChildAt(1);
		View tag = row.findViewById(ViewIds.ITEM_TAG);
		assertEquals(View.VISIBLE, tag.getVisibility());

		row.findViewById(ViewIds.ITEM_BUTTON).performClick();
		assertEquals(View.GONE, tag.getVisibility());
		Intent page = shadowOf(screen).getNextStartedActivity();
		assertEquals("com.qihoo.gamecenter.sdk.activity.ContainerActivity", page.getComponent().getClassName());
		// The params extra is a JSON string holding another params object; the function code and
		// url are read from the inner one.
		JSONObject params = new JSONObject(page.getStringExtra("params")).getJSONObject("params");
		assertEquals(2049, params.getInt("function_code"));
		assertEquals("http://www.game.example/welfare/2", params.getString("url"));
	}
}
