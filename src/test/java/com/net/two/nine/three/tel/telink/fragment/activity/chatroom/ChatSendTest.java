package com.net.two.nine.three.tel.telink.fragment.activity.chatroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.net.two.nine.three.tel.telink.AppHost;
import com.net.two.nine.three.tel.telink.CalviviaTalkApplication;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.db.renewal.FRelationInfo;
import com.net.two.nine.three.tel.telink.db.renewal.MsgInfo;
import com.net.two.nine.three.tel.telink.db.renewal.PlayOTOSQLiteExecute;
import com.net.two.nine.three.tel.telink.utils.aria.ARIACipher;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import telink.server.Account;
import telink.server.Chat;
import telink.server.TalkServer;

/** Sending a text (1300 on the chat link) from a friend's 1:1 room. */
@RunWith(RobolectricTestRunner.class)
public class ChatSendTest {

	@Test
	public void sendText() throws Exception {
		TalkServer server = AppHost.server();
		AppHost.phoneIn("jp");
		Account me = server.addPhoneAccount("9012341201", "JPN", "Chat Sender");
		Account friend = server.addPhoneAccount("9012341202", "JPN", "Chat Friend");
		AppHost.signIn(me);
		CalviviaTalkApplication app = (CalviviaTalkApplication) RuntimeEnvironment.getApplication();
		PlayOTOSQLiteExecute sql = app.getPlayotoSql();
		FRelationInfo f = new FRelationInfo();
		f.setAuthId(friend.userId);
		f.setNickName(friend.nickName);
		f.setUserName(friend.nickName);
		f.setSyncPhoneNumber(friend.phoneNum);
		f.setNationUniqueId(friend.location);
		f.setRelationState(3);
		sql.getExecuteFRelation().commitFRelationInfo(f, true);

		AppHost.bindTalkService();
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		TalkChatRoomActivity.startChatRoomActivity(host, me.userId, 331331, friend.userId, false);
		Intent open = shadowOf(host).getNextStartedActivity();
		TalkChatRoomActivity room = Robolectric.buildActivity(TalkChatRoomActivity.class, open).setup().get();
		AppHost.waitFor("the chat links", 10000, () -> server.stoCLink(me.userId) != null);

		((EditText) room.findViewById(R.id.et_txt_msg)).setText("hello there");
		room.findViewById(R.id.rl_text_send).performClick();
		AppHost.waitFor("the message on the server", 10000, () -> server.chat.sent(me.userId).size() == 1);
		Chat.Message m = server.chat.sent(me.userId).get(0);
		assertEquals("hello there", m.content);
		ARIACipher cipher = new ARIACipher(room.getSharedPreferences("TALK", 0).getString("DBEN_KEY", ""));
		AppHost.waitFor("the bubble sent", 10000, () -> {
			List<MsgInfo> list = sql.getExecuteMsg().getMessageItems(friend.userId, 2, -1, true, 50, cipher, room);
			return list.size() == 1 && list.get(0).getIsSend() == 1;
		});
		List<MsgInfo> list = sql.getExecuteMsg().getMessageItems(friend.userId, 2, -1, true, 50, cipher, room);
		assertEquals(m.msgId, list.get(0).getMsgId());
		assertTrue(server.chat.queued(friend.userId).contains(m));
	}
}
