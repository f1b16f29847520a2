package com.net.two.nine.three.tel.telink.fragment.activity.chatroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.net.two.nine.three.tel.telink.AppHost;
import com.net.two.nine.three.tel.telink.CalviviaTalkApplication;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.db.renewal.PlayOTOSQLiteExecute;
import com.net.two.nine.three.tel.telink.utils.aria.ARIACipher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import telink.server.Account;
import telink.server.Chat;
import telink.server.TalkServer;

/** J14 in a 1:1 room with someone not my friend: the header's Add friend (1210) and Block (1205), and clearing the room's messages (local only). */
@RunWith(RobolectricTestRunner.class)
public class NonFriendRoomTest {

	@Test
	public void addBlockAndClear() throws Exception {
		TalkServer server = AppHost.server();
		AppHost.phoneIn("jp");
		Account me = server.addPhoneAccount("9012345831", "JP", "Stranger Me");
		Account ann = server.addPhoneAccount("9012345832", "JP", "Stranger Ann");
		Account bob = server.addPhoneAccount("9012345833", "JP", "Stranger Bob");
		Account cal = server.addPhoneAccount("9012345834", "JP", "Stranger Cal");
		AppHost.signIn(me);
		// three accounts I do not know write while I am away; the main screen's 1331 fetches them and 1230 names them
		server.chat.send(ann.userId, me.userId, false, "1", "hello from Ann");
		// Kept to check, after the clear, that the server copy is untouched.
		Chat.Message spam = server.chat.send(bob.userId, me.userId, false, "1", "cheap watches");
		server.chat.send(cal.userId, me.userId, false, "1", "Cal here");
		AppHost.openMain();
		PlayOTOSQLiteExecute sql = ((CalviviaTalkApplication) RuntimeEnvironment.getApplication()).getPlayotoSql();
		// All three writers must have rows on the device before their rooms open, since the checks
		// below read those rows.
		AppHost.waitFor("the writers on the device", 10000, () -> sql.getExecuteFRelation().searchFriend(ann.userId) != null
				&& sql.getExecuteFRelation().searchFriend(bob.userId) != null && sql.getExecuteFRelation().searchFriend(cal.userId) != null);

		// Ann's room offers Add friend: 1210, a friend on the stand-in and the device, the header gone
		TalkChatRoomActivity annRoom = AppHost.openChatRoom(me, ann.userId, 331331).get();
		View header = annRoom.findViewById(R.id.v_chatroom_add_block);
		assertTrue(header.isShown());
		AppHost.tap(annRoom.findViewById(R.id.btn_chatroom_add_friend));
		AppHost.waitFor("the friend added", 10000, () -> annRoom.getString(R.string.cm_add_friend_msg).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, header.getVisibility());
		// Relation state 3 after Add friend, as text on the server and as an int on the device.
		assertEquals("3", server.social.relation(me.userId, ann.userId).relationState);
		assertEquals(3, sql.getExecuteFRelation().searchFriend(ann.userId).getRelationState());

		// Bob's room: Block (1205), blocked on both
		TalkChatRoomActivity bobRoom = AppHost.openChatRoom(me, bob.userId, 331331).get();
		assertTrue(bobRoom.findViewById(R.id.v_chatroom_add_block).isShown());
		AppHost.tap(bobRoom.findViewById(R.id.btn_chatroom_block_friend));
		AppHost.waitFor("the block", 10000, () -> bobRoom.getString(R.string.cm_blocked_msg).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1", server.social.relation(me.userId, bob.userId).isBlock);
		assertEquals(1, sql.getExecuteFRelation().searchFriend(bob.userId).getIsBlock());
		assertEquals(View.GONE, bobRoom.findViewById(R.id.v_chatroom_add_block).getVisibility());

		// then clear all its messages (right menu, confirm): gone from the DB and the screen, still on the stand-in
		ARIACipher cipher = new ARIACipher(bobRoom.getSharedPreferences("TALK", 0).getString("DBEN_KEY", ""));
		// Bob's one message is on the device before the clear.
		assertEquals(1, sql.getExecuteMsg().getMessageItems(bob.userId, 2, -1, true, 50, cipher, bobRoom).size());
		ChatRoomSettingsTest.menuItem(bobRoom, R.drawable.settings_ico_clear);
		AppHost.dialog().findViewById(R.id.btn_ok).performClick();
		AppHost.waitFor("the room emptied", 10000, () -> !AppHost.shownTexts(bobRoom.findViewById(R.id.lv_chatroom)).contains("cheap watches"));
		assertTrue(sql.getExecuteMsg().getMessageItems(bob.userId, 2, -1, true, 50, cipher, bobRoom).isEmpty());
		// No one marked it deleted: the clear only removed the device's copy.
		assertTrue(spam.deletedBy.isEmpty());

		// Cal has left the service meanwhile: Add friend shows the stand-in's -507
		AppHost.leave(cal);
		TalkChatRoomActivity calRoom = AppHost.openChatRoom(me, cal.userId, 331331).get();
		// The latest dialog before the tap, so the wait accepts only a dialog shown after it.
		Dialog before = ShadowDialog.getLatestDialog();
		AppHost.tap(calRoom.findViewById(R.id.btn_chatroom_add_friend));
		Dialog error = AppHost.waitDialog("the -507 message", before);
		assertEquals(calRoom.getString(R.string.exception_id_not_exist), AppHost.dialogText(error));
		// After the failure the header stays.
		assertTrue(calRoom.findViewById(R.id.v_chatroom_add_block).isShown());
	}
}
