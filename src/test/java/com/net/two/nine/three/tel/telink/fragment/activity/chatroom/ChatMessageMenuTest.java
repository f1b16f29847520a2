/*
 * Drives one signed-in 1:1 chat room against the in-process TalkServer, stepping through the
 * bubble actions in a fixed order. A friend's message and my own send first put two bubbles in the
 * room. The test then opens the read-state dialog on my bubble, copies the friend's text and
 * deletes mine from the long-press menu. Last, it cuts the network to make two sends fail, deletes
 * one and resends the other. The send helper types and taps send, and row finds the on-screen list
 * child that shows a given text. Later server counts rely on the earlier steps, because a deleted
 * message still stays in the sender's sent list.
 */
package com.net.two.nine.three.tel.telink.fragment.activity.chatroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.AppHost;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.dialog.DialogMessageStateSingle;
import com.net.two.nine.three.tel.telink.dialog.DialogSelected;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import telink.server.Account;
import telink.server.Chat;
import telink.server.TalkServer;

/** Tapping my bubble's count to see who read it (1333); copy and delete (1338) from a long press; resending or deleting a send that failed with the network down. */
@RunWith(RobolectricTestRunner.class)
public class ChatMessageMenuTest {

	@Test
	public void whoReadCopyDeleteResend() throws Exception {
		TalkServer server = AppHost.server();
		AppHost.phoneIn("jp");
		Account me = server.addPhoneAccount("9012341231", "JPN", "Menu Me");
		Account friend = server.addPhoneAccount("9012341232", "JPN", "Menu Friend");
		AppHost.signIn(me);
		AppHost.friendOnDevice(friend.userId, friend.nickName);
		TalkChatRoomActivity room = AppHost.openChatRoom(me, friend.userId, 331331).get();
		ListView list = (ListView) room.findViewById(R.id.lv_chatroom);

		server.chat.send(friend.userId, me.userId, false, "1", "copy me");
		send(room, "read this");
		// Waits until the server holds exactly one message from me and the list shows both the
		// friend's text and the "1" count under my own bubble.
		AppHost.waitForWithClock("both bubbles", 10000, () -> server.chat.sent(me.userId).size() == 1
				&& AppHost.shownTexts(list).contains("copy me") && AppHost.shownTexts(list).contains("1"));
		// My only sent message; marking it read as the friend gives the state dialog a read entry
		// to show.
		Chat.Message mine = server.chat.sent(me.userId).get(0);
		server.chat.read(friend.userId, mine.msgId);

		// who read: the count under my bubble opens the state dialog, filled by 1333
		AppHost.tap(row(list, "read this").findViewById(R.id.ll_right_state));
		// getLatestDialog returns the most recently created dialog, so the tap on the count must
		// already have opened the state dialog.
		Dialog state = ShadowDialog.getLatestDialog();
		assertTrue(state instanceof DialogMessageStateSingle);
		View read = state.findViewById(R.id.ll_read);
		// The body only shows once the reply has arrived, so the assertions below would race
		// without this wait.
		AppHost.waitFor("the 1333 reply", 10000, () -> state.findViewById(R.id.ll_msg_state_body_single).isShown());
		assertEquals(View.VISIBLE, read.getVisibility());
		assertEquals("Menu Friend", ((TextView) state.findViewById(R.id.tv_name)).getText().toString());
		assertFalse(((TextView) state.findViewById(R.id.tv_read_date)).getText().toString().isEmpty());
		state.dismiss();

		// copy the friend's text
		row(list, "copy me").findViewById(R.id.tv_chatroom_msg_text).performLongClick();
		Dialog menu = ShadowDialog.getLatestDialog();
		assertTrue(menu instanceof DialogSelected);
		// Runs the main looper's pending work so the menu is laid out before its first row (copy)
		// is tapped.
		shadowOf(Looper.getMainLooper()).idle();
		AppHost.tap(menu.findViewById(R.id.rl_select_1));
		ClipboardManager clipboard = (ClipboardManager) room.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("copy me", clipboard.getText().toString());

		// delete mine: 1338, then gone from the room here and on the server
		row(list, "read this").findViewById(R.id.tv_chatroom_msg_text).performLongClick();
		// Lets the second long-press menu settle before tapping its second row, which deletes.
		shadowOf(Looper.getMainLooper()).idle();
		AppHost.tap(ShadowDialog.getLatestDialog().findViewById(R.id.rl_select_2));
		AppHost.waitFor("the bubble deleted", 10000, () -> !AppHost.shownTexts(list).contains("read this"));
		// The message object stays in the server's sent list and is only marked as deleted by me,
		// so the sent count stays at 1 below.
		assertTrue(mine.deletedBy.contains(me.userId));

		// with no network the send fails: a toast and the resend buttons; back online, resend
		ConnectivityManager cm = (ConnectivityManager) room.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Keeps the current Wi-Fi and mobile infos so both can be restored before the resend.
		NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI), mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// Both types are replaced with disconnected infos, so the app finds no usable network when
		// the next send starts.
		for (int type : new int[] { ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE })
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, false, NetworkInfo.State.DISCONNECTED));
		send(room, "retry me");
		AppHost.waitFor("the failed send", 10000, () -> row(list, "retry me") != null && row(list, "retry me").findViewById(R.id.ll_send_fail).isShown());
		assertEquals(room.getString(R.string.cm_cmt_check_network), ShadowToast.getTextOfLatestToast());
		// Still one: the failed send never reached the server, and the deleted "read this" is
		// still counted.
		assertEquals(1, server.chat.sent(me.userId).size());
		// a failed message deleted from its row is gone, and never sent
		send(room, "drop me");
		AppHost.waitFor("the second failed send", 10000, () -> row(list, "drop me") != null && row(list, "drop me").findViewById(R.id.ll_send_fail).isShown());
		// The delete button on a failed row drops the message locally, so nothing is queued for a
		// later resend.
		AppHost.tap(row(list, "drop me").findViewById(R.id.ibtn_resend_delete));
		AppHost.waitFor("the failed message deleted", 10000, () -> row(list, "drop me") == null);
		// Both saved infos must be back before the resend tap, or the resend would fail the same
		// way.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		AppHost.tap(row(list, "retry me").findViewById(R.id.ibtn_resend));
		// Two means "read this" plus the resent "retry me"; the deleted "drop me" never arrives,
		// so the count would be three if it had.
		AppHost.waitFor("the resent message", 10000, () -> server.chat.sent(me.userId).size() == 2
				&& !row(list, "retry me").findViewById(R.id.ll_send_fail).isShown());
		assertEquals("retry me", server.chat.sent(me.userId).get(1).content);
		// A non-null state shows that the server recorded the resent message against the friend as
		// a recipient.
		assertNotNull(server.chat.state(server.chat.sent(me.userId).get(1).msgId, friend.userId));
	}

	/**
	 * Idling between setText and the tap lets main-thread work posted by the text change run
	 * before send is pressed.
	 */
	private static void send(TalkChatRoomActivity room, String text) {
		((EditText) room.findViewById(R.id.et_txt_msg)).setText(text);
		shadowOf(Looper.getMainLooper()).idle();
		AppHost.tap(room.findViewById(R.id.rl_text_send));
	}

	/** The shown row of the list holding a text, or null. */
	private static View row(ListView list, String text) {
		// Only the children laid out now are searched, so a row scrolled off screen gives null;
		// the first match wins.
		for (int i = 0; i < list.getChildCount(); i++) {
			View child = list.getChildAt(i);
			// Only ViewGroup children count as rows; shownTexts then looks at every text inside
			// the row.
			if (child instanceof ViewGroup && AppHost.shownTexts(child).contains(text))
				return child;
		}
		return null;
	}
}
