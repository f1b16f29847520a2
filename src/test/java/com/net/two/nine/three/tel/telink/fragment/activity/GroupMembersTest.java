/*
 * Tests a group master's members screen against the test server. The group starts with b as a
 * member and c and e as pending invitations; after the sync the server alone turns e into a
 * member. The test taps each row's cancel button to cover the plain cancel and the refused one. It
 * then uses the header Edit button's dialog to open GroupAddMemberActivity in add mode and in
 * delete mode. The static helpers members, group, invited and rowButton are shared with the other
 * group tests here, which open the same screen and read the same device rows.
 */
package com.net.two.nine.three.tel.telink.fragment.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.net.two.nine.three.tel.telink.AppHost;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.db.renewal.FRelationInfo;
import com.net.two.nine.three.tel.telink.db.renewal.GRelationInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import telink.server.Account;
import telink.server.Social;
import telink.server.TalkServer;

/** C3: the members of my group (GroupMemberViewActivity): cancel an invitation (1985), invite (1955) and remove (1960) from GroupAddMemberActivity. */
@RunWith(RobolectricTestRunner.class)
public class GroupMembersTest {

	@Test
	public void inviteRemoveAndCancelInvitations() throws Exception {
		TalkServer server = AppHost.server();
		Account me = AppHost.phoneAccount(server, "Memv Master");
		Account b = AppHost.phoneAccount(server, "Memv Bo", me);
		Account c = AppHost.phoneAccount(server, "Memv Cy", me);
		Account d = AppHost.phoneAccount(server, "Memv Di", me);
		Account e = AppHost.phoneAccount(server, "Memv Ed", me);
		Social.Group g = AppHost.groupOf(server, me, "Crew", b);
		// invited gives members with isInvite "1", so both c and e reach the device as pending and
		// each gets a cancel button.
		g.members.put(c.userId, invited());
		g.members.put(e.userId, invited());
		AppHost.signIn(me);
		AppHost.syncContacts();
		// e has since joined; the device still shows the invitation
		g.members.get(e.userId).isInvite = "2";

		// The intent from members carries the group id and the invite flag the group card would
		// send.
		Activity screen = Robolectric.buildActivity(GroupMemberViewActivity.class, members(g)).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.lv_group_member_view_list);

		// cancel c's invitation (1985)
		AppHost.tap(cancelButton(list, c.userId));
		// The wait ends once GroupCreateTest.invite reports 0 for c on the device; only then is
		// the server's member map checked for c being gone.
		AppHost.waitFor("c gone from the device", 10000, () -> GroupCreateTest.invite(group(g), c.userId) == 0);
		assertFalse(g.members.containsKey(c.userId));
		assertEquals(screen.getString(R.string.s_group_invite_cancel_202), ShadowToast.getTextOfLatestToast());

		// e's invitation is no more (-560): the message, and 1350 brings the group as it is
		AppHost.tap(cancelButton(list, e.userId));
		// Because the server already holds "2" for e, the cancel is refused, and the device value
		// must become 2 rather than 0.
		AppHost.waitFor("e a member on the device", 10000, () -> GroupCreateTest.invite(group(g), e.userId) == 2);
		assertTrue(ShadowToast.showedToast(screen.getString(R.string.s_group_not_invite_user_202)));
		assertTrue(g.members.containsKey(e.userId));

		// Edit › Add member: d picked and invited (1955)
		AppHost.tap(headerButton(list));
		// Idling runs the main looper so the dialog posted by the Edit tap is showing before
		// getLatestDialog reads it.
		shadowOf(Looper.getMainLooper()).idle();
		AppHost.tap(ShadowDialog.getLatestDialog().findViewById(R.id.rl_select_1));
		Intent add = shadowOf(screen).getNextStartedActivity();
		assertEquals(GroupAddMemberActivity.class.getName(), add.getComponent().getClassName());
		Activity adding = Robolectric.buildActivity(GroupAddMemberActivity.class, add).setup().get();
		GroupCreateTest.pick((ListView) adding.findViewById(R.id.lv_create_group_add_member_list), d.userId);
		AppHost.tap(adding.findViewById(R.id.btn_common_bottom_right));
		// The add screen finishing is the sign that the reply has been handled; after it, d must
		// be "1" on the server and 1 on the device.
		AppHost.waitFor("the 1955 reply", 10000, adding::isFinishing);
		assertEquals("1", g.members.get(d.userId).isInvite);
		assertEquals(1, GroupCreateTest.invite(group(g), d.userId));
		assertEquals(adding.getString(R.string.s_group_invite_complete_202), ShadowToast.getTextOfLatestToast());

		// Edit › Remove member: b removed (1960)
		AppHost.tap(headerButton(list));
		shadowOf(Looper.getMainLooper()).idle();
		AppHost.tap(ShadowDialog.getLatestDialog().findViewById(R.id.rl_select_2));
		Intent remove = shadowOf(screen).getNextStartedActivity();
		// The second dialog row starts the same add screen, but with the delete-mode extra set to
		// true; the false default makes a missing extra fail.
		assertTrue(remove.getBooleanExtra(GroupAddMemberActivity.EXTRA_IS_DELETE_MODE, false));
		Activity removing = Robolectric.buildActivity(GroupAddMemberActivity.class, remove).setup().get();
		AppHost.tap(rowButton((ListView) removing.findViewById(R.id.lv_create_group_add_member_list), R.id.btn_modify_body_del, b.userId));
		// The wait ends on the reply's toast text, not on the remove screen finishing.
		AppHost.waitFor("the 1960 reply", 10000, () -> removing.getString(R.string.s_group_member_del_202).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(g.members.containsKey(b.userId));
	}

	/**
	 * Only isInvite is set, to "1"; every other member field keeps its default.
	 */
	static Social.Member invited() {
		Social.Member m = new Social.Member();
		m.isInvite = "1";
		return m;
	}

	/** The members screen as the group card opens it for a group I am in. */
	static Intent members(Social.Group g) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), GroupMemberViewActivity.class);
		i.putExtra(GroupMemberViewActivity.INTENT_SHOW_GROUP_ID, g.groupId);
		i.putExtra(GroupMemberViewActivity.INTENT_IS_INVITE_IN, true);
		return i;
	}

	/**
	 * The device database is read afresh on each call, so waitFor lambdas see changes as soon as
	 * they are stored.
	 */
	static GRelationInfo group(Social.Group g) {
		return AppHost.deviceDb().getExecuteGRelation().searchGRelationInfo(g.groupId);
	}

	private static View cancelButton(ListView list, String userId) throws Exception {
		return rowButton(list, R.id.btn_group_mem_view_invite_cancel, userId);
	}

	/** The shown button of the row whose tag is the given user. */
	static View rowButton(ListView list, int id, String userId) throws Exception {
		// A one-element array lets the lambda hand the found view back, since a lambda can only
		// capture effectively final locals.
		View[] found = new View[1];
		AppHost.waitFor("the row of " + userId, 10000, () -> {
			// Every child is scanned on each poll; if several rows match, the last one wins.
			for (int i = 0; i < list.getChildCount(); i++) {
				View v = list.getChildAt(i).findViewById(id);
				if (v != null && v.isShown() && v.getTag() instanceof FRelationInfo && userId.equals(((FRelationInfo) v.getTag()).getAuthId()))
					found[0] = v;
			}
			// Returning false keeps waitFor polling, up to its 10 s limit.
			return found[0] != null;
		});
		return found[0];
	}

	private static View headerButton(ListView list) {
		// Idling first lets pending list layout finish so the header row is among the children;
		// unlike rowButton, this does not wait and throws at once if the header is missing.
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < list.getChildCount(); i++) {
			View v = list.getChildAt(i).findViewById(R.id.btn_group_mem_view_header);
			if (v != null && v.isShown())
				return v;
		}
		throw new AssertionError("no Edit button");
	}
}
