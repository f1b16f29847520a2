/*
 * Drives a one-to-one room's emoticon panel against the test server under Robolectric. A built-in
 * face is tapped into the text field, and the test checks the field and the history table. The
 * panel's shop tab then leads through the list, category and detail screens, where a package is
 * downloaded. Once the room resumes, that package's tab shows in the panel, and one of its
 * stickers is staged and sent with the text. Two helpers find the grid page on screen and a tab by
 * its id, and throw AssertionError when neither is found.
 */
package com.net.two.nine.three.tel.telink.fragment.activity.chatroom;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.AppHost;
import com.net.two.nine.three.tel.telink.CalviviaTalkApplication;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.db.renewal.ExecuteEmoticon;
import com.net.two.nine.three.tel.telink.fragment.activity.EmoticonDownLoadDetail;
import com.net.two.nine.three.tel.telink.fragment.activity.EmoticonDownLoadList;
import com.net.two.nine.three.tel.telink.fragment.activity.EmoticonSearchCategList;
import com.net.two.nine.three.tel.telink.utils.view.emoticon.EmoticonTabLayout;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import telink.server.Account;
import telink.server.Chat;
import telink.server.TalkServer;

/**
 * The smiley panel of a 1:1 room: a built-in emoticon goes inline into the text; the panel's shop
 * tab leads to a category's package, got for free (1932, 1934, 1936, items over 9500), whose tab
 * then appears in the panel; one of its stickers goes with the text (1300 temp_1).
 */
@RunWith(RobolectricTestRunner.class)
public class EmoticonChatTest {

	@Test
	public void inlineEmoticonAndSticker() throws Exception {
		TalkServer server = AppHost.server();
		AppHost.phoneIn("jp");
		Account me = server.addPhoneAccount("9012341271", "JP", "Sticker Me");
		Account friend = server.addPhoneAccount("9012341272", "JP", "Sticker Friend");
		AppHost.signIn(me);
		AppHost.friendOnDevice(friend.userId, friend.nickName);
		ActivityController<TalkChatRoomActivity> ctl = AppHost.openChatRoom(me, friend.userId, 331331);
		TalkChatRoomActivity room = ctl.get();
		ExecuteEmoticon db = ((CalviviaTalkApplication) RuntimeEnvironment.getApplication()).getPlayotoSql().getExecuteEmoticon();
		View panel = room.findViewById(R.id.item_chatroom_emo);
		EditText text = (EditText) room.findViewById(R.id.et_txt_msg);

		// the smiley opens the built-in set; its first face goes into the text as a picture
		AppHost.tap(room.findViewById(R.id.rl_emoticon_btn));
		// Runs the main looper's posted work so the panel is laid out before its visibility and
		// grid are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, panel.getVisibility());
		GridView faces = grid(panel);
		faces.performItemClick(faces.getChildAt(0), 0, 0);
		// The field holds the face's code as plain text, drawn by exactly one ImageSpan, and the
		// same code heads the emoticon history.
		assertEquals("<omg>", text.getText().toString());
		assertEquals(1, text.getText().getSpans(0, text.length(), ImageSpan.class).length);
		assertEquals("<omg>", db.getEmoticonHistoryItems().get(0));

		// the shop tab: a category, its package, got for free
		AppHost.tap(tab(panel, "EMOTICON_MORE"));
		// Pauses the room before the shop screens take over, as leaving it on a device would; the
		// resume further down undoes this.
		ctl.pause();
		EmoticonDownLoadList shop = AppHost.next(room, EmoticonDownLoadList.class);
		AppHost.tap(shop.findViewById(R.id.tv_emoticon_category_list));
		ListView catgs = (ListView) shop.findViewById(R.id.lv_emoticon_category_list);
		// Categories arrive from the server later, so this waits until the list holds exactly two.
		AppHost.waitFor("the categories", 10000, () -> catgs.getCount() == 2);
		catgs.performItemClick(catgs.getChildAt(0), 0, 0);
		EmoticonSearchCategList rounds = AppHost.next(shop, EmoticonSearchCategList.class);
		ListView list = (ListView) rounds.findViewById(R.id.lv_emoticon_sc_list);
		AppHost.waitFor("the category's packages", 10000, () -> AppHost.shownTexts(list).contains("Star Lights"));
		// The package row may come first or second, so the position is the one whose shown texts
		// contain the package name.
		int at = AppHost.shownTexts(list.getChildAt(0)).contains("Star Lights") ? 0 : 1;
		list.performItemClick(list.getChildAt(at), at, at);
		EmoticonDownLoadDetail detail = AppHost.next(rounds, EmoticonDownLoadDetail.class);
		AppHost.waitFor("the detail", 10000,
				() -> "Star Lights".equals(((TextView) detail.findViewById(R.id.tv_emoticon_download_detail_name)).getText().toString()));
		AppHost.tap(detail.findViewById(R.id.btn_emoticon_download_detail_download));
		// The detail screen finishes once the download succeeds; after that the account on the
		// server records the package with the value "1".
		AppHost.waitFor("the package downloaded", 10000, detail::isFinishing);
		assertEquals("1", me.emoticons.get("E1003"));

		// back in the room its tab is in the panel; a sticker from it is staged and sent with the text
		ctl.resume();
		// Idles after resuming so the room can rebuild the panel's tabs, including the new
		// package's tab.
		shadowOf(Looper.getMainLooper()).idle();
		AppHost.tap(room.findViewById(R.id.rl_emoticon_btn));
		shadowOf(Looper.getMainLooper()).idle();
		AppHost.tap(tab(panel, "E1003"));
		shadowOf(Looper.getMainLooper()).idle();
		GridView stickers = grid(panel);
		// The downloaded package holds two stickers, and its grid lists both.
		assertEquals(2, stickers.getCount());
		stickers.performItemClick(stickers.getChildAt(0), 0, 0);
		// Tapping a sticker only stages it in the action bar. Sending posts the text together with
		// the sticker id in temp1 and the package id in temp3, and then hides the bar.
		assertEquals(View.VISIBLE, room.findViewById(R.id.ll_chatroom_action_emoticon).getVisibility());
		AppHost.tap(room.findViewById(R.id.rl_text_send));
		AppHost.waitFor("the message on the server", 10000, () -> server.chat.sent(me.userId).size() == 1);
		Chat.Message m = server.chat.sent(me.userId).get(0);
		assertEquals("<omg>", m.content);
		assertEquals("E1003_01", m.temp1);
		assertEquals("E1003", m.temp3);
		assertEquals(View.GONE, room.findViewById(R.id.ll_chatroom_action_emoticon).getVisibility());
		assertEquals("E1003_01", db.getEmoticonHistoryItems().get(0));
	}

	/** The grid of the panel's page on screen. */
	private static GridView grid(View panel) {
		ViewGroup pager = (ViewGroup) panel.findViewById(R.id.pg_emoticon);
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			// A page counts as on screen when its left edge equals the pager's scroll offset and
			// it is shown. It is either a GridView itself or holds one as its first child.
			if (page.getLeft() == pager.getScrollX() && page.isShown())
				return page instanceof GridView ? (GridView) page : (GridView) ((ViewGroup) page).getChildAt(0);
		}
		throw new AssertionError("no emoticon page shown");
	}

	/** The panel's tab of a package (or of the shop, EMOTICON_MORE). */
	private static View tab(View panel, String tabId) {
		ViewGroup tabs = (ViewGroup) panel.findViewById(R.id.ll_emoticon_tab);
		// Each child is cast to EmoticonTabLayout and matched on its tab item's id, so a child of
		// any other type would throw ClassCastException.
		for (int i = 0; i < tabs.getChildCount(); i++)
			if (tabId.equals(((EmoticonTabLayout) tabs.getChildAt(i)).tabItem.getTabId()))
				return tabs.getChildAt(i);
		throw new AssertionError("no tab " + tabId);
	}
}
