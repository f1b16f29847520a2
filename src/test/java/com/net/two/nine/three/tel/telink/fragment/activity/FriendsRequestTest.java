/*
 * Exercises the friend-request screen. Three accounts each record a friend link toward the user on
 * the server, and their records are pulled to the device through the search helper, so the request
 * screen's title shows a count of three. Accepting one must show the added toast, set relation
 * state 3 on the device and the server, and mark the asker's side as befriended. Refusing one must
 * set invite state 5 on both stores without a friendship and drop the title count to one.
 * Accepting a request from an account that has since left shows the missing-ID toast, and no live
 * record is left on the device.
 */
package com.net.two.nine.three.tel.telink.fragment.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.AppHost;
import com.net.two.nine.three.tel.telink.CalviviaTalkApplication;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.db.renewal.ExecuteFRelationInfo;
import com.net.two.nine.three.tel.telink.db.renewal.FRelationInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import telink.server.Account;
import telink.server.TalkServer;

/** Friend requests: accepting and refusing them (1257). */
@RunWith(RobolectricTestRunner.class)
public class FriendsRequestTest {

	@Test
	public void acceptAndRefuseRequests() throws Exception {
		TalkServer server = AppHost.server();
		AppHost.phoneIn("jp");
		// Gives the shadowed TelephonyManager a SIM operator code and name for the app to read
		// during the flow.
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSimOperator("44010");
		shadowOf(tm).setSimOperatorName("NTT DOCOMO");
		Account me = server.addAccount("request-me@mail.test", "my-pw123", "Request Me");
		Account accepted = asker(server, me, "Asker Accepted", "askeraccepted11b");
		Account refused = asker(server, me, "Asker Refused", "askerrefused11b");
		Account gone = asker(server, me, "Asker Gone", "askergone11b");
		AppHost.signIn(me);
		AppHost.bindTalkService();
		// This is the same device relation table the app writes, so the assertions below see the
		// results of the accepts and refuses.
		ExecuteFRelationInfo friends = ((CalviviaTalkApplication) RuntimeEnvironment.getApplication()).getPlayotoSql().getExecuteFRelation();
		// their records, as the stand-in holds them for me, reach the device through the search screen
		for (Account a : new Account[] { accepted, refused, gone })
			AppHost.searchFriend(a.searchId);
		// After the search, the device stores the asker's record with invite state 4, which the
		// request list counts.
		assertEquals(4, friends.searchFriend(accepted.userId).getInviteState());

		Activity requests = Robolectric.buildActivity(FriendsRequestActivity.class, new Intent(RuntimeEnvironment.getApplication(), FriendsRequestActivity.class)).setup().get();
		// The title is the request label followed by the count in parentheses, here "(3)" for the
		// three askers.
		assertEquals(requests.getString(R.string.tap_friend_request) + "(3)", ((TextView) requests.findViewById(R.id.tv_cm_title_bar_title)).getText().toString());

		AppHost.tap(row(requests, "Asker Accepted").findViewById(R.id.rl_accept));
		AppHost.waitFor("the request accepted", 10000, () -> String.format(requests.getString(R.string.otog_add_friend), "Asker Accepted").equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(3, friends.searchFriend(accepted.userId).getRelationState());
		assertEquals("3", server.social.relation(me.userId, accepted.userId).relationState);
		// The accept is also visible from the asker's side, as isBeFriend "1" on its relation to
		// the user.
		assertEquals("1", server.social.relation(accepted.userId, me.userId).isBeFriend);

		AppHost.tap(row(requests, "Asker Refused").findViewById(R.id.rl_cancel));
		AppHost.waitFor("the request refused", 10000, () -> String.format(requests.getString(R.string.friend_request_refuse), "Asker Refused").equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(5, friends.searchFriend(refused.userId).getInviteState());
		assertEquals("5", server.social.relation(me.userId, refused.userId).inviteState);
		// The refusal must not make the two friends.
		assertFalse("3".equals(server.social.relation(me.userId, refused.userId).relationState));
		// After one accept and one refuse, only the gone asker is pending, so the count drops to
		// "(1)".
		assertEquals(requests.getString(R.string.tap_friend_request) + "(1)", ((TextView) requests.findViewById(R.id.tv_cm_title_bar_title)).getText().toString());

		// the one who asked has left: the ID no longer exists
		AppHost.leave(gone);
		AppHost.tap(row(requests, "Asker Gone").findViewById(R.id.rl_accept));
		AppHost.waitFor("the error", 10000, () -> requests.getString(R.string.exception_id_not_exist).equals(ShadowToast.getTextOfLatestToast()));
		FRelationInfo left = friends.searchFriend(gone.userId);
		// Either no row at all or a row flagged deleted passes.
		assertTrue(left == null || left.getIsDelete() == 1);
	}

	/** An account that asked to be my friend (as its 1210 leaves it in the social graph). */
	private static Account asker(TalkServer server, Account me, String name, String searchId) {
		// Each asker gets its own mail login, built from its search ID. The searchId is then set
		// on the Account so the search helper can find it, and addFriend records the link from the
		// asker to the user.
		Account a = server.addAccount(searchId + "@mail.test", "asker-pw1", name);
		a.searchId = searchId;
		server.social.addFriend(a.userId, me.userId);
		return a;
	}

	/** The row of the request list that shows the name. */
	private static View row(Activity requests, String name) throws Exception {
		// Polls until a laid-out row carries the name, then scans once more to return that row.
		ListView list = (ListView) requests.findViewById(R.id.lv_request_friends);
		AppHost.waitFor("the row of " + name, 5000, () -> find(list, name) != null);
		return find(list, name);
	}

	/**
	 * Scans only the child views, meaning rows currently laid out, and compares the nickname text
	 * exactly. It returns null when nothing matches, and row() keeps polling on that.
	 */
	private static View find(ListView list, String name) {
		for (int i = 0; i < list.getChildCount(); i++)
			if (name.equals(((TextView) list.getChildAt(i).findViewById(R.id.tv_nick_name)).getText().toString()))
				return list.getChildAt(i);
		return null;
	}
}
