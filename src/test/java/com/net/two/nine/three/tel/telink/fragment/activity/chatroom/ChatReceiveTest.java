package com.net.two.nine.three.tel.telink.fragment.activity.chatroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.AppHost;
import com.net.two.nine.three.tel.telink.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import telink.server.Account;
import telink.server.Chat;
import telink.server.TalkServer;

/** Messages coming into the open 1:1 room (1305), the receipts going back (1310, 1315) and my bubble's count changing when the friend reads (1320). */
@RunWith(RobolectricTestRunner.class)
public class ChatReceiveTest {

	@Test
	public void receiveAndReadReceipts() throws Exception {
		TalkServer server = AppHost.server();
		AppHost.phoneIn("jp");
		Account me = server.addPhoneAccount("9012341211", "JPN", "Chat Me");
		Account friend = server.addPhoneAccount("9012341212", "JPN", "Chat Friend");
		Account other = server.addPhoneAccount("9012341213", "JPN", "Other Friend");
		AppHost.signIn(me);
		AppHost.friendOnDevice(friend.userId, friend.nickName);
		AppHost.friendOnDevice(other.userId, other.nickName);
		TalkChatRoomActivity room = AppHost.openChatRoom(me, friend.userId, 331331).get();

		// the friend writes: the bubble shows; the app answers 1310 then 1315, the server marks it read
		Chat.Message in = server.chat.send(friend.userId, me.userId, false, "1", "hi from friend");
		AppHost.waitFor("the friend's bubble", 10000, () -> AppHost.shownTexts(room.findViewById(R.id.lv_chatroom)).contains("hi from friend"));
		// The state reaches READ only once the app has sent both receipts.
		AppHost.waitFor("the read receipt", 10000, () -> Chat.READ.equals(server.chat.state(in.msgId, me.userId)));
		// Nothing is left queued for me, so the message came over the open link rather than
		// waiting.
		assertTrue(server.chat.queued(me.userId).isEmpty());

		// my answer shows 1 unread until the friend reads it (1320 pushed to me)
		((EditText) room.findViewById(R.id.et_txt_msg)).setText("hi back");
		shadowOf(Looper.getMainLooper()).idle();
		AppHost.tap(room.findViewById(R.id.rl_text_send));
		// The "1" is the unread count under my bubble. It shows only once the server has the
		// message.
		AppHost.waitFor("my bubble sent", 10000, () -> server.chat.sent(me.userId).size() == 1
				&& AppHost.shownTexts(room.findViewById(R.id.lv_chatroom)).contains("1"));
		Chat.Message out = server.chat.sent(me.userId).get(0);
		server.chat.read(friend.userId, out.msgId);
		// The count is gone once "1" is no longer shown. This relies on no other text in the list
		// being exactly "1".
		AppHost.waitForWithClock("my bubble read", 10000, () -> !AppHost.shownTexts(room.findViewById(R.id.lv_chatroom)).contains("1"));
		assertTrue(AppHost.shownTexts(room.findViewById(R.id.lv_chatroom)).contains("hi back"));

		// a message for another room raises the title's count, and stays out of this room
		TextView otherCount = (TextView) room.findViewById(R.id.tv_cm_title_bar_other_count);
		// The count starts empty, so the "(1)" below comes only from the one message that other
		// sends.
		assertEquals("", otherCount.getText().toString());
		server.chat.send(other.userId, me.userId, false, "1", "elsewhere");
		AppHost.waitFor("the other room's count", 10000, () -> "(1)".equals(otherCount.getText().toString()));
		assertFalse(AppHost.shownTexts(room.findViewById(R.id.lv_chatroom)).contains("elsewhere"));
	}
}
