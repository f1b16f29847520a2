package com.net.two.nine.three.tel.telink.utils.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.net.two.nine.three.tel.telink.AppHost;
import com.net.two.nine.three.tel.telink.CalviviaTalkApplication;
import com.net.two.nine.three.tel.telink.PhoneContacts;
import com.net.two.nine.three.tel.telink.db.renewal.ExecuteFRelationInfo;
import com.net.two.nine.three.tel.telink.db.renewal.FRelationInfo;
import com.net.two.nine.three.tel.telink.fragment.activity.MainFragmentActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import telink.server.Account;
import telink.server.Social;
import telink.server.TalkServer;

/** B8: the phone's contacts sync into friends and groups (1200, 1201, 1230, 1202), and again when the contacts change. */
@RunWith(RobolectricTestRunner.class)
public class ContactSyncTest {

	/**
	 * The steps share one signed-in device. The resync steps depend on what the first sync
	 * uploaded and stored.
	 */
	@Test
	public void contactsBecomeFriendsAndResyncOnChange() throws Exception {
		TalkServer server = AppHost.server();
		AppHost.phoneIn("jp");
		PhoneContacts.install();
		Account me = server.addPhoneAccount("8072000099", "JPN", "Ren");
		// 25 numbers, 21 of them with accounts (more than one 1200 batch and one 1201 response)
		List<Account> known = new ArrayList<Account>();
		for (int i = 1; i <= 25; i++) {
			// %02d gives 8072000001 to 8072000025. The phone stores each with a leading 0, in
			// domestic form.
			String num = String.format("80720000%02d", i);
			if (i <= 21)
				known.add(server.addPhoneAccount(num, "JPN", "Member " + i));
			PhoneContacts.add("Contact " + i, "0" + num);
		}
		// My own number, dashed, and the short "110" are not uploaded, so exactly the 25 numbered
		// contacts are.
		PhoneContacts.add("Me", "080-7200-0099");
		PhoneContacts.add("Police", "110");
		// a group with a member the phone does not know
		Account stranger = server.addPhoneAccount("8072000098", "JPN", "Stranger");
		Social.Group group = server.social.newGroup(known.get(0).userId, "Choir");
		group.members.put(me.userId, new Social.Member());
		group.members.put(stranger.userId, new Social.Member());
		AppHost.signIn(me);

		MainFragmentActivity main = AppHost.openMain();
		ExecuteFRelationInfo friendsDb = ((CalviviaTalkApplication) main.getApplication()).getPlayotoSql().getExecuteFRelation();
		SharedPreferences talk = main.getSharedPreferences("TALK", 0);
		// every contact but my own number and the short one went up; the matches are friends both here and on the server
		assertEquals(25, friendsDb.getContactListAll().size());
		assertTrue(friendsDb.getNotUploadContactList().isEmpty());
		// 21 is the number of contacts that have accounts.
		assertEquals(21, friendsDb.getFRelationInfoList(2, 2, 2, 1).size());
		for (Account a : known) {
			assertEquals("3", server.social.relation(me.userId, a.userId).relationState);
			assertEquals("1", server.social.relation(a.userId, me.userId).isBeFriend);
		}
		FRelationInfo member = friendsDb.searchFriend(stranger.userId);
		assertEquals("Stranger", member.getNickName());
		assertNotEquals(3, member.getRelationState());
		assertTrue(talk.getLong("LAST_SYNC_DATE", 0) > 0);

		// a mistake: the session has expired on the server; the sync gets -504 and renews it with 1020
		Account late = server.addPhoneAccount("8072000031", "JPN", "Late");
		// The stored session is overwritten. The wait ends only when the server maps the new
		// SESSION_ID back to me, that is, after 1020 has renewed it.
		talk.edit().putString("SESSION_ID", "0123456789abcdef0123456789abcdef").commit();
		PhoneContacts.add("Late", "080-7200-0031");
		AppHost.waitFor("a new session", 10000, () -> me.userId.equals(server.sessionUser(talk.getString("SESSION_ID", ""))));
		// Late's contact went up in the sync that failed, so Late is not a friend yet.
		assertNull(friendsDb.searchFriend(late.userId));

		// the next change syncs again: the new contact, the one that failed, and an account that has
		// since joined with a number uploaded before
		Account joined = server.addPhoneAccount("8072000022", "JPN", "Joined");
		Account next = server.addPhoneAccount("8072000032", "JPN", "Next");
		PhoneContacts.add("Next", "080-7200-0032");
		// 24 is the first 21 plus late, joined and next.
		AppHost.waitFor("the new friends", 10000, () -> friendsDb.getFRelationInfoList(2, 2, 2, 1).size() == 24);
		for (Account a : new Account[] { late, joined, next }) {
			assertNotNull(friendsDb.searchFriend(a.userId));
			assertEquals("3", server.social.relation(me.userId, a.userId).relationState);
		}
		// The saved name comes from the phone's contact for that number, not from the account's
		// nickname.
		assertEquals("Contact 22", friendsDb.searchFriend(joined.userId).getSaveName());
	}
}
