package com.net.two.nine.three.tel.telink.activity.slide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.net.two.nine.three.tel.telink.AppHost;
import com.net.two.nine.three.tel.telink.CalviviaTalkApplication;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.db.renewal.FRelationInfo;
import com.net.two.nine.three.tel.telink.db.renewal.GRelationInfo;
import com.net.two.nine.three.tel.telink.db.renewal.GUserRelationInfo;
import com.net.two.nine.three.tel.telink.db.renewal.PlayOTOSQLiteExecute;
import com.net.two.nine.three.tel.telink.dialog.DialogDefault;
import com.net.two.nine.three.tel.telink.fragment.activity.chatroom.TalkChatRoomActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import telink.server.Account;
import telink.server.Social;
import telink.server.TalkServer;

/**
 * The legacy group admin screens (GroupModifyActivity, GroupModifyChangeMaster,
 * GroupModifyMemberActivity), opened as Android would with the extras they read, against the
 * groups the stand-in keeps in Social.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupModifyTest {

	private static int nextPhone = 31000;

	/** A new phone account, a friend of each given account on the stand-in. */
	static Account account(TalkServer server, String name, Account... friendsOf) {
		Account a = server.addPhoneAccount("90" + (nextPhone++) + "1234", "jp", name);
		for (Account f : friendsOf) {
			server.social.relation(f.userId, a.userId).relationState = "3";
			server.social.relation(a.userId, f.userId).relationState = "3";
		}
		return a;
	}

	static PlayOTOSQLiteExecute deviceDb() {
		return ((CalviviaTalkApplication) RuntimeEnvironment.getApplication()).getPlayotoSql();
	}

	/**
	 * What the signed-in user's device holds after a sync of its friends and groups (1201 is not
	 * in this tree, so they are written through the app's own DB classes, from the stand-in's state).
	 */
	static void syncToDevice(TalkServer server, Account me, Social.Group... groups) {
		for (Map.Entry<String, Social.Relation> e : server.social.relations(me.userId).entrySet()) {
			Account a = server.account(e.getKey());
			Social.Relation r = e.getValue();
			FRelationInfo f = new FRelationInfo();
			f.setAuthId(a.userId);
			f.setNickName(a.nickName);
			f.setUserName(a.nickName);
			f.setSyncPhoneNumber(a.phoneNum);
			f.setNationUniqueId(a.location);
			f.setStateMessage(a.stateName);
			f.setImgCheckSum(a.imgCheck);
			f.setRelationState(Integer.parseInt(r.relationState));
			f.setIsBlock("1".equals(r.isBlock) ? 1 : 2);
			deviceDb().getExecuteFRelation().commitFRelationInfo(f, true);
		}
		for (Social.Group g : groups) {
			GRelationInfo gi = new GRelationInfo();
			gi.setGroupId(g.groupId);
			gi.setMasterId(g.master);
			gi.setGroupName(g.name);
			gi.setStateMessage(g.stateName);
			gi.setImgCheckSum(g.imgCheck);
			gi.setIsSuper("1".equals(g.isSuper) ? 1 : 2);
			List<GUserRelationInfo> users = new ArrayList<GUserRelationInfo>();
			for (Map.Entry<String, Social.Member> e : g.members.entrySet()) {
				GUserRelationInfo u = new GUserRelationInfo();
				u.setAuthId(e.getKey());
				u.setIsInvite(Integer.parseInt(e.getValue().isInvite));
				u.setIsBlock("1".equals(e.getValue().isBlock) ? 1 : 2);
				if (e.getKey().equals(me.userId))
					gi.setIsInvite(u.getIsInvite());
				users.add(u);
			}
			gi.setGroupUsers(users);
			deviceDb().getExecuteGRelation().commitGRelationInfo(gi, true, null);
		}
	}

	/** The signed-in master's group with the given members, on the stand-in and on the device. */
	static Social.Group groupOf(TalkServer server, Account master, String name, Account... members) {
		Social.Group g = server.social.newGroup(master.userId, name);
		for (Account m : members)
			g.members.put(m.userId, new Social.Member());
		return g;
	}

	static Intent intent(Class<? extends Activity> screen, String... extras) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), screen);
		for (int k = 0; k < extras.length; k += 2)
			i.putExtra(extras[k], extras[k + 1]);
		return i;
	}

	static Dialog shownDialog(String what) throws InterruptedException {
		AppHost.waitFor(what, 10000, () -> ShadowDialog.getLatestDialog() instanceof DialogDefault && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	static String text(Dialog d) {
		return ((TextView) d.findViewById(R.id.tv_content)).getText().toString();
	}

	/** The list row whose view holds a tag for the given user under the given id. */
	static View row(ListView list, int id, String userId) {
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < list.getChildCount(); i++) {
			View v = list.getChildAt(i).findViewById(id);
			if (v != null && v.isShown() && v.getTag() instanceof GUserRelationInfo && userId.equals(((GUserRelationInfo) v.getTag()).getAuthId()))
				return v;
		}
		throw new AssertionError("no row for " + userId);
	}

	@Test
	public void renameGroup() throws Exception {
		TalkServer server = AppHost.server();
		Account me = account(server, "Rena Master");
		Account b = account(server, "Rena Bo", me);
		Social.Group g = groupOf(server, me, "Old team", b);
		AppHost.signIn(me);
		syncToDevice(server, me, g);

		Activity screen = Robolectric.buildActivity(GroupModifyActivity.class, intent(GroupModifyActivity.class, GroupModifyActivity.EXTRA_GROUP_ID, g.groupId)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		EditText name = (EditText) screen.findViewById(R.id.et_modify_group_name);
		assertEquals("Old team", name.getText().toString());
		assertEquals("2", ((TextView) screen.findViewById(R.id.tv_modify_group_show_count)).getText().toString());

		// an empty name is refused before any packet
		name.setText("");
		screen.findViewById(R.id.btn_common_bottom_right).performClick();
		Dialog empty = shownDialog("the empty-name message");
		assertEquals(screen.getString(R.string.group_make_group_name_msg), text(empty));
		empty.findViewById(R.id.btn_ok).performClick();
		assertEquals("Old team", g.name);

		// Apply sends 1370; the stand-in and the device take the new name
		name.setText("New team");
		screen.findViewById(R.id.btn_common_bottom_right).performClick();
		AppHost.waitFor("the 1370 reply", 10000, screen::isFinishing);
		assertEquals("New team", g.name);
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals("New team", deviceDb().getExecuteGRelation().searchGRelationInfo(g.groupId).getGroupName());
		assertEquals("New team", ((GRelationInfo) shadowOf(screen).getResultIntent().getParcelableExtra("RESULT_GRELATION")).getGroupName());
	}

	@Test
	public void deleteGroup() throws Exception {
		TalkServer server = AppHost.server();
		Account me = account(server, "Dele Master");
		Account b = account(server, "Dele Bo", me);
		Social.Group g = groupOf(server, me, "Short lived", b);
		Social.Group gone = groupOf(server, me, "Already gone", b);
		AppHost.signIn(me);
		syncToDevice(server, me, g, gone);

		// the master deletes the group (1345) after the confirmation
		Activity screen = Robolectric.buildActivity(GroupModifyActivity.class, intent(GroupModifyActivity.class, GroupModifyActivity.EXTRA_GROUP_ID, g.groupId)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		screen.findViewById(R.id.btn_modify_group_delete).performClick();
		Dialog confirm = shownDialog("the confirmation");
		assertEquals(screen.getString(R.string.group_profile_edit_p_confirm_msg), text(confirm));
		confirm.findViewById(R.id.btn_ok).performClick();
		AppHost.waitFor("the 1345 reply", 10000, screen::isFinishing);
		assertNull(server.social.group(g.groupId));
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals(1, deviceDb().getExecuteGRelation().searchGRelationInfo(g.groupId).getIsDelete());

		// a group the stand-in no longer has: -509 and its message
		server.social.groups.remove(gone.groupId);
		Activity other = Robolectric.buildActivity(GroupModifyActivity.class, intent(GroupModifyActivity.class, GroupModifyActivity.EXTRA_GROUP_ID, gone.groupId)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		other.findViewById(R.id.btn_modify_group_delete).performClick();
		shownDialog("the confirmation").findViewById(R.id.btn_ok).performClick();
		AppHost.waitFor("the -509 message", 10000, () -> ShadowDialog.getLatestDialog() instanceof DialogDefault
				&& other.getString(R.string.exception_group_not_exist).equals(text(ShadowDialog.getLatestDialog())));
		assertFalse(other.isFinishing());
		assertEquals(2, deviceDb().getExecuteGRelation().searchGRelationInfo(gone.groupId).getIsDelete());
	}

	@Test
	public void blockGroupAndMuteAlerts() throws Exception {
		TalkServer server = AppHost.server();
		Account master = account(server, "Tog Master");
		Account me = account(server, "Tog Me", master);
		Social.Group g = groupOf(server, master, "Noisy", me);
		AppHost.signIn(me);
		syncToDevice(server, me, g);

		// a member's view: the name is read-only, the switches are there
		Activity screen = Robolectric.buildActivity(GroupModifyActivity.class, intent(GroupModifyActivity.class, GroupModifyActivity.EXTRA_GROUP_ID, g.groupId)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Noisy", ((TextView) screen.findViewById(R.id.tv_modify_group_name)).getText().toString());
		assertFalse(screen.findViewById(R.id.btn_modify_group_delete).isShown());
		ToggleButton block = (ToggleButton) screen.findViewById(R.id.tb_modify_group_block);
		ToggleButton alert = (ToggleButton) screen.findViewById(R.id.tb_modify_group_alert);
		assertFalse(block.isChecked());
		assertTrue(alert.isChecked());

		// block the group (1360), then turn its alerts off (1335)
		block.performClick();
		AppHost.waitFor("the group blocked on the device", 10000, () -> deviceDb().getExecuteGRelation().searchGRelationInfo(g.groupId).getIsBlock() == 1);
		assertEquals("1", g.members.get(me.userId).isBlock);
		alert.performClick();
		AppHost.waitFor("the alerts off on the device", 10000, () -> deviceDb().getExecuteGRelation().searchGRelationInfo(g.groupId).getIsAlarmOff() == 1);
		assertEquals("1", g.members.get(me.userId).isAlarmOff);

		// the group is gone from the stand-in: unblocking gets -509 and its message
		server.social.groups.remove(g.groupId);
		block.performClick();
		Dialog error = shownDialog("the -509 message");
		assertEquals(screen.getString(R.string.exception_group_not_exist), text(error));
		assertEquals(1, deviceDb().getExecuteGRelation().searchGRelationInfo(g.groupId).getIsBlock());
	}

	@Test
	public void handMasterRoleOn() throws Exception {
		TalkServer server = AppHost.server();
		Account me = account(server, "Hand Master");
		Account b = account(server, "Hand Bo", me);
		Account c = account(server, "Hand Cy", me);
		Social.Group g = groupOf(server, me, "Handover", b, c);
		AppHost.signIn(me);
		syncToDevice(server, me, g);

		Intent open = intent(GroupModifyChangeMaster.class, "EXTRA_GROUP_ID", g.groupId);
		Activity screen = Robolectric.buildActivity(GroupModifyChangeMaster.class, open).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.lv_group_modify_member_list);
		List<String> shown = AppHost.shownTexts(list);
		assertTrue(shown.toString(), shown.contains("Hand Bo") && shown.contains("Hand Cy") && !shown.contains("Hand Master"));

		// pick b, confirm: 1380 makes b the master, then the group's chat room opens
		clickMember(list, b.userId);
		Dialog confirm = shownDialog("the confirmation");
		assertEquals(screen.getString(R.string.group_master_p_confirm_msg), text(confirm));
		confirm.findViewById(R.id.btn_ok).performClick();
		AppHost.waitFor("the 1380 reply", 10000, screen::isFinishing);
		assertEquals(b.userId, g.master);
		assertEquals(b.userId, deviceDb().getExecuteGRelation().searchGRelationInfo(g.groupId).getMasterId());
		Intent room = shadowOf(screen).getNextStartedActivity();
		assertEquals(TalkChatRoomActivity.class.getName(), room.getComponent().getClassName());
		assertEquals(330330, room.getIntExtra("INTENT_CHAT_USER_MODE", 0));
		assertEquals(g.groupId, room.getStringExtra("INTENT_CHAT_RECEIVER_ID"));

		// no longer the master: handing the role to c gets -510 and its message
		Activity again = Robolectric.buildActivity(GroupModifyChangeMaster.class, open).setup().get();
		clickMember((ListView) again.findViewById(R.id.lv_group_modify_member_list), c.userId);
		shownDialog("the confirmation").findViewById(R.id.btn_ok).performClick();
		AppHost.waitFor("the -510 message", 10000, () -> ShadowDialog.getLatestDialog() instanceof DialogDefault
				&& again.getString(R.string.exception_add_friend_fail).equals(text(ShadowDialog.getLatestDialog())));
		assertEquals(b.userId, g.master);
		assertFalse(again.isFinishing());
	}

	private static void clickMember(ListView list, String userId) {
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof GUserRelationInfo && userId.equals(((GUserRelationInfo) item).getAuthId())) {
				list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, i);
				return;
			}
		}
		throw new AssertionError("no member " + userId);
	}

	@Test
	public void addAndRemoveMembers() throws Exception {
		TalkServer server = AppHost.server();
		Account me = account(server, "Memb Master");
		Account b = account(server, "Memb Bo", me);
		Account c = account(server, "Memb Cy", me);
		Account d = account(server, "Memb Di", me);
		Social.Group g = groupOf(server, me, "Members", b, c);
		AppHost.signIn(me);
		syncToDevice(server, me, g);

		AppHost.bindTalkService();
		Activity screen = Robolectric.buildActivity(GroupModifyMemberActivity.class, intent(GroupModifyMemberActivity.class, GroupModifyMemberActivity.EXTRA_GROUP_ID, g.groupId)).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.lv_group_modify_member_list);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(screen.getString(R.string.profile_layer_cmt_group_member) + " (2)", ((TextView) screen.findViewById(R.id.tv_cm_title_bar_title)).getText().toString());

		// d, a friend outside the group, is added (1355)
		row(list, R.id.rl_modify_body_button, d.userId).performClick();
		AppHost.waitFor("d on the device", 10000, () -> memberIds(g.groupId).contains(d.userId));
		assertTrue(g.members.containsKey(d.userId));

		// b is removed (1375)
		row(list, R.id.rl_modify_body_button, b.userId).performClick();
		AppHost.waitFor("b gone from the device", 10000, () -> !memberIds(g.groupId).contains(b.userId));
		assertFalse(g.members.containsKey(b.userId));

		// the group is gone from the stand-in: -509 and its message
		server.social.groups.remove(g.groupId);
		row(list, R.id.rl_modify_body_button, c.userId).performClick();
		Dialog error = shownDialog("the -509 message");
		assertEquals(screen.getString(R.string.cm_cmt_check_network) + "(-509)", text(error));
		assertTrue(memberIds(g.groupId).contains(c.userId));
	}

	private static List<String> memberIds(String groupId) {
		List<String> ids = new ArrayList<String>();
		for (GUserRelationInfo u : deviceDb().getExecuteGRelation().getGUserRelations(groupId))
			ids.add(u.getAuthId());
		return ids;
	}
}
