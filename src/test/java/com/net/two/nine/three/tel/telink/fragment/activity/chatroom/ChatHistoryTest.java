package com.net.two.nine.three.tel.telink.fragment.activity.chatroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.net.two.nine.three.tel.telink.AppHost;
import com.net.two.nine.three.tel.telink.CalviviaTalkApplication;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.db.renewal.MsgInfo;
import com.net.two.nine.three.tel.telink.db.renewal.PlayOTOSQLiteExecute;
import com.net.two.nine.three.tel.telink.utils.aria.ARIACipher;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import telink.server.Account;
import telink.server.Chat;
import telink.server.TalkServer;

/**
 * Coming back to a room: what came while it was closed is pulled (1331) and acknowledged (1313),
 * read up to the last message (1317), and my old bubble's count is synced (1329, 1327).
 */
@RunWith(RobolectricTestRunner.class)
public class ChatHistoryTest {

	@Test
	public void reopenPullsQueuedAndSyncsReadState() throws Exception {
		TalkServer server = AppHost.server();
		AppHost.phoneIn("jp");
		Account me = server.addPhoneAccount("9012341221", "JPN", "History Me");
		Account friend = server.addPhoneAccount("9012341222", "JPN", "History Friend");
		AppHost.signIn(me);
		// The friend is stored on the device so the room can open without a friend request.
		AppHost.friendOnDevice(friend.userId, friend.nickName);

		// I write, then leave the room (its links close)
		ActivityController<TalkChatRoomActivity> first = AppHost.openChatRoom(me, friend.userId, 331331);
		((EditText) first.get().findViewById(R.id.et_txt_msg)).setText("are you there?");
		// Runs the queued main-looper work after setText and before the send tap.
		shadowOf(Looper.getMainLooper()).idle();
		AppHost.tap(first.get().findViewById(R.id.rl_text_send));
		// Exactly one message must reach the server.
		AppHost.waitFor("my message sent", 10000, () -> server.chat.sent(me.userId).size() == 1);
		Chat.Message mine = server.chat.sent(me.userId).get(0);
		AppHost.waitFor("my bubble", 10000, () -> AppHost.shownTexts(first.get().findViewById(R.id.lv_chatroom)).contains("1"));
		// Steps through the lifecycle in order to destruction, so the room closes its links.
		first.pause().stop().destroy();
		// The friend's replies are queued only once the server has no link for me.
		AppHost.waitFor("the links closed", 10000, () -> server.stoCLink(me.userId) == null);

		// meanwhile the friend reads it and answers twice: queued for me
		server.chat.read(friend.userId, mine.msgId);
		Chat.Message a = server.chat.send(friend.userId, me.userId, false, "1", "yes, here");
		Chat.Message b = server.chat.send(friend.userId, me.userId, false, "1", "still here");
		// Two entries, one for each reply.
		assertEquals(2, server.chat.queued(me.userId).size());

		// back in the room: both shown, acknowledged and read; my bubble no longer unread
		TalkChatRoomActivity room = AppHost.openChatRoom(me, friend.userId, 331331).get();
		AppHost.waitForWithClock("the queued messages", 10000, () -> AppHost.shownTexts(room.findViewById(R.id.lv_chatroom)).contains("still here"));
		assertTrue(AppHost.shownTexts(room.findViewById(R.id.lv_chatroom)).contains("yes, here"));
		// The queue is empty once the room has acknowledged both replies.
		assertTrue(server.chat.queued(me.userId).isEmpty());
		// b is the last reply, so waiting on it first means the read covers a as well.
		AppHost.waitForWithClock("read up to the last one", 10000, () -> Chat.READ.equals(server.chat.state(b.msgId, me.userId)));
		assertEquals(Chat.READ, server.chat.state(a.msgId, me.userId));
		AppHost.waitForWithClock("my bubble synced", 10000, () -> !AppHost.shownTexts(room.findViewById(R.id.lv_chatroom)).contains("1"));
		PlayOTOSQLiteExecute sql = ((CalviviaTalkApplication) RuntimeEnvironment.getApplication()).getPlayotoSql();
		// The cipher is built from the key stored in TALK, which the database query needs to read
		// rows.
		ARIACipher cipher = new ARIACipher(room.getSharedPreferences("TALK", 0).getString("DBEN_KEY", ""));
		List<MsgInfo> rows = sql.getExecuteMsg().getMessageItems(friend.userId, 2, -1, true, 50, cipher, room);
		// Three rows: my message and the two replies.
		assertEquals(3, rows.size());
	}
}
