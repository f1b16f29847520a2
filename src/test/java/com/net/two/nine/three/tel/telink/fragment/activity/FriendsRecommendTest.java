/*
 * Checks the recommended-friends flow. Three accounts hold the user's number, but only one of them
 * is in the user's own contacts, so the Friends tab footer must show two recommendations. The test
 * opens the recommend screen from the footer's left button and maps each row by its first shown
 * text. Tapping Add on one row must show the add toast, set relation state 3 both on the server
 * and in the device relation table, and shrink the list to one. Once the remaining account has
 * left, Add shows the missing-ID error dialog and the list keeps its single row.
 */
package com.net.two.nine.three.tel.telink.fragment.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.net.two.nine.three.tel.telink.AppHost;
import com.net.two.nine.three.tel.telink.CalviviaTalkApplication;
import com.net.two.nine.three.tel.telink.PhoneContacts;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.db.renewal.ExecuteFRelationInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import telink.server.Account;
import telink.server.TalkServer;

/** B6: the people who have me in their contacts are recommended from the Friends tab; Add makes them friends with 1210. */
@RunWith(RobolectricTestRunner.class)
public class FriendsRecommendTest {

	@Test
	public void peopleWhoHaveMeAreRecommended() throws Exception {
		TalkServer server = AppHost.server();
		AppHost.phoneIn("jp");
		PhoneContacts.install();
		Account me = server.addPhoneAccount("8073000001", "JPN", "Sora");
		Account friend = server.addPhoneAccount("8073000002", "JPN", "Kaito");
		Account riku = server.addPhoneAccount("8073000003", "JPN", "Riku");
		Account aoi = server.addPhoneAccount("8073000004", "JPN", "Aoi");
		// Having Kaito in the device contacts is what keeps him out of the recommendations, even
		// though he also holds the user's number.
		PhoneContacts.add("Kaito", "080-7300-0002");
		// Riku, Aoi and Kaito have my number in their phones; only Kaito is in mine
		server.social.addContactFriend(riku.userId, me.userId);
		server.social.addContactFriend(aoi.userId, me.userId);
		server.social.addContactFriend(friend.userId, me.userId);
		AppHost.signIn(me);

		MainFragmentActivity main = AppHost.openMain();
		AppHost.tap(main.findViewById(R.id.rl_main_menu_list));
		ListView list = (ListView) main.findViewById(R.id.lv_fglist_list);
		// scrolled to the end, as the list is taller than the page
		AppHost.waitFor("the list footer", 10000, () -> { list.setSelection(list.getCount() - 1); return footer(list) != null && AppHost.shownTexts(footer(list)).contains("Recommended friends(2)"); });
		AppHost.tap(footer(list).findViewById(R.id.btn_fg_bottom_left));
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(FriendsRecommendActivity.class.getName(), intent.getComponent().getClassName());
		// The recorded intent is not launched by Robolectric, so the screen is built from it
		// directly.
		FriendsRecommendActivity recommend = Robolectric.buildActivity(FriendsRecommendActivity.class, intent).setup().get();

		ListView people = (ListView) recommend.findViewById(R.id.lv_invite_flist);
		AppHost.waitFor("the recommended people", 5000, () -> people.getAdapter().getCount() == 2);
		assertTrue(recommend.findViewById(R.id.ll_invite_body).getVisibility() == View.VISIBLE);
		Map<String, View> rows = new HashMap<String, View>();
		ListAdapter adapter = people.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// A null convertView makes the adapter create a fresh row for each position, so every
			// map entry is its own view, even for rows off screen.
			View row = adapter.getView(i, null, people);
			// Rows are keyed by their first shown text, which the next assertion expects to be the
			// account name.
			rows.put(AppHost.shownTexts(row).get(0), row);
		}
		assertEquals(new HashSet<String>(Arrays.asList("Riku", "Aoi")), rows.keySet());

		// Add (1210): a friend on the stand-in and the device, and no longer recommended
		rows.get("Aoi").findViewById(R.id.btn_invite_body_button).performClick();
		AppHost.waitFor("the friend added", 10000, () -> recommend.getString(R.string.cm_add_friend_msg).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("3", server.social.relation(me.userId, aoi.userId).relationState);
		ExecuteFRelationInfo friends = ((CalviviaTalkApplication) recommend.getApplication()).getPlayotoSql().getExecuteFRelation();
		assertEquals(3, friends.searchFriend(aoi.userId).getRelationState());
		// The list reloads after the add, so the row views are fetched again from the new adapter
		// data below.
		AppHost.waitFor("the list refreshed", 5000, () -> people.getAdapter().getCount() == 1);
		View riku0 = people.getAdapter().getView(0, null, people);
		assertEquals("Riku", AppHost.shownTexts(riku0).get(0));

		// a mistake: Riku has left the service; 1210 gets -507 and the screen says so
		AppHost.leave(riku);
		// The dialog that was already showing is handed to waitDialog, so the error can be told
		// apart from anything shown earlier.
		Dialog before = ShadowDialog.getLatestDialog();
		riku0.findViewById(R.id.btn_invite_body_button).performClick();
		Dialog error = AppHost.waitDialog("the error", before);
		assertEquals(recommend.getString(R.string.exception_id_not_exist), AppHost.dialogText(error));
		// The failed add leaves the single Riku row in place.
		assertEquals(1, people.getAdapter().getCount());
	}

	/** The footer row of the Friends list (its last row), once the list shows it. */
	private static View footer(ListView list) {
		// Returns null when the adapter is missing or empty, or when the last position is not on
		// screen. Otherwise it returns the last laid-out child. For example, with 6 items and last
		// visible position 5 that child is the footer, whatever the first visible position is.
		ListAdapter adapter = list.getAdapter();
		int n = adapter == null ? 0 : adapter.getCount();
		return n == 0 || list.getLastVisiblePosition() != n - 1 ? null : list.getChildAt(list.getChildCount() - 1);
	}
}
