/*
 * Checks that a group hidden on the device can be shown again from the hidden-groups screen. The
 * test server holds two groups, and only one of them is marked hidden, directly in the device
 * database. The test starts at the group settings list and checks that its hide row starts
 * GroupHideViewActivity. It then builds that screen from the captured intent and taps the Show
 * button that unhide finds through each row's FRelationInfo tag. The group must leave the list,
 * its device hide flag must change, and the empty-list text must appear.
 */
package com.net.two.nine.three.tel.telink.fragment.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.net.two.nine.three.tel.telink.AppHost;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.db.renewal.FRelationInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import telink.server.Account;
import telink.server.Social;
import telink.server.TalkServer;

/** C5: showing hidden groups again, from More › Group settings › Hidden groups (GroupHideViewActivity, on the device only). */
@RunWith(RobolectricTestRunner.class)
public class GroupHideViewTest {

	@Test
	public void unhideGroup() throws Exception {
		TalkServer server = AppHost.server();
		Account master = AppHost.phoneAccount(server, "Hid Master");
		Account me = AppHost.phoneAccount(server, "Hid Me", master);
		Social.Group hidden = AppHost.groupOf(server, master, "Quiet corner", me);
		Social.Group shown = AppHost.groupOf(server, master, "Town square", me);
		AppHost.signIn(me);
		AppHost.syncContacts();
		// This runs after syncContacts so the synced group row already exists to be updated; only
		// the first group gets the flag, which is why the second must stay out of the hidden list.
		AppHost.deviceDb().getExecuteGRelation().updateIsHide(true, hidden.groupId, 1);

		Activity settings = Robolectric.buildActivity(GroupSettingListActivity.class).setup().get();
		settings.findViewById(R.id.ll_group_set_list_hide).performClick();
		Intent next = shadowOf(settings).getNextStartedActivity();
		assertEquals(GroupHideViewActivity.class.getName(), next.getComponent().getClassName());
		// The screen is built from the intent the settings list started, so it gets whatever
		// extras that list put in.
		Activity screen = Robolectric.buildActivity(GroupHideViewActivity.class, next).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.lv_group_hide_list);
		AppHost.waitFor("the hidden group", 10000, () -> AppHost.shownTexts(list).contains("Quiet corner"));
		assertFalse(AppHost.shownTexts(list).contains("Town square"));

		// Show: the group is no longer hidden on the device and leaves the list
		AppHost.tap(unhide(list, hidden.groupId));
		AppHost.waitFor("the group gone from the list", 10000, () -> !AppHost.shownTexts(list).contains("Quiet corner"));
		// The hide flag on the device moves from the 1 written above to 2 once the group is shown
		// again.
		assertEquals(2, GroupMembersTest.group(hidden).getIsHide());
		// The texts serve only as the failure message, so a failing check shows what the screen
		// held instead.
		List<String> texts = AppHost.shownTexts(screen.getWindow().getDecorView());
		assertTrue(texts.toString(), screen.findViewById(R.id.tv_no_item).isShown());
	}

	/**
	 * Only rows the ListView currently holds as children are searched. A match needs a visible
	 * button whose tag is an FRelationInfo with a non-null group of the given id. There is no
	 * waiting here: no match fails the test at once.
	 */
	private static View unhide(ListView list, String groupId) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View v = list.getChildAt(i).findViewById(R.id.btn_grouplist_body_hide);
			if (v != null && v.isShown() && v.getTag() instanceof FRelationInfo && ((FRelationInfo) v.getTag()).groupInfo != null
					&& groupId.equals(((FRelationInfo) v.getTag()).groupInfo.getGroupId()))
				return v;
		}
		throw new AssertionError("no Show button for " + groupId);
	}
}
