/*
 * Each test puts a signed-in account, its friends and groups, and one blocked entry on the server,
 * then syncs contacts to the device and opens a selection screen. The blocked entry must not be
 * listed. The test then clicks the wanted row and reads the chat-room intent. A friend pick
 * carries mode 331331 and the friend's id as receiver; a group pick carries 330330 and the group
 * id. In both cases the selection screen finishes.
 */
package com.net.two.nine.three.tel.telink.activity.slide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.net.two.nine.three.tel.telink.AppHost;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.db.renewal.FRelationInfo;
import com.net.two.nine.three.tel.telink.db.renewal.GRelationInfo;
import com.net.two.nine.three.tel.telink.fragment.activity.chatroom.TalkChatRoomActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import telink.server.Account;
import telink.server.Social;
import telink.server.TalkServer;

/** Picking a friend (FriendsSelectActivity) or a group (GroupSelectActivity) to chat with. */
@RunWith(RobolectricTestRunner.class)
public class FriendsSelectTest {

	@Test
	public void pickFriendToChat() throws Exception {
		TalkServer server = AppHost.server();
		Account me = AppHost.phoneAccount(server, "Pick Me");
		Account b = AppHost.phoneAccount(server, "Pick Bo", me);
		Account blocked = AppHost.phoneAccount(server, "Pick Blocked", me);
		// The block flag is the string "1" on my side of the relation, and it is set before
		// sign-in so the sync carries it.
		server.social.relation(me.userId, blocked.userId).isBlock = "1";
		AppHost.signIn(me);
		// The device tables must hold the friends and groups before the screen loads its list.
		AppHost.syncContacts();

		Activity screen = Robolectric.buildActivity(FriendsSelectActivity.class, GroupModifyTest.intent(FriendsSelectActivity.class)).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.lv_list);
		// Runs pending main-thread work so the adapter rows exist before their texts are read.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> shown = AppHost.shownTexts(list);
		// a friend I blocked is not offered
		assertTrue(shown.toString(), shown.contains("Pick Bo") && !shown.contains("Pick Blocked"));

		// Rows are matched by id, not by shown text. The adapter position becomes a child index by
		// subtracting the first visible position, so item 1 with the list at the top is child 1.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (b.userId.equals(((FRelationInfo) list.getAdapter().getItem(i)).getAuthId()))
				list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, i);
		Intent room = shadowOf(screen).getNextStartedActivity();
		assertEquals(TalkChatRoomActivity.class.getName(), room.getComponent().getClassName());
		assertEquals(me.userId, room.getStringExtra("INTENT_CHAT_USER_ID"));
		// Mode 331331 marks a one-to-one chat, set against 330330 in the group test.
		assertEquals(331331, room.getIntExtra("INTENT_CHAT_USER_MODE", 0));
		assertEquals(b.userId, room.getStringExtra("INTENT_CHAT_RECEIVER_ID"));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void pickGroupToChat() throws Exception {
		TalkServer server = AppHost.server();
		Account me = AppHost.phoneAccount(server, "Grp Me");
		Account b = AppHost.phoneAccount(server, "Grp Bo", me);
		Social.Group mine = AppHost.groupOf(server, me, "Lunch club", b);
		Social.Group theirs = AppHost.groupOf(server, b, "Bo's club", me);
		// This group is made directly by Bo, with a member entry for me flagged "1", rather than
		// through groupOf.
		Social.Group blocked = server.social.newGroup(b.userId, "Blocked club");
		Social.Member meThere = new Social.Member();
		meThere.isBlock = "1";
		blocked.members.put(me.userId, meThere);
		AppHost.signIn(me);
		AppHost.syncContacts();

		Activity screen = Robolectric.buildActivity(GroupSelectActivity.class, GroupModifyTest.intent(GroupSelectActivity.class)).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.lv_list);
		shadowOf(Looper.getMainLooper()).idle();
		List<String> shown = AppHost.shownTexts(list);
		// a group I blocked is not offered
		assertTrue(shown.toString(), shown.contains("Lunch club") && shown.contains("Bo's club"));
		assertFalse(shown.toString(), shown.contains("Blocked club"));

		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (theirs.groupId.equals(((GRelationInfo) list.getAdapter().getItem(i)).getGroupId()))
				list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, i);
		Intent room = shadowOf(screen).getNextStartedActivity();
		assertEquals(TalkChatRoomActivity.class.getName(), room.getComponent().getClassName());
		assertEquals(me.userId, room.getStringExtra("INTENT_CHAT_USER_ID"));
		assertEquals(330330, room.getIntExtra("INTENT_CHAT_USER_MODE", 0));
		// The receiver is the group's id, not a user id.
		assertEquals(theirs.groupId, room.getStringExtra("INTENT_CHAT_RECEIVER_ID"));
		assertTrue(screen.isFinishing());
	}
}
