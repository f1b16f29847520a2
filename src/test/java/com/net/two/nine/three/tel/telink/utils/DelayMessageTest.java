package com.net.two.nine.three.tel.telink.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.AppHost;
import com.net.two.nine.three.tel.telink.CalviviaTalkApplication;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.db.renewal.FRelationInfo;
import com.net.two.nine.three.tel.telink.db.renewal.GRelationInfo;
import com.net.two.nine.three.tel.telink.db.renewal.PlayOTOSQLiteExecute;
import com.net.two.nine.three.tel.telink.dialog.DialogDefault;
import com.net.two.nine.three.tel.telink.fragment.activity.MainFragmentActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import telink.server.Account;
import telink.server.Chat;
import telink.server.Social;
import telink.server.TalkServer;

/** Messages that came while the app was closed: fetched page by page (1331) on opening, senders and rooms resolved (1230, 1350), acknowledged (1313). */
@RunWith(RobolectricTestRunner.class)
public class DelayMessageTest {

	/**
	 * One sitting runs the fetch, the resolving of unknown senders and the group, the chat list
	 * and the forced-update branch. Later steps rely on state the earlier ones left, so the order
	 * matters.
	 */
	@Test
	public void offlineMessagesArriveOnOpening() throws Exception {
		TalkServer server = AppHost.server();
		AppHost.phoneIn("jp");
		Account me = server.addPhoneAccount("9012341451", "JP", "Offline Me");
		Account stranger = server.addPhoneAccount("9012341452", "JP", "Offline Stranger");
		Account master = server.addPhoneAccount("9012341453", "JP", "Offline Master");
		AppHost.signIn(me);
		// a group where I have joined, marked favourite with alerts off
		Social.Group group = AppHost.groupOf(server, master, "Offline Group", me);
		// The members map is keyed by user id. These flags are the strings "1" here and come back
		// as the ints 1 in the stored group, checked below.
		group.members.get(me.userId).isFavorites = "1";
		group.members.get(me.userId).isAlarmOff = "1";
		// while the app is closed: more than a 1331 page (10) from someone not on the device, and
		// one in a group the device does not know
		for (int i = 1; i <= 11; i++)
			server.chat.send(stranger.userId, me.userId, false, "1", "while away " + i);
		server.chat.send(master.userId, group.groupId, true, "1", "group while away");
		// 11 one-to-one messages plus 1 group message make 12. Eleven is more than a 1331 page of
		// 10, so the queue only empties after a second page.
		assertEquals(12, server.chat.queued(me.userId).size());

		// the user opens the app's main screen
		AppHost.bindTalkService();
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		AppHost.waitFor("the queue acknowledged", 15000, () -> server.chat.queued(me.userId).isEmpty());
		for (Chat.Message m : server.chat.received(me.userId))
			assertEquals(Chat.RECEIVED, server.chat.state(m.msgId, me.userId));
		TextView chatsCount = (TextView) main.findViewById(R.id.tv_main_menu_chats_cnt);
		// 12 is the two rooms' unread counts summed: 11 from the stranger plus 1 in the group.
		AppHost.waitFor("the Chats tab's count", 10000, () -> chatsCount.isShown() && "12".equals(chatsCount.getText().toString()));
		PlayOTOSQLiteExecute db = ((CalviviaTalkApplication) RuntimeEnvironment.getApplication()).getPlayotoSql();
		assertEquals(stranger.nickName, db.getExecuteFRelation().searchFriend(stranger.userId).getNickName());
		assertEquals(master.nickName, db.getExecuteFRelation().searchFriend(master.userId).getNickName());
		GRelationInfo stored = db.getExecuteGRelation().searchGRelationInfo(group.groupId);
		assertEquals(group.name, stored.getGroupName());
		// my own member entry (1350) gives the group my invite state and flags
		assertEquals(Arrays.asList(2, 1, 1), Arrays.asList(stored.getIsInvite(), stored.getIsFavorites(), stored.getIsAlarmOff()));

		// the Chats tab lists both rooms, named, with their unread counts
		AppHost.tap(main.findViewById(R.id.rl_main_menu_chats));
		View list = main.findViewById(R.id.lv_chatlist_list);
		// 8 texts are four per row for two rows. The group's row comes first, so indexes 0 and 3
		// are its name and count, and 4 and 7 are the stranger's.
		AppHost.waitFor("both rooms listed", 10000, () -> AppHost.shownTexts(list).size() == 8);
		List<String> rows = AppHost.shownTexts(list);
		assertEquals(Arrays.asList(group.name, "1", stranger.nickName, "11"), Arrays.asList(rows.get(0), rows.get(3), rows.get(4), rows.get(7)));

		// an app older than the version the server forces: 1331 answers -999, the update is asked
		// for and nothing is taken from the queue
		server.setAppVersion("1.0.1", true);
		// The finally clears the forced version even if an assertion fails, so the Friends tab
		// check below runs against a server that no longer forces it.
		try {
			Chat.Message late = server.chat.send(stranger.userId, me.userId, false, "1", "after the update");
			AppHost.tap(main.findViewById(R.id.rl_main_menu_list));
			DialogDefault update = AppHost.waitDialog("the update dialog", null);
			assertEquals(main.getString(R.string.intro_p_update_msg), AppHost.dialogText(update));
			assertTrue(update.findViewById(R.id.btn_cancel).isShown());
			// The late message is still the only one queued, which shows the -999 answer took
			// nothing.
			assertEquals(Arrays.asList(late), server.chat.queued(me.userId));
			update.findViewById(R.id.btn_ok).performClick();
			Intent store = shadowOf(main).getNextStartedActivity();
			assertEquals("market://details?id=" + main.getPackageName(), store.getDataString());
		} finally {
			server.setAppVersion(null, false);
		}

		// the Friends tab, opened above, lists the group among the groups and the favourites
		ListView friends = (ListView) main.findViewById(R.id.lv_fglist_list);
		// 2 rows, because the group appears once among the groups and once among the favourites,
		// since isFavorites was set above.
		AppHost.waitFor("the group in the Friends tab", 10000, () -> friends.isShown() && groupRows(friends, group.groupId) == 2);
	}

	private static int groupRows(ListView list, String groupId) {
		int n = 0;
		// The adapter is null until the list is filled. The loop then counts 0 and the wait keeps
		// polling.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			FRelationInfo info = (FRelationInfo) list.getAdapter().getItem(i);
			if (info.groupInfo != null && groupId.equals(info.groupInfo.getGroupId()))
				n++;
		}
		return n;
	}
}
