/*
 * Tests sending text from a friend's 1:1 room against the in-process server. The first test
 * follows one send into the server, into the device's message DB and onto the bubble. It reads the
 * DB through a cipher built from the app's stored key. The second fakes a Wi-Fi-only device with
 * no mobile NetworkInfo and checks that a send still reaches the server. The third sends to an
 * account the server does not know and expects a refusal dialog with nothing stored.
 */
package com.net.two.nine.three.tel.telink.fragment.activity.chatroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.AppHost;
import com.net.two.nine.three.tel.telink.CalviviaTalkApplication;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.db.renewal.MsgInfo;
import com.net.two.nine.three.tel.telink.db.renewal.PlayOTOSQLiteExecute;
import com.net.two.nine.three.tel.telink.dialog.DialogDefault;
import com.net.two.nine.three.tel.telink.utils.aria.ARIACipher;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import telink.server.Account;
import telink.server.Chat;
import telink.server.TalkServer;

/** Sending a text from a friend's 1:1 room: 1300 on the chat link, the bubble marked sent. */
@RunWith(RobolectricTestRunner.class)
public class ChatSendTest {

	@Test
	public void sendText() throws Exception {
		TalkServer server = AppHost.server();
		AppHost.phoneIn("jp");
		Account me = server.addPhoneAccount("9012341201", "JPN", "Chat Sender");
		Account friend = server.addPhoneAccount("9012341202", "JPN", "Chat Friend");
		AppHost.signIn(me);
		AppHost.friendOnDevice(friend.userId, friend.nickName);
		TalkChatRoomActivity room = AppHost.openChatRoom(me, friend.userId, 331331).get();

		((EditText) room.findViewById(R.id.et_txt_msg)).setText("hello there");
		// Runs work posted by the text change before the send tap.
		shadowOf(Looper.getMainLooper()).idle();
		AppHost.tap(room.findViewById(R.id.rl_text_send));
		PlayOTOSQLiteExecute sql = ((CalviviaTalkApplication) RuntimeEnvironment.getApplication()).getPlayotoSql();
		// The cipher is built from the key kept under DBEN_KEY in the TALK preferences, so
		// getMessageItems can read the stored rows.
		ARIACipher cipher = new ARIACipher(room.getSharedPreferences("TALK", 0).getString("DBEN_KEY", ""));
		AppHost.waitFor("the bubble marked sent", 10000, () -> {
			// Polls the friend's room in the DB; the send is done when exactly one message exists
			// and its isSend flag is 1.
			List<MsgInfo> list = sql.getExecuteMsg().getMessageItems(friend.userId, 2, -1, true, 50, cipher, room);
			return list.size() == 1 && list.get(0).getIsSend() == 1;
		});
		// one message on the server, its id in the DB; the friend has no link, so it waits for 1331
		assertEquals(1, server.chat.sent(me.userId).size());
		Chat.Message m = server.chat.sent(me.userId).get(0);
		assertEquals("hello there", m.content);
		// The DB row carries the same message id the server assigned.
		assertEquals(m.msgId, sql.getExecuteMsg().getMessageItems(friend.userId, 2, -1, true, 50, cipher, room).get(0).getMsgId());
		assertEquals(Chat.SENT, server.chat.state(m.msgId, friend.userId));
		assertTrue(server.chat.queued(friend.userId).contains(m));
		// the bubble: the text, and 1 not yet read
		AppHost.waitFor("the bubble's count", 5000, () -> AppHost.shownTexts(room.findViewById(R.id.lv_chatroom)).contains("1"));
		assertTrue(AppHost.shownTexts(room.findViewById(R.id.lv_chatroom)).contains("hello there"));
		// A successful send clears the input box.
		assertEquals("", ((EditText) room.findViewById(R.id.et_txt_msg)).getText().toString());
	}

	@Test
	public void sendTextOnWifiOnlyDevice() throws Exception {
		TalkServer server = AppHost.server();
		AppHost.phoneIn("jp");
		// a tablet on Wi-Fi with no mobile data: the system has no NetworkInfo for TYPE_MOBILE
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Connectivity is set before sign-in, so the app sees a connected Wi-Fi network and a null
		// mobile entry from the start.
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		// The active network is Wi-Fi, matching the only connected type.
		shadowOf(cm).setActiveNetworkInfo(wifi);
		Account me = server.addPhoneAccount("9012341204", "JPN", "Chat Sender");
		Account friend = server.addPhoneAccount("9012341205", "JPN", "Chat Friend");
		AppHost.signIn(me);
		AppHost.friendOnDevice(friend.userId, friend.nickName);
		TalkChatRoomActivity room = AppHost.openChatRoom(me, friend.userId, 331331).get();

		((EditText) room.findViewById(R.id.et_txt_msg)).setText("hello over wifi");
		shadowOf(Looper.getMainLooper()).idle();
		AppHost.tap(room.findViewById(R.id.rl_text_send));
		// Only the server side is checked here; success means the missing mobile info did not
		// block the send.
		AppHost.waitFor("the message on the server", 10000, () -> server.chat.sent(me.userId).size() == 1);
		assertEquals("hello over wifi", server.chat.sent(me.userId).get(0).content);
	}

	@Test
	public void sendToAccountGoneIsRefused() throws Exception {
		TalkServer server = AppHost.server();
		AppHost.phoneIn("jp");
		Account me = server.addPhoneAccount("9012341203", "JPN", "Chat Sender");
		AppHost.signIn(me);
		// a friend the device knows whose account the server no longer has
		AppHost.friendOnDevice("99999001", "Gone Friend");
		TalkChatRoomActivity room = AppHost.openChatRoom(me, "99999001", 331331).get();

		((EditText) room.findViewById(R.id.et_txt_msg)).setText("anyone?");
		shadowOf(Looper.getMainLooper()).idle();
		AppHost.tap(room.findViewById(R.id.rl_text_send));
		// Waits until a DialogDefault is the latest dialog and is showing.
		AppHost.waitFor("the 1300 refusal", 10000, () -> ShadowDialog.getLatestDialog() instanceof DialogDefault && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(room.getString(R.string.exception_id_not_exist), ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
		// The refused send leaves nothing on the server.
		assertTrue(server.chat.sent(me.userId).isEmpty());
	}
}
