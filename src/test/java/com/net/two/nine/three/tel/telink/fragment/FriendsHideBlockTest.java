/*
 * Checks hiding and blocking friends through the Friends tab's long-press menu, and undoing each
 * in the matching Friend settings screen. Three accounts are made friends after sign-in, then
 * acted on in order: hide and show, block and unblock, and finally a block attempt on a friend who
 * has left. menu long-presses a named row and returns the DialogFriendsListItemLongClick it opens,
 * and row finds a settings-list row by its shown text. Results are read from the device's friend
 * table, where 1 means set and 2 means cleared, and for blocking also from the server's relation,
 * which holds the strings "1" and "2".
 */
package com.net.two.nine.three.tel.telink.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;

import com.net.two.nine.three.tel.telink.AppHost;
import com.net.two.nine.three.tel.telink.CalviviaTalkApplication;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.activity.slide.FriendsBlockActivity;
import com.net.two.nine.three.tel.telink.activity.slide.FriendsHideActivity;
import com.net.two.nine.three.tel.telink.db.renewal.ExecuteFRelationInfo;
import com.net.two.nine.three.tel.telink.dialog.DialogFriendsListItemLongClick;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import telink.server.Account;
import telink.server.TalkServer;

/** Hiding a friend (local) and blocking one (1205) from the Friends tab, undone in Friend settings. */
@RunWith(RobolectricTestRunner.class)
public class FriendsHideBlockTest {

	@Test
	public void hideAndBlockFriends() throws Exception {
		TalkServer server = AppHost.server();
		AppHost.phoneIn("jp");
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSimOperator("44010");
		shadowOf(tm).setSimOperatorName("NTT DOCOMO");
		Account me = server.addAccount("hide-me@mail.test", "my-pw123", "Hide Me");
		Account hidden = server.addAccount("hide-friend@mail.test", "friend-pw1", "Hide Friend");
		hidden.searchId = "hidefriend11b";
		Account blocked = server.addAccount("block-friend@mail.test", "friend-pw2", "Block Friend");
		blocked.searchId = "blockfriend11b";
		Account gone = server.addAccount("block-gone@mail.test", "friend-pw3", "Block Gone");
		gone.searchId = "blockgone11b";
		AppHost.signIn(me);
		AppHost.bindTalkService();
		// Friendships are made after the talk service is bound. friendsTab then waits until all
		// three names are listed before any menu is opened.
		for (Account a : new Account[] { hidden, blocked, gone })
			AppHost.makeFriend(a);
		ExecuteFRelationInfo friends = ((CalviviaTalkApplication) RuntimeEnvironment.getApplication()).getPlayotoSql().getExecuteFRelation();
		Activity main = AppHost.friendsTab("Hide Friend", "Block Friend", "Block Gone");

		// hide: local only, the friend leaves the list; Friend settings > Hide shows it back
		AppHost.tap(menu(main, "Hide Friend").findViewById(R.id.ll_friendslist_item_longclick_hide));
		AppHost.waitFor("the hidden friend gone from the list", 5000, () -> AppHost.friendRow(main, "Hide Friend") < 0);
		// The hide flag is 1 here. After the settings button it becomes 2, not 0, which is the
		// value the next wait looks for.
		assertEquals(1, friends.searchFriend(hidden.userId).getIsHide());
		// The Hide settings screen is built straight from an Intent and set up, then the friend's
		// row button is tapped.
		Activity hide = Robolectric.buildActivity(FriendsHideActivity.class, new Intent(main, FriendsHideActivity.class)).setup().get();
		AppHost.tap(row(hide, "Hide Friend").findViewById(R.id.rl_modify_body_button));
		AppHost.waitFor("the friend shown again", 5000, () -> friends.searchFriend(hidden.userId).getIsHide() == 2);

		// block: 1205 on the stand-in, the list refreshes; Friend settings > Block unblocks
		AppHost.tap(menu(main, "Block Friend").findViewById(R.id.ll_friendslist_item_longclick_block));
		AppHost.waitFor("the blocked friend gone from the list", 10000, () -> AppHost.friendRow(main, "Block Friend") < 0);
		// The server keeps isBlock as a string and the device as an int, so both are checked: "1"
		// and 1 while blocked, "2" and 2 after unblocking.
		assertEquals("1", server.social.relation(me.userId, blocked.userId).isBlock);
		assertEquals(1, friends.searchFriend(blocked.userId).getIsBlock());
		Activity block = Robolectric.buildActivity(FriendsBlockActivity.class, new Intent(main, FriendsBlockActivity.class)).setup().get();
		AppHost.tap(row(block, "Block Friend").findViewById(R.id.rl_modify_body_button));
		AppHost.waitFor("the friend unblocked", 10000, () -> friends.searchFriend(blocked.userId).getIsBlock() == 2);
		assertEquals("2", server.social.relation(me.userId, blocked.userId).isBlock);
		// The block settings screen is finished before the third case, which works only through
		// the main screen's menu.
		block.finish();

		// a friend who has left cannot be blocked: the stand-in answers -507 and the list says so
		AppHost.leave(gone);
		AppHost.tap(menu(main, "Block Gone").findViewById(R.id.ll_friendslist_item_longclick_block));
		// Waits for a showing dialog whose text is the network-check message followed by "(-507)".
		AppHost.waitFor("the error", 10000, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& AppHost.shownTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(main.getString(R.string.cm_cmt_check_network) + "(-507)"));
		// A failed block leaves the device flag at 2 and the friend still in the list.
		assertEquals(2, friends.searchFriend(gone.userId).getIsBlock());
		assertTrue(AppHost.friendRow(main, "Block Gone") >= 0);
	}

	/** Long-presses the friend's row in the Friends tab; returns the menu it opens. */
	private static Dialog menu(Activity main, String name) {
		ListView list = (ListView) main.findViewById(R.id.lv_fglist_list);
		int row = AppHost.friendRow(main, name);
		// getView(row, null, list) builds a fresh row view for the listener. The position doubles
		// as the id.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(row, null, list), row, row);
		Dialog menu = ShadowDialog.getLatestDialog();
		assertTrue(menu instanceof DialogFriendsListItemLongClick && menu.isShowing());
		// Idles the main looper after the menu appears, so work it posted has run before its items
		// are tapped.
		shadowOf(Looper.getMainLooper()).idle();
		return menu;
	}

	/** The row of a Friend settings list that shows the name. */
	private static View row(Activity settings, String name) throws Exception {
		ListView list = (ListView) settings.findViewById(R.id.lv_modify_flist);
		// Waits only until the list has some child, then scans the drawn children. If the name is
		// absent it throws an AssertionError.
		AppHost.waitFor(name + " in the list", 5000, () -> list.getChildCount() > 0);
		for (int i = 0; i < list.getChildCount(); i++) {
			View v = list.getChildAt(i);
			if (AppHost.shownTexts(v).contains(name))
				return v;
		}
		throw new AssertionError(name + " not in the list");
	}
}
