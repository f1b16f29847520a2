/*
 * Drives the chat-start pick screen under Robolectric against a local TalkServer set up through
 * AppHost, then checks which room intent the screen starts and what the server and the device
 * database hold afterwards. Each test creates its accounts, signs in and syncs contacts, and only
 * then builds the activity, so the friends it picks by user id are on the list. A single pick
 * yields a 1:1 room intent and the picker finishes. Two picks open a group room whose name dialog
 * leads to a server group and a device relation row. The groupId helper finds that group by
 * scanning the server's groups for the signed-in account as master.
 */
package com.net.two.nine.three.tel.telink.fragment.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.AppHost;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.db.renewal.GRelationInfo;
import com.net.two.nine.three.tel.telink.dialog.DialogEditTextInput;
import com.net.two.nine.three.tel.telink.fragment.activity.chatroom.TalkChatRoomActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import telink.server.Account;
import telink.server.Social;
import telink.server.TalkServer;

/** J2: starting a chat from the friend pick list: one friend opens a 1:1 room, two a group room named in its dialog and made by 1340. */
@RunWith(RobolectricTestRunner.class)
public class ChatsCreateTest {

	@Test
	public void startSingleAndGroupChat() throws Exception {
		TalkServer server = AppHost.server();
		AppHost.phoneIn("jp");
		Account me = AppHost.phoneAccount(server, "Start Me");
		// Ann and Bob are created with me passed in, and syncContacts runs after sign-in so both
		// can be found on the pick list by user id.
		Account ann = AppHost.phoneAccount(server, "Start Ann", me);
		Account bob = AppHost.phoneAccount(server, "Start Bob", me);
		AppHost.signIn(me);
		AppHost.syncContacts();

		// nothing picked: the toast, no room
		Activity pickOne = Robolectric.buildActivity(ChatsCreateSelectActivity.class).setup().get();
		// With nothing ticked, the bottom-right button only shows the select-at-least-one toast;
		// the next assertion confirms no activity was started.
		AppHost.tap(pickOne.findViewById(R.id.btn_common_bottom_right));
		assertEquals(pickOne.getString(R.string.invite_friend_select_least_one), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(pickOne).getNextStartedActivity());

		// one friend: her 1:1 room, nothing sent yet
		GroupCreateTest.pick((ListView) pickOne.findViewById(R.id.lv_chats_select_list), ann.userId);
		AppHost.tap(pickOne.findViewById(R.id.btn_common_bottom_right));
		// getNextStartedActivity takes the intent off the shadow's queue, so each started activity
		// can be read just once.
		Intent single = shadowOf(pickOne).getNextStartedActivity();
		assertEquals(TalkChatRoomActivity.class.getName(), single.getComponent().getClassName());
		// The default 0 passed to getIntExtra makes a missing mode extra fail this comparison
		// instead of passing by chance.
		assertEquals(331331, single.getIntExtra(TalkChatRoomActivity.INTENT_CHAT_USER_MODE, 0));
		assertEquals(ann.userId, single.getStringExtra(TalkChatRoomActivity.INTENT_CHAT_RECEIVER_ID));
		// After starting a 1:1 room the picker closes itself, unlike the group case below where
		// the room stays open.
		assertTrue(pickOne.isFinishing());

		// two friends: a group room that asks for its name, then 1340 makes the group
		Activity pickTwo = Robolectric.buildActivity(ChatsCreateSelectActivity.class).setup().get();
		ListView list = (ListView) pickTwo.findViewById(R.id.lv_chats_select_list);
		GroupCreateTest.pick(list, ann.userId);
		GroupCreateTest.pick(list, bob.userId);
		AppHost.tap(pickTwo.findViewById(R.id.btn_common_bottom_right));
		TalkChatRoomActivity room = AppHost.next(pickTwo, TalkChatRoomActivity.class);
		// The name dialog is the latest dialog once the room has started; the assertion checks
		// both its type and that it is showing.
		Dialog name = ShadowDialog.getLatestDialog();
		assertTrue(name instanceof DialogEditTextInput && name.isShowing());
		((EditText) name.findViewById(R.id.et_edittext_dialog)).setText("Weekend plans");
		name.findViewById(R.id.btn_common_bottom_right).performClick();
		// Polls until both sides exist: the server has a group mastered by me, and the device
		// database has a relation row for that id. groupId is recomputed on every poll, so a group
		// created between checks is still found.
		AppHost.waitFor("the group made", 10000, () -> groupId(server, me) != null
				&& AppHost.deviceDb().getExecuteGRelation().searchGRelationInfo(groupId(server, me)) != null);
		Social.Group g = server.social.group(groupId(server, me));
		assertEquals("Weekend plans", g.name);
		assertEquals(me.userId, g.master);
		// The server keeps one member entry per picked friend, and each has isInvite "1".
		assertEquals("1", g.members.get(ann.userId).isInvite);
		assertEquals("1", g.members.get(bob.userId).isInvite);
		GRelationInfo onDevice = AppHost.deviceDb().getExecuteGRelation().searchGRelationInfo(g.groupId);
		assertEquals("Weekend plans", onDevice.getGroupName());
		// GroupCreateTest.invite must return a positive value for both friends on the device row,
		// matching the server's invite flags above.
		assertTrue(GroupCreateTest.invite(onDevice, ann.userId) > 0 && GroupCreateTest.invite(onDevice, bob.userId) > 0);
		// The room's title bar shows the typed name, so the room took the name from its own
		// dialog.
		assertEquals("Weekend plans", ((TextView) room.findViewById(R.id.tv_cm_title_bar_title)).getText().toString());
		assertFalse(room.isFinishing());
	}

	/** A friend picked before the screen went off and on stays picked: a second tap unticks her, and Apply then asks for a pick (no group room with her twice). */
	@Test
	public void pickKeptAcrossScreenOff() throws Exception {
		TalkServer server = AppHost.server();
		AppHost.phoneIn("jp");
		Account me = AppHost.phoneAccount(server, "Keep Me");
		Account ann = AppHost.phoneAccount(server, "Keep Ann", me);
		AppHost.signIn(me);
		AppHost.syncContacts();

		// The controller is kept, not just the activity, so the test can drive the lifecycle
		// below.
		ActivityController<ChatsCreateSelectActivity> pick = Robolectric.buildActivity(ChatsCreateSelectActivity.class).setup();
		ListView list = (ListView) pick.get().findViewById(R.id.lv_chats_select_list);
		GroupCreateTest.pick(list, ann.userId);
		// This pause-stop-restart-start-resume chain is the screen going off and on; the activity
		// is not recreated, so the list view held in list is still the live one.
		pick.pause().stop().restart().start().resume();
		// Picking the same friend a second time toggles her off, so Apply finds nothing selected
		// and shows the toast again.
		GroupCreateTest.pick(list, ann.userId);
		AppHost.tap(pick.get().findViewById(R.id.btn_common_bottom_right));
		assertEquals(pick.get().getString(R.string.invite_friend_select_least_one), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(pick.get()).getNextStartedActivity());
	}

	/** The id of the one group the account is master of on the stand-in, or null. */
	private static String groupId(TalkServer server, Account master) {
		// Returns the first group in the map's iteration order whose master equals the account's
		// id; null while no such group exists, which is what the wait above relies on.
		for (Social.Group g : server.social.groups.values())
			if (master.userId.equals(g.master))
				return g.groupId;
		return null;
	}
}
