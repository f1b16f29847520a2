/*
 * Checks the group card opened for groups that invite me, against the in-process talk server.
 * Three groups are created with me as an invited member. After sign-in and contact sync, one of
 * them is marked joined on the server only, so the device still sees an invitation. The test
 * accepts, favourites and chats in one group, declines another, and accepts the stale one to see
 * the error and the resync. The helpers open the card through ProfileDialogWrapper, create
 * invitations and read the device's group row.
 */
package com.net.two.nine.three.tel.telink.dialog.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.net.two.nine.three.tel.telink.AppHost;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.db.renewal.GRelationInfo;
import com.net.two.nine.three.tel.telink.fragment.activity.GroupSettingListActivity;
import com.net.two.nine.three.tel.telink.fragment.activity.chatroom.TalkChatRoomActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import telink.server.Account;
import telink.server.Social;
import telink.server.TalkServer;

/** C2: a group's card (DialogNewGroupProfile) for a group that invites me: accept or decline (1980), favourite (1235), chat; -560 resyncs with 1350. */
@RunWith(RobolectricTestRunner.class)
public class GroupInvitationTest {

	@Test
	public void answerInvitationsFromTheCard() throws Exception {
		TalkServer server = AppHost.server();
		Account master = AppHost.phoneAccount(server, "Inv Master");
		Account me = AppHost.phoneAccount(server, "Inv Me");
		Social.Group pals = invitedTo(server, master, "Pals", me);
		Social.Group joined = invitedTo(server, master, "Joined elsewhere", me);
		Social.Group other = invitedTo(server, master, "Not for me", me);
		AppHost.signIn(me);
		AppHost.syncContacts();
		// meanwhile I joined this one from another device
		joined.members.get(me.userId).isInvite = "2";

		// This screen hosts the cards and supplies the relation map and the progress dialog that
		// the wrapper is given.
		GroupSettingListActivity host = Robolectric.buildActivity(GroupSettingListActivity.class).setup().get();

		// accept (1980 is_block 2): a member on the stand-in and on the device
		Dialog card = open(host, pals);
		assertTrue(card.findViewById(R.id.ll_dial_profile_state_invite).isShown());
		AppHost.tap(card.findViewById(R.id.ll_dial_profile_accept));
		// The device row is polled first; once it reads 2, the server member is checked too.
		AppHost.waitFor("the group joined on the device", 10000, () -> device(pals).getIsInvite() == 2);
		assertEquals("2", pals.members.get(me.userId).isInvite);
		// The accept toast is the group name followed directly by the accept message.
		assertEquals("Pals" + host.getString(R.string.s_group_invite_accept_202), ShadowToast.getTextOfLatestToast());
		assertTrue(card.findViewById(R.id.ll_dial_profile_state_normal).isShown());

		// favourite (1235 is_group 1)
		AppHost.tap(card.findViewById(R.id.iv_dial_profile_bookmark));
		AppHost.waitFor("a favourite on the device", 10000, () -> device(pals).getIsFavorites() == 1);
		assertEquals("1", pals.members.get(me.userId).isFavorites);

		// chat on the card opens the group's room
		AppHost.tap(card.findViewById(R.id.ll_dial_profile_chats));
		Intent room = shadowOf(host).getNextStartedActivity();
		assertEquals(TalkChatRoomActivity.class.getName(), room.getComponent().getClassName());
		assertEquals(pals.groupId, room.getStringExtra("INTENT_CHAT_RECEIVER_ID"));

		// decline (1980 is_block 1): out of the group, the card closes
		Dialog declined = open(host, other);
		AppHost.tap(declined.findViewById(R.id.ll_dial_profile_decline));
		AppHost.waitFor("the card closed", 10000, () -> !declined.isShowing());
		assertFalse(other.members.containsKey(me.userId));
		// After declining, the server drops me from the members, while the device keeps the group
		// row with isInvite 3.
		assertEquals(3, device(other).getIsInvite());
		assertEquals(host.getString(R.string.s_group_invite_reject_202), ShadowToast.getTextOfLatestToast());

		// no invitation left (-560): the message, and 1350 brings the group as it is
		Dialog stale = open(host, joined);
		AppHost.tap(stale.findViewById(R.id.ll_dial_profile_accept));
		AppHost.waitFor("the group as the stand-in has it", 10000, () -> device(joined).getIsInvite() == 2);
		// showedToast matches any toast shown during the test, not only the latest one.
		assertTrue(ShadowToast.showedToast(host.getString(R.string.s_group_no_state_invite_202)));
	}

	/** The card, as the Friends tab opens it for a tapped group. */
	private static Dialog open(GroupSettingListActivity host, Social.Group g) {
		// The wrapper finds the group through the host's relation map, filled by the sync, and is
		// given the host's progress dialog.
		ProfileDialogWrapper wrapper = new ProfileDialogWrapper(host, host, null, null, AppHost.deviceDb(), null, host.relationMap, host.getProgressDialLog());
		// The listener ignores whether the group was modified.
		wrapper.createProfileActivity(ProfileDialogWrapper.PROFILE_GROUP, null, host.relationMap.getGRelationInfo(g.groupId), isModify -> {});
		// Idling the main looper lets the dialog finish showing before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof DialogNewGroupProfile && d.isShowing());
		return d;
	}

	private static Social.Group invitedTo(TalkServer server, Account master, String name, Account me) {
		// The member record with isInvite 1 marks me as invited but not joined.
		Social.Group g = server.social.newGroup(master.userId, name);
		Social.Member m = new Social.Member();
		m.isInvite = "1";
		g.members.put(me.userId, m);
		return g;
	}

	private static GRelationInfo device(Social.Group g) {
		// Reads the device's group row afresh on each call, so polling sees updates.
		return AppHost.deviceDb().getExecuteGRelation().searchGRelationInfo(g.groupId);
	}

}
