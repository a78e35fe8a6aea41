/*
 * Builds the two invite-list adapters under Robolectric and reads each row's button text and
 * enabled state. Both adapters share one InviteRecordManager. The recommended adapter is checked
 * against an invite recorded through a second, separately built manager, so the test expects
 * records to be stored outside the manager instance. The contacts adapter is checked against
 * pending and then invited entries keyed by phone. Rows are rebuilt on every check, so each
 * assertion sees the records as they stand at that moment.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.invitefriend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.InviteRecordManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class InviteFriendAdapterTest {

	/**
	 * The nickname joins id and phone, so every row's name differs; the description is left blank.
	 */
	private static InviteFriendInfo friend(String userId, String phone) {
		InviteFriendInfo f = new InviteFriendInfo();
		f.userId = userId;
		f.phone = phone;
		f.nickName = "nick" + userId + phone;
		f.description = "";
		return f;
	}

	/**
	 * Passing no convertView builds a fresh row, so its button reflects the records at the time of
	 * this call; 10000051 is the id the row's button is looked up by.
	 */
	private static Button button(InviteFriendAdapter adapter, int position) {
		View row = adapter.getView(position, null, null);
		return (Button) row.findViewById(10000051);
	}

	@Test
	public void rowsShowTheInviteStateWhicheverTabRecordedIt() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		String pkg = activity.getPackageName();
		InviteRecordManager records = new InviteRecordManager();

		// recommended users: recorded by id alone, checked with the phone the server sent
		InviteFriendsAdapter recommended = new InviteFriendsAdapter(activity, new ListView(activity), 100, false);
		recommended.setInviteRecord(records);
		ArrayList<InviteFriendInfo> users = new ArrayList<InviteFriendInfo>();
		users.add(friend("301", "13700000001"));
		users.add(friend("302", "13700000002"));
		recommended.setItems(users);
		// The invite is made by a new manager with only the package name and id 301, so row 0 can
		// only find it through storage that the adapter's manager also reads.
		new InviteRecordManager().recordInvite(pkg, "301", null, null);
		assertEquals("已邀请", button(recommended, 0).getText().toString());
		assertFalse(button(recommended, 0).isEnabled());
		assertEquals("免费邀请", button(recommended, 1).getText().toString());
		assertTrue(button(recommended, 1).isEnabled());

		// contacts without a platform id: keyed by phone, pending until the reply, then invited
		InviteFriendAdapter contacts = new InviteFriendAdapter(activity, new ListView(activity), 100, true);
		contacts.setInviteRecord(records);
		ArrayList<InviteFriendInfo> book = new ArrayList<InviteFriendInfo>();
		book.add(friend("", "13700000001"));
		book.add(friend("", "13700000002"));
		contacts.setItems(book);
		assertEquals("短信邀请", button(contacts, 0).getText().toString());
		// Both contacts have an empty user id, so only the phone tells row 0 from row 1, and row 1
		// must keep the SMS-invite text.
		records.addPending(pkg, "", "13700000001", null);
		assertEquals("邀请中", button(contacts, 0).getText().toString());
		assertEquals("短信邀请", button(contacts, 1).getText().toString());
		// Pending is cleared before invited is added, so the final text comes from the invited
		// entry alone.
		records.removePending(pkg, "", "13700000001", null);
		records.addInvited(pkg, "", "13700000001", null);
		assertEquals("已邀请", button(contacts, 0).getText().toString());
	}
}
