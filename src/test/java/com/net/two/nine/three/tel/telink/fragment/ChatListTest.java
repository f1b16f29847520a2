package com.net.two.nine.three.tel.telink.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.AppHost;
import com.net.two.nine.three.tel.telink.CalviviaTalkApplication;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.fragment.activity.MainFragmentActivity;
import com.net.two.nine.three.tel.telink.fragment.activity.chatroom.TalkChatRoomActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import telink.server.Account;
import telink.server.Chat;
import telink.server.TalkServer;

/** J1 and J16 from the list: the Chats tab lists the rooms the DB holds, opens one, and leaves the checked ones (1337) in delete mode. */
@RunWith(RobolectricTestRunner.class)
public class ChatListTest {

	@Test
	public void listOpenAndLeaveRooms() throws Exception {
		TalkServer server = AppHost.server();
		AppHost.phoneIn("jp");
		Account me = server.addPhoneAccount("9012345801", "JP", "List Me");
		Account ann = server.addPhoneAccount("9012345802", "JP", "List Ann");
		AppHost.signIn(me);
		AppHost.friendOnDevice(ann.userId, ann.nickName);
		// Ann writes twice while I am away: queued for my 1331
		Chat.Message first = server.chat.send(ann.userId, me.userId, false, "1", "are you coming?");
		server.chat.send(ann.userId, me.userId, false, "1", "we start at six");

		MainFragmentActivity main = AppHost.openMain();
		AppHost.tap(main.findViewById(R.id.rl_main_menu_chats));
		ListView list = (ListView) main.findViewById(R.id.lv_chatlist_list);
		AppHost.waitFor("Ann's room in the list", 10000, () -> list.getChildCount() == 1 && AppHost.shownTexts(list).contains("2"));
		assertTrue(server.chat.queued(me.userId).isEmpty());
		View row = list.getChildAt(0);
		assertFalse(((TextView) row.findViewById(R.id.tv_chatlist_item_last_time)).getText().toString().isEmpty());
		assertEquals("2", ((TextView) row.findViewById(R.id.tv_chatlist_newitem_count)).getText().toString());
		// the row shows the last message
		assertEquals("List Ann", AppHost.shownTexts(row).get(0));
		assertEquals("we start at six", AppHost.shownTexts(row).get(1));

		// a tap opens the 1:1 room
		while (shadowOf(main).getNextStartedActivity() != null)
			;
		list.performItemClick(row, 0, 0);
		Intent room = shadowOf(main).getNextStartedActivity();
		assertEquals(TalkChatRoomActivity.class.getName(), room.getComponent().getClassName());
		assertEquals(331331, room.getIntExtra(TalkChatRoomActivity.INTENT_CHAT_USER_MODE, 0));
		assertEquals(ann.userId, room.getStringExtra(TalkChatRoomActivity.INTENT_CHAT_RECEIVER_ID));

		// delete mode with nothing checked: its message
		AppHost.tap(main.findViewById(R.id.ll_cm_title_bar_right_2));
		assertEquals(View.VISIBLE, main.findViewById(R.id.ll_chatlist_delete).getVisibility());
		shadowOf(Looper.getMainLooper()).idle();
		AppHost.tap(main.findViewById(R.id.btn_chatlist_delete));
		Dialog none = AppHost.dialog();
		assertEquals(main.getString(R.string.select_msg), AppHost.dialogText(none));
		none.findViewById(R.id.btn_ok).performClick();

		// check Ann's room and leave it: 1337, the room and its messages gone, the list empty
		list.performItemClick(list.getChildAt(0), 0, 0);
		AppHost.tap(main.findViewById(R.id.btn_chatlist_delete));
		Dialog confirm = AppHost.dialog();
		assertEquals(main.getString(R.string.chatting_set_p_del_confirm_msg), AppHost.dialogText(confirm));
		confirm.findViewById(R.id.btn_ok).performClick();
		AppHost.waitFor("the empty list", 10000, () -> {
			shadowOf(Looper.getMainLooper()).idle();
			return main.findViewById(R.id.rl_chatlist_nobody).isShown();
		});
		assertTrue(first.deletedBy.contains(me.userId));
		assertTrue(((CalviviaTalkApplication) RuntimeEnvironment.getApplication()).getPlayotoSql().getExecuteChatRoom().getChatRoomInfoAll().isEmpty());
	}

	/** Long press, Add to favourites for a friend who has left the service: 1235 gets -507, its message shows and the friend is marked deleted on the device. */
	@Test
	public void favouriteForAFriendWhoLeft() throws Exception {
		TalkServer server = AppHost.server();
		AppHost.phoneIn("jp");
		Account me = AppHost.phoneAccount(server, "Fav Me");
		Account ann = AppHost.phoneAccount(server, "Fav Ann");
		AppHost.signIn(me);
		AppHost.friendOnDevice(ann.userId, ann.nickName);
		server.chat.send(ann.userId, me.userId, false, "1", "moving away");
		MainFragmentActivity main = AppHost.openMain();
		AppHost.tap(main.findViewById(R.id.rl_main_menu_chats));
		ListView list = (ListView) main.findViewById(R.id.lv_chatlist_list);
		AppHost.waitFor("Ann's room in the list", 10000, () -> list.getChildCount() == 1);

		AppHost.leave(ann);
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		Dialog menu = ShadowDialog.getLatestDialog();
		shadowOf(Looper.getMainLooper()).idle();
		AppHost.tap(menu.findViewById(R.id.ll_chatlist_item_longclick_add_favorite));
		Dialog error = AppHost.waitDialog("the -507 message", menu);
		assertEquals(main.getString(R.string.exception_id_not_exist), AppHost.dialogText(error));
		assertEquals(1, AppHost.deviceDb().getExecuteFRelation().searchFriend(ann.userId).getIsDelete());
	}

	/** A tapped chat push opens the room from the main screen, which stops before it is ever laid out (its tabs not made yet): a chat-list update reaches it, its state is saved, and it comes back with its tabs. */
	@Test
	public void chatPushOverAMainScreenNeverShown() throws Exception {
		TalkServer server = AppHost.server();
		AppHost.phoneIn("jp");
		Account me = AppHost.phoneAccount(server, "Push Me");
		Account ann = AppHost.phoneAccount(server, "Push Ann");
		AppHost.signIn(me);
		AppHost.friendOnDevice(ann.userId, ann.nickName);
		server.chat.send(ann.userId, me.userId, false, "1", "are you up?");
		AppHost.bindTalkService();
		Intent push = new Intent(RuntimeEnvironment.getApplication(), MainFragmentActivity.class).putExtra("I", -1).putExtra("S", ann.userId).putExtra("M", 1);
		ActivityController<MainFragmentActivity> main = Robolectric.buildActivity(MainFragmentActivity.class, push).create().start().postCreate(null).resume();
		assertEquals(TalkChatRoomActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());

		// the room covers the main screen before its first layout: it stops, a chat-list update (as a group
		// change in the room sends) reaches it, and Android saves its state
		main.pause().stop();
		main.get().sendBroadcast(new Intent(MainFragmentActivity.ACTION_UPDATE_CHAT_LIST));
		shadowOf(Looper.getMainLooper()).idle();
		Bundle saved = new Bundle();
		main.saveInstanceState(saved);
		main.destroy();

		// back from the room, the main screen made again from that state shows the Chats tab with Ann's room
		MainFragmentActivity back = Robolectric.buildActivity(MainFragmentActivity.class).setup(saved).get();
		AppHost.tap(back.findViewById(R.id.rl_main_menu_chats));
		ListView list = (ListView) back.findViewById(R.id.lv_chatlist_list);
		AppHost.waitFor("Ann's room in the list", 10000, () -> list.getChildCount() == 1 && AppHost.shownTexts(list).contains("are you up?"));
	}
}
