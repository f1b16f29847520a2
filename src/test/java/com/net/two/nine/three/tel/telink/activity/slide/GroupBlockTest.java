/*
 * Signs in a member of two groups, opens GroupBlockActivity and taps one group's row button twice.
 * The first tap blocks the group and the second unblocks it, each checked in the device's group
 * table and in my member entry on the server. The other group is then removed from the server, so
 * tapping it fails with the group-missing message and its device row stays unblocked. The button
 * helper finds a row through the GRelationInfo tag on its button.
 */
package com.net.two.nine.three.tel.telink.activity.slide;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.net.two.nine.three.tel.telink.AppHost;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.db.renewal.GRelationInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import telink.server.Account;
import telink.server.Social;
import telink.server.TalkServer;

/** C6: blocking and unblocking groups (GroupBlockActivity, 1360). */
@RunWith(RobolectricTestRunner.class)
public class GroupBlockTest {

	@Test
	public void blockAndUnblockGroups() throws Exception {
		TalkServer server = AppHost.server();
		Account master = AppHost.phoneAccount(server, "Blk Master");
		Account me = AppHost.phoneAccount(server, "Blk Me", master);
		Social.Group g = AppHost.groupOf(server, master, "Spammy", me);
		Social.Group gone = AppHost.groupOf(server, master, "Vanished", me);
		AppHost.signIn(me);
		AppHost.syncContacts();

		Activity screen = Robolectric.buildActivity(GroupBlockActivity.class, GroupModifyTest.intent(GroupBlockActivity.class)).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.lv_group_delete_list);

		// block (1360 is_block 1), then unblock (2)
		AppHost.tap(button(list, g.groupId));
		// The reply arrives asynchronously, so the device value is polled; 1 is blocked and 2
		// unblocked, the same values the server stores as strings.
		AppHost.waitFor("the group blocked on the device", 10000, () -> device(g).getIsBlock() == 1);
		assertEquals("1", g.members.get(me.userId).isBlock);
		AppHost.tap(button(list, g.groupId));
		AppHost.waitFor("the group unblocked on the device", 10000, () -> device(g).getIsBlock() == 2);
		assertEquals("2", g.members.get(me.userId).isBlock);

		// a group the stand-in no longer has: -509 and its message
		server.social.groups.remove(gone.groupId);
		AppHost.tap(button(list, gone.groupId));
		Dialog error = AppHost.waitDialog("the -509 message", null);
		assertEquals(screen.getString(R.string.exception_group_not_exist), AppHost.dialogText(error));
		// The refused request leaves the device value at 2, not 1.
		assertEquals(2, device(gone).getIsBlock());
	}

	private static GRelationInfo device(Social.Group g) {
		return AppHost.deviceDb().getExecuteGRelation().searchGRelationInfo(g.groupId);
	}

	/** The block / unblock button of a group's row. */
	private static View button(ListView list, String groupId) {
		// Idling first lets redraws after the last reply rebind the rows' tags.
		shadowOf(Looper.getMainLooper()).idle();
		// Only rows currently laid out are searched, so the group's row must be on screen.
		for (int i = 0; i < list.getChildCount(); i++) {
			View v = list.getChildAt(i).findViewById(R.id.rl_modify_body_button);
			if (v != null && v.isShown() && v.getTag() instanceof GRelationInfo && groupId.equals(((GRelationInfo) v.getTag()).getGroupId()))
				return v;
		}
		// A missing row fails the test here instead of tapping null.
		throw new AssertionError("no row for " + groupId);
	}
}
