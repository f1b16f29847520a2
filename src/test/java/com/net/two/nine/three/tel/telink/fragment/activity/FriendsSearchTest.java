/*
 * Walks the friend search screen. A blank query and a search for the user's own ID are refused
 * with toasts, and no result panel appears. A search for another account's ID shows its name with
 * an Add button, and tapping Add turns the button into the free-call label, sets relation state 3
 * on the device and the server, and marks the other side with invite state 4 and befriended. A
 * second screen switches to number mode and finds an account by its granted 050 line. That account
 * leaves before Add, so the missing-ID error dialog appears and no state-3 relation to it exists.
 */
package com.net.two.nine.three.tel.telink.fragment.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.AppHost;
import com.net.two.nine.three.tel.telink.CalviviaTalkApplication;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.db.renewal.ExecuteFRelationInfo;
import com.net.two.nine.three.tel.telink.utils.view.CommonEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import telink.server.Account;
import telink.server.PhoneCallPackets;
import telink.server.Social;
import telink.server.TalkServer;

/** Finding a friend by search ID or 050 number (1225) and adding it (1210). */
@RunWith(RobolectricTestRunner.class)
public class FriendsSearchTest {

	@Test
	public void findAndAddFriend() throws Exception {
		TalkServer server = AppHost.server();
		AppHost.phoneIn("jp");
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		// The shadowed TelephonyManager reports this SIM operator code and name to the app.
		shadowOf(tm).setSimOperator("44010");
		shadowOf(tm).setSimOperatorName("NTT DOCOMO");
		Account me = server.addAccount("search-me@mail.test", "my-pw123", "Search Me");
		me.searchId = "searchme11b";
		Account friend = server.addAccount("search-friend@mail.test", "friend-pw1", "Search Friend");
		friend.searchId = "searchfriend11b";
		Account by050 = server.addAccount("search-050@mail.test", "friend-pw2", "By 050");
		// Gives the account a 050 line, whose number is typed into the number search below.
		PhoneCallPackets.grant050(server, by050.userId, "05011110011", 30);
		AppHost.signIn(me);
		AppHost.bindTalkService();
		ExecuteFRelationInfo friends = ((CalviviaTalkApplication) RuntimeEnvironment.getApplication()).getPlayotoSql().getExecuteFRelation();

		// nothing but spaces: asked to enter a search word, nothing sent
		Activity search = Robolectric.buildActivity(FriendsSearchActivity.class).setup().get();
		((CommonEditText) search.findViewById(R.id.et_friend_search)).setText("   ");
		AppHost.tap(search.findViewById(R.id.btn_friend_search));
		// This toast is asserted right after the tap with no wait, so the blank query is turned
		// down without any server round trip.
		assertEquals(search.getString(R.string.friend_search_enter_msg), ShadowToast.getTextOfLatestToast());
		// my own search ID
		((CommonEditText) search.findViewById(R.id.et_friend_search)).setText(me.searchId);
		AppHost.tap(search.findViewById(R.id.btn_friend_search));
		// Unlike the blank case, this toast is polled for, so it may arrive only after the search
		// has run.
		AppHost.waitFor("the search of myself", 10000, () -> search.getString(R.string.friend_search_yourself_msg).equals(ShadowToast.getTextOfLatestToast()));
		// A refused search leaves the result panel hidden.
		assertTrue(!search.findViewById(R.id.rl_friend_search_result).isShown());

		// the friend's search ID on the same screen: found and kept on the device, not yet a friend; Add makes it one
		Activity found = search;
		((CommonEditText) search.findViewById(R.id.et_friend_search)).setText(friend.searchId);
		AppHost.tap(search.findViewById(R.id.btn_friend_search));
		AppHost.waitFor("the search result", 10000, search.findViewById(R.id.rl_friend_search_result)::isShown);
		assertEquals("Search Friend", ((TextView) found.findViewById(R.id.tv_friend_result_nick_name)).getText().toString());
		TextView left = (TextView) found.findViewById(R.id.btn_friend_result_left);
		assertEquals(found.getString(R.string.renewal_add_friends), left.getText().toString());
		// Before Add, the device already holds a record for the found account, because
		// searchFriend returns non-null here, but its state is not 3.
		assertTrue(friends.searchFriend(friend.userId).getRelationState() != 3);
		AppHost.tap(left);
		// The button label switching from Add to free call is the sign that the add completed, so
		// the wait polls on it.
		AppHost.waitFor("the friend added", 10000, () -> found.getString(R.string.cm_free_call).equals(left.getText().toString()));
		assertEquals(3, friends.searchFriend(friend.userId).getRelationState());
		assertEquals("3", server.social.relation(me.userId, friend.userId).relationState);
		Social.Relation theirs = server.social.relation(friend.userId, me.userId);
		// The other account sees the link as invite state 4 with isBeFriend "1", while the user's
		// side holds state 3.
		assertEquals("4", theirs.inviteState);
		assertEquals("1", theirs.isBeFriend);

		// by 050 number; the account leaves before Add: the ID no longer exists
		Activity byNumber = Robolectric.buildActivity(FriendsSearchActivity.class).setup().get();
		// This view switches the screen to number search before the 050 number is typed.
		AppHost.tap(byNumber.findViewById(R.id.tv_friend_search_v_num));
		((CommonEditText) byNumber.findViewById(R.id.et_friend_search)).setText(by050.line050.number);
		AppHost.tap(byNumber.findViewById(R.id.btn_friend_search));
		AppHost.waitFor("the 050 search result", 10000, byNumber.findViewById(R.id.rl_friend_search_result)::isShown);
		assertEquals("By 050", ((TextView) byNumber.findViewById(R.id.tv_friend_result_nick_name)).getText().toString());
		AppHost.leave(by050);
		AppHost.tap(byNumber.findViewById(R.id.btn_friend_result_left));
		// The error counts only once the latest dialog exists, is showing, and its window texts
		// include the missing-ID message.
		AppHost.waitFor("the error", 10000, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& AppHost.shownTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(byNumber.getString(R.string.exception_id_not_exist)));
		// Passes when the relation is absent or is anything but state 3.
		assertTrue(server.social.relations(me.userId).get(by050.userId) == null || !"3".equals(server.social.relations(me.userId).get(by050.userId).relationState));
	}
}
