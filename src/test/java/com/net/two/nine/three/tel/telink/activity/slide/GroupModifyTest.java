/*
 * Exercises the group admin screens against groups held in the server's Social data: rename,
 * status message, photo upload, delete, block and alert toggles, handing over the master role, and
 * adding and removing members. Each test creates accounts and a group on the TalkServer, signs one
 * account in and syncs contacts so the device database holds the group, then builds the screen
 * with Robolectric from an intent made by intent(). After each action the test waits for the
 * screen to finish or for the device database to change, then checks the server's group object and
 * the device's GRelation records. Most error paths remove the group from the server only, so the
 * next request gets an error code and its dialog.
 */
package com.net.two.nine.three.tel.telink.activity.slide;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.net.two.nine.three.tel.telink.AppHost;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.dialog.DialogDefault;
import com.net.two.nine.three.tel.telink.db.renewal.GRelationInfo;
import com.net.two.nine.three.tel.telink.db.renewal.GUserRelationInfo;
import com.net.two.nine.three.tel.telink.fragment.activity.chatroom.TalkChatRoomActivity;
import com.net.two.nine.three.tel.telink.utils.view.CommonEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import telink.server.Account;
import telink.server.FileServer;
import telink.server.Social;
import telink.server.TalkServer;

/**
 * The legacy group admin screens (GroupModifyActivity, GroupModifyChangeMaster,
 * GroupModifyMemberActivity), opened as Android would with the extras they read, against the
 * groups the stand-in keeps in Social.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupModifyTest {

	/**
	 * Builds an explicit intent whose string extras come as key, value pairs. An odd count throws
	 * ArrayIndexOutOfBoundsException on the last key, and a repeated key keeps the later value.
	 */
	static Intent intent(Class<? extends Activity> screen, String... extras) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), screen);
		for (int k = 0; k < extras.length; k += 2)
			i.putExtra(extras[k], extras[k + 1]);
		return i;
	}

	/** The group's admin screen (GroupModifyActivity), opened with the extra it reads. */
	private static Activity openModify(Social.Group g) {
		// Idling lets the screen's posted loading finish before its fields are read.
		Activity screen = Robolectric.buildActivity(GroupModifyActivity.class, intent(GroupModifyActivity.class, GroupModifyActivity.EXTRA_GROUP_ID, g.groupId)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}

	/** The list row whose view holds a tag for the given user under the given id, the list scrolled to it. */
	static View row(ListView list, int id, String userId) {
		// First pass: select the matching adapter position so the ListView lays that row out as a
		// child, since only visible rows exist as views. If several positions match, the last one
		// is selected.
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) instanceof GUserRelationInfo && userId.equals(((GUserRelationInfo) list.getAdapter().getItem(i)).getAuthId()))
				list.setSelection(i);
		shadowOf(Looper.getMainLooper()).idle();
		// Second pass: a child is accepted only by the id, visibility and tag holding this user's
		// GUserRelationInfo, not by its position among the children.
		for (int i = 0; i < list.getChildCount(); i++) {
			View v = list.getChildAt(i).findViewById(id);
			if (v != null && v.isShown() && v.getTag() instanceof GUserRelationInfo && userId.equals(((GUserRelationInfo) v.getTag()).getAuthId()))
				return v;
		}
		// Reached when no shown child carries the user's tag after scrolling.
		throw new AssertionError("no row for " + userId);
	}

	@Test
	public void renameGroup() throws Exception {
		TalkServer server = AppHost.server();
		Account me = AppHost.phoneAccount(server, "Rena Master");
		Account b = AppHost.phoneAccount(server, "Rena Bo", me);
		Social.Group g = AppHost.groupOf(server, me, "Old team", b);
		AppHost.signIn(me);
		AppHost.syncContacts();

		Activity screen = openModify(g);
		EditText name = (EditText) screen.findViewById(R.id.et_modify_group_name);
		assertEquals("Old team", name.getText().toString());
		// The owner's view shows the editable name and a count of 2: the owner plus b.
		assertEquals("2", ((TextView) screen.findViewById(R.id.tv_modify_group_show_count)).getText().toString());

		// an empty name is refused before any packet
		name.setText("");
		AppHost.tap(screen.findViewById(R.id.btn_common_bottom_right));
		Dialog empty = AppHost.waitDialog("the empty-name message", null);
		assertEquals(screen.getString(R.string.group_make_group_name_msg), AppHost.dialogText(empty));
		empty.findViewById(R.id.btn_ok).performClick();
		// The server name is unchanged, so the refusal happened before anything was sent.
		assertEquals("Old team", g.name);

		// Apply sends 1370; the stand-in and the device take the new name
		name.setText("New team");
		AppHost.tap(screen.findViewById(R.id.btn_common_bottom_right));
		// Finishing marks that the reply was handled. The new name must then appear in three
		// places: the server group, the device GRelation row and the GRelationInfo returned under
		// RESULT_GRELATION.
		AppHost.waitFor("the 1370 reply", 10000, screen::isFinishing);
		assertEquals("New team", g.name);
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals("New team", AppHost.deviceDb().getExecuteGRelation().searchGRelationInfo(g.groupId).getGroupName());
		assertEquals("New team", ((GRelationInfo) shadowOf(screen).getResultIntent().getParcelableExtra("RESULT_GRELATION")).getGroupName());
	}

	@Test
	public void editGroupStatus() throws Exception {
		TalkServer server = AppHost.server();
		Account me = AppHost.phoneAccount(server, "Stat Master");
		Account b = AppHost.phoneAccount(server, "Stat Bo", me);
		Social.Group g = AppHost.groupOf(server, me, "Status team", b);
		AppHost.signIn(me);
		AppHost.syncContacts();

		// the owner edits only the status message: Apply's 1370 carries it to the stand-in too
		Activity screen = openModify(g);
		((EditText) screen.findViewById(R.id.et_modify_group_message)).setText("Back on Monday");
		AppHost.tap(screen.findViewById(R.id.btn_common_bottom_right));
		AppHost.waitFor("the 1370 reply", 10000, screen::isFinishing);
		// Only the status changes; the device keeps it as the state message and the server as
		// stateName.
		assertEquals("Back on Monday", AppHost.deviceDb().getExecuteGRelation().searchGRelationInfo(g.groupId).getStateMessage());
		assertEquals("Back on Monday", g.stateName);
	}

	@Test
	public void renameWithPhoto() throws Exception {
		TalkServer server = AppHost.server();
		Account me = AppHost.phoneAccount(server, "Pho Master");
		Account b = AppHost.phoneAccount(server, "Pho Bo", me);
		Social.Group g = AppHost.groupOf(server, me, "Plain", b);
		AppHost.signIn(me);
		AppHost.syncContacts();

		// a photo from the album, then Apply: the upload 2370 the chat room's edit screen sends too
		Activity screen = openModify(g);
		((EditText) screen.findViewById(R.id.et_modify_group_name)).setText("Pictured");
		byte[] photo = pickPhoto(screen);
		AppHost.tap(screen.findViewById(R.id.btn_common_bottom_right));
		// Each poll advances the main looper's clock by 100 ms, so messages the upload path
		// schedules for later can run; a plain idle runs only messages that are already due.
		AppHost.waitFor("the upload", 15000, () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return screen.isFinishing();
		});
		assertEquals("Pictured", g.name);
		// The server's file store, under the keys "2", the group id and "0", must hold exactly the
		// cropped bytes, so the upload sends the crop output unchanged.
		assertArrayEquals(photo, FileServer.of(server).get("2", g.groupId, "0"));
		assertEquals("Pictured", AppHost.deviceDb().getExecuteGRelation().searchGRelationInfo(g.groupId).getGroupName());
	}

	@Test
	public void editGroupStatusWithPhoto() throws Exception {
		TalkServer server = AppHost.server();
		Account me = AppHost.phoneAccount(server, "Spho Master");
		Account b = AppHost.phoneAccount(server, "Spho Bo", me);
		Social.Group g = AppHost.groupOf(server, me, "Status pictured", b);
		AppHost.signIn(me);
		AppHost.syncContacts();

		// a new status and a new photo: the upload 2370 carries the status to the stand-in too
		Activity screen = openModify(g);
		((EditText) screen.findViewById(R.id.et_modify_group_message)).setText("Away till noon");
		pickPhoto(screen);
		AppHost.tap(screen.findViewById(R.id.btn_common_bottom_right));
		AppHost.waitFor("the upload", 15000, () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return screen.isFinishing();
		});
		assertEquals("Away till noon", AppHost.deviceDb().getExecuteGRelation().searchGRelationInfo(g.groupId).getStateMessage());
		assertEquals("Away till noon", g.stateName);
	}

	/** Picks a photo from the album on the admin screen and crops it; returns the cropped bytes. */
	private static byte[] pickPhoto(Activity screen) throws Exception {
		AppHost.tap(screen.findViewById(R.id.iv_modify_group_photo));
		// rl_select_2 in the photo dialog starts the album pick for a result.
		ShadowDialog.getLatestDialog().findViewById(R.id.rl_select_2).performClick();
		ShadowActivity.IntentForResult album = shadowOf(screen).getNextStartedActivityForResult();
		File picked = new File(screen.getCacheDir(), "modify-album.jpg");
		// writePicture from ChatRoomMembersTest writes a 640 by 480 image that serves as the album
		// choice.
		com.net.two.nine.three.tel.telink.fragment.activity.chatroom.ChatRoomMembersTest.writePicture(picked, 640, 480);
		shadowOf(screen).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		// The album result makes the screen start a crop request whose output extra is a file Uri.
		// The test writes a 480 by 480 picture there itself and reads its bytes before answering.
		ShadowActivity.IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
		File cropped = new File(((Uri) crop.intent.getParcelableExtra("output")).getPath());
		com.net.two.nine.three.tel.telink.fragment.activity.chatroom.ChatRoomMembersTest.writePicture(cropped, 480, 480);
		byte[] photo = Files.readAllBytes(cropped.toPath());
		// The crop result intent is empty, so the screen has only the output file it named.
		shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
		return photo;
	}

	@Test
	public void deleteGroup() throws Exception {
		TalkServer server = AppHost.server();
		Account me = AppHost.phoneAccount(server, "Dele Master");
		Account b = AppHost.phoneAccount(server, "Dele Bo", me);
		Social.Group g = AppHost.groupOf(server, me, "Short lived", b);
		// The second group is made before sign-in so the sync puts it on the device too.
		Social.Group gone = AppHost.groupOf(server, me, "Already gone", b);
		AppHost.signIn(me);
		AppHost.syncContacts();

		// the master deletes the group (1345) after the confirmation
		Activity screen = openModify(g);
		AppHost.tap(screen.findViewById(R.id.btn_modify_group_delete));
		Dialog confirm = AppHost.waitDialog("the confirmation", null);
		assertEquals(screen.getString(R.string.group_profile_edit_p_confirm_msg), AppHost.dialogText(confirm));
		confirm.findViewById(R.id.btn_ok).performClick();
		AppHost.waitFor("the 1345 reply", 10000, screen::isFinishing);
		assertNull(server.social.group(g.groupId));
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		// After a successful delete the device row is kept with isDelete 1, not removed.
		assertEquals(1, AppHost.deviceDb().getExecuteGRelation().searchGRelationInfo(g.groupId).getIsDelete());

		// a group the stand-in no longer has: -509 and its message
		server.social.groups.remove(gone.groupId);
		// gone was synced to the device and then removed from the server alone, so the device
		// still offers to delete it.
		Activity other = openModify(gone);
		AppHost.tap(other.findViewById(R.id.btn_modify_group_delete));
		AppHost.waitDialog("the confirmation", null).findViewById(R.id.btn_ok).performClick();
		// Polled because the error reply arrives later; only a DialogDefault with the
		// group-not-exist text ends the wait.
		AppHost.waitFor("the -509 message", 10000, () -> ShadowDialog.getLatestDialog() instanceof DialogDefault
				&& other.getString(R.string.exception_group_not_exist).equals(AppHost.dialogText(ShadowDialog.getLatestDialog())));
		assertFalse(other.isFinishing());
		// On failure the screen stays open and the device row's isDelete is 2.
		assertEquals(2, AppHost.deviceDb().getExecuteGRelation().searchGRelationInfo(gone.groupId).getIsDelete());
	}

	/**
	 * Signed in as a plain member: the name is a read-only TextView, delete is hidden, block
	 * starts off and alerts start on.
	 */
	@Test
	public void blockGroupAndMuteAlerts() throws Exception {
		TalkServer server = AppHost.server();
		Account master = AppHost.phoneAccount(server, "Tog Master");
		Account me = AppHost.phoneAccount(server, "Tog Me", master);
		Social.Group g = AppHost.groupOf(server, master, "Noisy", me);
		AppHost.signIn(me);
		AppHost.syncContacts();

		// a member's view: the name is read-only, the switches are there
		Activity screen = openModify(g);
		assertEquals("Noisy", ((TextView) screen.findViewById(R.id.tv_modify_group_name)).getText().toString());
		assertFalse(screen.findViewById(R.id.btn_modify_group_delete).isShown());
		ToggleButton block = (ToggleButton) screen.findViewById(R.id.tb_modify_group_block);
		ToggleButton alert = (ToggleButton) screen.findViewById(R.id.tb_modify_group_alert);
		assertFalse(block.isChecked());
		assertTrue(alert.isChecked());

		// block the group (1360), then turn its alerts off (1335)
		block.performClick();
		AppHost.waitFor("the group blocked on the device", 10000, () -> AppHost.deviceDb().getExecuteGRelation().searchGRelationInfo(g.groupId).getIsBlock() == 1);
		// The server keeps the member's flags as the string "1".
		assertEquals("1", g.members.get(me.userId).isBlock);
		alert.performClick();
		AppHost.waitFor("the alerts off on the device", 10000, () -> AppHost.deviceDb().getExecuteGRelation().searchGRelationInfo(g.groupId).getIsAlarmOff() == 1);
		assertEquals("1", g.members.get(me.userId).isAlarmOff);

		// the group is gone from the stand-in: unblocking gets -509 and its message
		server.social.groups.remove(g.groupId);
		// Unblocking after the group is gone fails, and the device isBlock stays 1, so the device
		// flag changes only on success.
		block.performClick();
		Dialog error = AppHost.waitDialog("the -509 message", null);
		assertEquals(screen.getString(R.string.exception_group_not_exist), AppHost.dialogText(error));
		assertEquals(1, AppHost.deviceDb().getExecuteGRelation().searchGRelationInfo(g.groupId).getIsBlock());
	}

	@Test
	public void handMasterRoleOn() throws Exception {
		TalkServer server = AppHost.server();
		Account me = AppHost.phoneAccount(server, "Hand Master");
		Account b = AppHost.phoneAccount(server, "Hand Bo", me);
		Account c = AppHost.phoneAccount(server, "Hand Cy", me);
		Social.Group g = AppHost.groupOf(server, me, "Handover", b, c);
		AppHost.signIn(me);
		AppHost.syncContacts();

		// GroupModifyChangeMaster reads the literal key EXTRA_GROUP_ID; open is reused later to
		// build a second screen.
		Intent open = intent(GroupModifyChangeMaster.class, "EXTRA_GROUP_ID", g.groupId);
		Activity screen = Robolectric.buildActivity(GroupModifyChangeMaster.class, open).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.lv_group_modify_member_list);
		List<String> shown = AppHost.shownTexts(list);
		// Only the other members are offered, never the current master. The shown list is the
		// failure message.
		assertTrue(shown.toString(), shown.contains("Hand Bo") && shown.contains("Hand Cy") && !shown.contains("Hand Master"));

		// pick b, confirm: 1380 makes b the master, then the group's chat room opens
		clickMember(list, b.userId);
		Dialog confirm = AppHost.waitDialog("the confirmation", null);
		assertEquals(screen.getString(R.string.group_master_p_confirm_msg), AppHost.dialogText(confirm));
		confirm.findViewById(R.id.btn_ok).performClick();
		AppHost.waitFor("the 1380 reply", 10000, screen::isFinishing);
		assertEquals(b.userId, g.master);
		assertEquals(b.userId, AppHost.deviceDb().getExecuteGRelation().searchGRelationInfo(g.groupId).getMasterId());
		// After the handover, the screen starts the group's chat room, with the group id as the
		// receiver, before finishing.
		Intent room = shadowOf(screen).getNextStartedActivity();
		assertEquals(TalkChatRoomActivity.class.getName(), room.getComponent().getClassName());
		assertEquals(330330, room.getIntExtra("INTENT_CHAT_USER_MODE", 0));
		assertEquals(g.groupId, room.getStringExtra("INTENT_CHAT_RECEIVER_ID"));

		// no longer the master: handing the role to c gets -510 and its message
		Activity again = Robolectric.buildActivity(GroupModifyChangeMaster.class, open).setup().get();
		clickMember((ListView) again.findViewById(R.id.lv_group_modify_member_list), c.userId);
		AppHost.waitDialog("the confirmation", null).findViewById(R.id.btn_ok).performClick();
		AppHost.waitFor("the -510 message", 10000, () -> ShadowDialog.getLatestDialog() instanceof DialogDefault
				&& again.getString(R.string.exception_add_friend_fail).equals(AppHost.dialogText(ShadowDialog.getLatestDialog())));
		assertEquals(b.userId, g.master);
		assertFalse(again.isFinishing());
	}

	@Test
	public void handMasterRoleOnFromSearch() throws Exception {
		TalkServer server = AppHost.server();
		Account me = AppHost.phoneAccount(server, "Find Master");
		Account b = AppHost.phoneAccount(server, "Find Bo", me);
		Account c = AppHost.phoneAccount(server, "Find Cy", me);
		Social.Group g = AppHost.groupOf(server, me, "Found", b, c);
		AppHost.signIn(me);
		AppHost.syncContacts();

		// the search keeps both members; picking c makes c the master
		Activity screen = Robolectric.buildActivity(GroupModifyChangeMaster.class, intent(GroupModifyChangeMaster.class, "EXTRA_GROUP_ID", g.groupId)).setup().get();
		((CommonEditText) screen.findViewById(R.id.et_group_modify_member_search)).setText("Find");
		// "Find" matches both member names, so c stays in the filtered list, and clickMember finds
		// it by adapter item.
		clickMember((ListView) screen.findViewById(R.id.lv_group_modify_member_list), c.userId);
		AppHost.waitDialog("the confirmation", null).findViewById(R.id.btn_ok).performClick();
		AppHost.waitFor("the 1380 reply", 10000, screen::isFinishing);
		assertEquals(c.userId, g.master);
	}

	/**
	 * Clicks the adapter position of the user's GUserRelationInfo. The view argument is the child
	 * at that position counted from the first visible row, or null when that row has no child.
	 * Throws when the user is not in the adapter.
	 */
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
		Account me = AppHost.phoneAccount(server, "Memb Master");
		Account b = AppHost.phoneAccount(server, "Memb Bo", me);
		Account c = AppHost.phoneAccount(server, "Memb Cy", me);
		Account d = AppHost.phoneAccount(server, "Memb Di", me);
		Social.Group g = AppHost.groupOf(server, me, "Members", b, c);
		AppHost.signIn(me);
		AppHost.syncContacts();

		Activity screen = Robolectric.buildActivity(GroupModifyMemberActivity.class, intent(GroupModifyMemberActivity.class, GroupModifyMemberActivity.EXTRA_GROUP_ID, g.groupId)).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.lv_group_modify_member_list);
		// Idles so the member list and the title count reflect the loaded members.
		shadowOf(Looper.getMainLooper()).idle();
		// the sync fetched every member (1230), me too, so all three count
		assertEquals(screen.getString(R.string.profile_layer_cmt_group_member) + " (3)", ((TextView) screen.findViewById(R.id.tv_cm_title_bar_title)).getText().toString());

		// d, a friend outside the group, is added (1355)
		AppHost.tap(row(list, R.id.rl_modify_body_button, d.userId));
		// The same row button adds a non-member and removes a member. The device's member rows are
		// polled because the reply arrives asynchronously.
		AppHost.waitFor("d on the device", 10000, () -> memberIds(g.groupId).contains(d.userId));
		assertTrue(g.members.containsKey(d.userId));

		// b is removed (1375)
		AppHost.tap(row(list, R.id.rl_modify_body_button, b.userId));
		AppHost.waitFor("b gone from the device", 10000, () -> !memberIds(g.groupId).contains(b.userId));
		assertFalse(g.members.containsKey(b.userId));

		// the group is gone from the stand-in: -509 and its message
		server.social.groups.remove(g.groupId);
		// This screen shows the check-network text followed by (-509), not the group-not-exist
		// text GroupModifyActivity uses, and c stays on the device.
		AppHost.tap(row(list, R.id.rl_modify_body_button, c.userId));
		Dialog error = AppHost.waitDialog("the -509 message", null);
		assertEquals(screen.getString(R.string.cm_cmt_check_network) + "(-509)", AppHost.dialogText(error));
		assertTrue(memberIds(g.groupId).contains(c.userId));
	}

	@Test
	public void addedMemberIsShownAsMember() throws Exception {
		TalkServer server = AppHost.server();
		Account me = AppHost.phoneAccount(server, "Spin Master");
		Account b = AppHost.phoneAccount(server, "Spin Bo", me);
		Account d = AppHost.phoneAccount(server, "Spin Di", me);
		Social.Group g = AppHost.groupOf(server, me, "Spinning", b);
		AppHost.signIn(me);
		AppHost.syncContacts();

		Activity screen = Robolectric.buildActivity(GroupModifyMemberActivity.class, intent(GroupModifyMemberActivity.class, GroupModifyMemberActivity.EXTRA_GROUP_ID, g.groupId)).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.lv_group_modify_member_list);

		// d is added (1355): the spinner goes, d's row offers removal and the count takes d
		AppHost.tap(row(list, R.id.rl_modify_body_button, d.userId));
		// The latest dialog right after the tap is taken as the progress dialog of the add. It is
		// captured before the wait so its dismissal can be checked afterwards.
		Dialog spinner = ShadowDialog.getLatestDialog();
		AppHost.waitFor("d on the device", 10000, () -> memberIds(g.groupId).contains(d.userId));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(spinner.isShowing());
		// d's row is found again after the update: its button now reads the delete text, and the
		// title count goes from 2 to 3.
		assertEquals(screen.getString(R.string.cm_delete_btn), ((TextView) row(list, R.id.rl_modify_body_button, d.userId).findViewById(R.id.tv_modify_body_button)).getText().toString());
		assertEquals(screen.getString(R.string.profile_layer_cmt_group_member) + " (3)", ((TextView) screen.findViewById(R.id.tv_cm_title_bar_title)).getText().toString());
	}

	/**
	 * Reads the group's member auth IDs from the device database, not from the screen, so callers
	 * can poll it while a reply is pending.
	 */
	private static List<String> memberIds(String groupId) {
		List<String> ids = new ArrayList<String>();
		for (GUserRelationInfo u : AppHost.deviceDb().getExecuteGRelation().getGUserRelations(groupId))
			ids.add(u.getAuthId());
		return ids;
	}
}
