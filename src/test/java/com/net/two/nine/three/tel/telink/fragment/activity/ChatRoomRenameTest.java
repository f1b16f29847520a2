/*
 * Renames a one-to-one chat room through the chat list's long-press menu. The room exists because
 * the other account is made a friend on the device and the server sends a message from it.
 * ChangeChatRoomNameActivity opens with the friend's nickname. A blank name leaves the screen open
 * and the stored room name empty, while a real name is saved to the local room table and becomes
 * the room's title. Stored names are read back through ExecuteChatRoomInfo from the application's
 * database helper.
 */
package com.net.two.nine.three.tel.telink.fragment.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.AppHost;
import com.net.two.nine.three.tel.telink.CalviviaTalkApplication;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.db.renewal.ExecuteChatRoomInfo;
import com.net.two.nine.three.tel.telink.fragment.activity.chatroom.TalkChatRoomActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import telink.server.Account;
import telink.server.TalkServer;

/** J15 for a 1:1 room: the chat list's long-press, Rename, ChangeChatRoomNameActivity (local only; a blank name is refused). */
@RunWith(RobolectricTestRunner.class)
public class ChatRoomRenameTest {

	@Test
	public void renameOneToOneRoom() throws Exception {
		TalkServer server = AppHost.server();
		AppHost.phoneIn("jp");
		Account me = server.addPhoneAccount("9012345851", "JP", "Rename Me");
		Account ann = server.addPhoneAccount("9012345852", "JP", "Rename Ann");
		AppHost.signIn(me);
		AppHost.friendOnDevice(ann.userId, ann.nickName);
		server.chat.send(ann.userId, me.userId, false, "1", "lunch?");
		MainFragmentActivity main = AppHost.openMain();
		AppHost.tap(main.findViewById(R.id.rl_main_menu_chats));
		ListView list = (ListView) main.findViewById(R.id.lv_chatlist_list);
		// Exactly one row, the friend's room, must be in the list before it is pressed.
		AppHost.waitFor("Ann's room in the list", 10000, () -> list.getChildCount() == 1);

		// Empties the queue of started screens so only those started after the long press remain.
		while (shadowOf(main).getNextStartedActivity() != null)
			;
		// long press, Rename: the screen shows the room's name
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		Dialog menu = ShadowDialog.getLatestDialog();
		// Runs queued main-looper tasks so the menu is ready before its rename item is tapped.
		shadowOf(Looper.getMainLooper()).idle();
		AppHost.tap(menu.findViewById(R.id.ll_chatlist_item_longclick_change_name));
		ChangeChatRoomNameActivity rename = AppHost.next(main, ChangeChatRoomNameActivity.class);
		EditText name = (EditText) rename.findViewById(R.id.et_change_chatroom_name);
		assertEquals(ann.nickName, name.getText().toString());
		// The room table is read through the application's database helper, so the checks see what
		// is stored rather than what is shown.
		ExecuteChatRoomInfo rooms = ((CalviviaTalkApplication) RuntimeEnvironment.getApplication()).getPlayotoSql().getExecuteChatRoom();

		// a blank name: OK does nothing
		name.setText("   ");
		rename.findViewById(R.id.btn_change_chatroom_next).performClick();
		assertFalse(rename.isFinishing());
		// TextUtils.isEmpty is true for null and "", so either passes here.
		assertTrue(TextUtils.isEmpty(rooms.searchChatRoomInfo(ann.userId, 2).getRoomName()));

		// a name: kept on the device only, and the room's title shows it
		name.setText("Ann at work");
		rename.findViewById(R.id.btn_change_chatroom_next).performClick();
		assertTrue(rename.isFinishing());
		assertEquals("Ann at work", rooms.searchChatRoomInfo(ann.userId, 2).getRoomName());
		// Tapping the row opens the room, whose title bar must show the stored name.
		list.performItemClick(list.getChildAt(0), 0, 0);
		TalkChatRoomActivity room = AppHost.next(main, TalkChatRoomActivity.class);
		assertEquals("Ann at work", ((TextView) room.findViewById(R.id.tv_cm_title_bar_title)).getText().toString());
	}
}
