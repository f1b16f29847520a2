/*
 * Checks the Friends tab after the contact sync and the search box above it. Five phone accounts
 * are set up with three of them named in the phone book, plus one favourite, two joined groups and
 * one group invitation. The test then compares the first shown text of every row against the
 * expected section order and counts. The search checks show filtering by part of a friend's or
 * group's name in any case, an empty result for no match, and the exact original rows once the box
 * is cleared.
 */
package com.net.two.nine.three.tel.telink.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListAdapter;
import android.widget.ListView;

import com.net.two.nine.three.tel.telink.AppHost;
import com.net.two.nine.three.tel.telink.PhoneContacts;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.fragment.activity.MainFragmentActivity;
import com.net.two.nine.three.tel.telink.utils.view.CommonEditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import telink.server.Account;
import telink.server.Social;
import telink.server.TalkServer;

/** B1: the Friends tab after the contact sync: its sections, sorted, and the search box. */
@RunWith(RobolectricTestRunner.class)
public class FriendsListTest {

	@Test
	public void friendsAndGroupsShowInSectionsAndSearchFilters() throws Exception {
		TalkServer server = AppHost.server();
		AppHost.phoneIn("jp");
		PhoneContacts.install();
		Account me = server.addPhoneAccount("8071000001", "JPN", "Hana");
		Account sato = server.addPhoneAccount("8071000002", "JPN", "Akira");
		Account tanaka = server.addPhoneAccount("8071000003", "JPN", "Yuki");
		Account ito = server.addPhoneAccount("8071000004", "JPN", "Mei");
		Account kenji = server.addPhoneAccount("8071000005", "JPN", "Kenji");
		// the phone book names the friends; one number has no account
		PhoneContacts.add("Tanaka Yuki", "080-7100-0003");
		PhoneContacts.add("Sato Akira", "080-7100-0002");
		PhoneContacts.add("ito mei", "080-7100-0004");
		PhoneContacts.add("Plumber", "03-5555-0100");
		// Marked as a favourite on the server, Tanaka appears under Favourite(1) and again under
		// Friends(3).
		server.social.relation(me.userId, tanaka.userId).isFavorites = "1";
		Social.Group hiking = server.social.newGroup(sato.userId, "Weekend hiking");
		hiking.members.put(me.userId, new Social.Member());
		hiking.members.put(kenji.userId, new Social.Member());
		Social.Group art = server.social.newGroup(ito.userId, "Art class");
		art.members.put(me.userId, new Social.Member());
		Social.Group books = server.social.newGroup(kenji.userId, "Book club");
		// A member entry with isInvite "1" puts Book club under Group invitations(1), outside
		// Groups(2).
		Social.Member invited = new Social.Member();
		invited.isInvite = "1";
		books.members.put(me.userId, invited);
		AppHost.signIn(me);

		MainFragmentActivity main = AppHost.openMain();
		AppHost.tap(main.findViewById(R.id.rl_main_menu_list));
		ListView list = (ListView) main.findViewById(R.id.lv_fglist_list);
		AppHost.waitFor("the friends in the list", 10000, () -> titles(list).contains("Friends(3)"));

		List<String> rows = titles(list);
		// Positions 0 to 4 have a fixed order. The three new friends at 5 to 7 are compared as a
		// set, since their order is not fixed.
		assertEquals(Arrays.asList("My profile", "Hana", "Group invitations(1)", "Book club", "New friends(3)"), rows.subList(0, 5));
		assertEquals(new HashSet<String>(Arrays.asList("Tanaka Yuki", "Sato Akira", "ito mei")), new HashSet<String>(rows.subList(5, 8)));
		// "ito mei" sorts before "Sato Akira" despite its lowercase i, so the Friends section is
		// ordered without regard to case.
		assertEquals(Arrays.asList("Favourite(1)", "Tanaka Yuki", "Groups(2)", "Art class", "Weekend hiking",
				"Friends(3)", "ito mei", "Sato Akira", "Tanaka Yuki", "Recommended friends(0)"), rows.subList(8, rows.size()));
		// the member the device did not know came by 1230; it is not a friend
		assertEquals("Kenji", main.relationMap.getFRelationInfo(kenji.userId).getNickName());
		assertEquals("3", server.social.relation(me.userId, sato.userId).relationState);

		// the search box: part of a name in any case, a group's name, and no match
		CommonEditText search = (CommonEditText) main.findViewById(R.id.et_fglist_search);
		// The query "SATO" matches "Sato Akira" although the case differs.
		search.setText("SATO");
		assertEquals(Arrays.asList("Sato Akira"), titles(list));
		search.setText("hik");
		assertEquals(Arrays.asList("Weekend hiking"), titles(list));
		search.setText("zebra");
		assertTrue(titles(list).isEmpty());
		search.setText("");
		// Clearing the box restores exactly the rows captured before searching, order included.
		assertEquals(rows, titles(list));
	}

	/** The first text of each row as the list draws it (the footer's is its Recommend button). */
	private static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row view is built fresh with no view to reuse. Rows that show no text add
			// nothing to the list of titles.
			List<String> texts = AppHost.shownTexts(adapter.getView(i, null, list));
			if (!texts.isEmpty())
				titles.add(texts.get(0));
		}
		return titles;
	}
}
