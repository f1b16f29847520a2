/*
 * Runs one group chat room through its notice and right-menu actions against the in-process
 * server. It checks the notice toast before any notice exists, then makes a notice from a
 * long-pressed message and reads it back from the group and from Ann's inbox. Next it toggles
 * alerts and favourite and watches the server member flags, then checks the export share intent
 * and the file it points to, and opens the report screen. menuItem is package-visible so
 * ChatRoomMembersTest reuses it. It opens the right menu, waits for the row with a given icon
 * through position, and clicks it.
 */
package com.net.two.nine.three.tel.telink.fragment.activity.chatroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.net.two.nine.three.tel.telink.AppHost;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.activity.view.right.ChatroomRightSlideDialog;
import com.net.two.nine.three.tel.telink.dialog.DialogThreeSelected;
import com.net.two.nine.three.tel.telink.fragment.activity.TalkChatRoomDeclareActivity;
import com.net.two.nine.three.tel.telink.info.RightSlideItem;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import telink.server.Account;
import telink.server.Chat;
import telink.server.Social;
import telink.server.TalkServer;

/** J13, J14 and the report: a group's notice (1975) from a long-pressed message, and the room's right menu: alerts (1335), favourite (1235), export, report. */
@RunWith(RobolectricTestRunner.class)
public class ChatRoomSettingsTest {

	@Test
	public void noticeAndRightMenu() throws Exception {
		TalkServer server = AppHost.server();
		AppHost.phoneIn("jp");
		Account me = server.addPhoneAccount("9012345811", "JP", "Room Me");
		Account ann = server.addPhoneAccount("9012345812", "JP", "Room Ann");
		Social.Group g = server.social.newGroup(me.userId, "Choir");
		g.members.put(ann.userId, new Social.Member());
		AppHost.signIn(me);
		AppHost.friendOnDevice(ann.userId, ann.nickName);
		AppHost.groupOnDevice(g);
		TalkChatRoomActivity room = AppHost.openChatRoom(me, g.groupId, -1).get();
		ListView list = (ListView) room.findViewById(R.id.lv_chatroom);

		// no notice yet: the title button says so
		AppHost.tap(room.findViewById(R.id.ll_cm_title_bar_right_1));
		// With no notice set, the title button only shows a toast and opens nothing.
		assertEquals(room.getString(R.string.s_group_no_notice_202), ShadowToast.getTextOfLatestToast());

		// Ann's message made the notice: long press, Notice, OK; 1975 posts it to the room
		server.chat.send(ann.userId, g.groupId, true, "1", "Practice at noon");
		AppHost.waitFor("Ann's bubble", 10000, () -> row(list, "Practice at noon") != null);
		row(list, "Practice at noon").findViewById(R.id.tv_chatroom_msg_text).performLongClick();
		Dialog menu = ShadowDialog.getLatestDialog();
		assertTrue(menu instanceof DialogThreeSelected);
		// In the three-choice long-press menu, the third row makes the message the group notice;
		// the OK below confirms it.
		menu.findViewById(R.id.rl_select_3).performClick();
		AppHost.dialog().findViewById(R.id.btn_ok).performClick();
		AppHost.waitFor("the notice toast", 10000, () -> room.getString(R.string.s_group_notice_regist_202).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Practice at noon", g.notice);
		assertEquals(me.userId, g.noticeSender);
		// The notice is posted into the room as a message, so it is the last one in Ann's inbox.
		Chat.Message notice = server.chat.received(ann.userId).get(server.chat.received(ann.userId).size() - 1);
		assertEquals("33", notice.type);
		assertEquals("Practice at noon", notice.content);

		// the right menu: alerts off (1335), favourite (1235)
		menuItem(room, R.drawable.settings_ico_notification_sound);
		// Alerts are confirmed through my member entry on the server group, not through the UI.
		AppHost.waitFor("alerts off on the stand-in", 10000, () -> "1".equals(g.members.get(me.userId).isAlarmOff));
		menuItem(room, R.drawable.cm_ico_favorites_on);
		AppHost.waitFor("a favourite on the stand-in", 10000, () -> "1".equals(g.members.get(me.userId).isFavorites));

		// export: the room's text in a file, handed on by ACTION_SEND_MULTIPLE
		while (shadowOf(room).getNextStartedActivity() != null)
			;
		// The loop above drains earlier started activities, so the next one after this tap is the
		// export's share intent.
		menuItem(room, R.drawable.settings_ico_export_chat);
		Intent share = shadowOf(room).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
		ArrayList<Uri> files = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		// Reads the exported file from the first stream Uri's path as UTF-8.
		String text = new String(Files.readAllBytes(new File(files.get(0).getPath()).toPath()), "UTF-8");
		// Each line is expected in the form "sender name : text".
		assertTrue(text, text.contains("Room Ann : Practice at noon"));

		// report: the report screen
		menuItem(room, R.drawable.settings_ico_report_message);
		// The report row starts the declare screen; only the started intent's component is
		// checked.
		assertEquals(TalkChatRoomDeclareActivity.class.getName(), shadowOf(room).getNextStartedActivity().getComponent().getClassName());
	}

	/** Opens the room's right menu and taps its row with the given icon. */
	static void menuItem(TalkChatRoomActivity room, int icon) throws Exception {
		// Opens the right menu on each call; it is a fresh ChatroomRightSlideDialog each time.
		AppHost.tap(room.findViewById(R.id.ll_cm_title_bar_right_2));
		Dialog menu = ShadowDialog.getLatestDialog();
		assertTrue(menu instanceof ChatroomRightSlideDialog);
		ListView items = (ListView) menu.findViewById(R.id.lv_chatroom_right_group_menu);
		// The menu rows can fill in after the dialog shows, so this waits until a row with the
		// icon exists.
		AppHost.waitFor("the menu's rows", 10000, () -> position(items, icon) >= 0);
		int i = position(items, icon);
		// performItemClick needs the laid-out child, found as the adapter position minus the first
		// visible position, so the row must be on screen.
		items.performItemClick(items.getChildAt(i - items.getFirstVisiblePosition()), i, i);
	}

	/**
	 * Position of the first item whose itemResId equals the icon, or -1 when no row has it yet.
	 */
	private static int position(ListView items, int icon) {
		for (int i = 0; i < items.getAdapter().getCount(); i++)
			if (((RightSlideItem) items.getAdapter().getItem(i)).itemResId == icon)
				return i;
		return -1;
	}

	/** The shown row of the list holding a text, or null. */
	private static View row(ListView list, String text) {
		// Only laid-out children are searched, so a row scrolled off screen gives null.
		for (int i = 0; i < list.getChildCount(); i++) {
			View child = list.getChildAt(i);
			if (child instanceof ViewGroup && AppHost.shownTexts(child).contains(text))
				return child;
		}
		return null;
	}
}
