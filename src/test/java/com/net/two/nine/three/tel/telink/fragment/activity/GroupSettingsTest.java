/*
 * Runs one long scenario on a member's group settings screen against the test server. The member
 * toggles alerts, favourite and hide, saves a new name together with a cropped album photo,
 * renames alone, and leaves the group. Last, the member tries to rename a second group the master
 * has removed them from. Each settings screen is reached through open, which goes through the
 * members screen exactly as a user would. Device state is read through GroupMembersTest.group and
 * server state through the Social.Group fields; each step waits on one side before asserting the
 * other.
 */
package com.net.two.nine.three.tel.telink.fragment.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.net.two.nine.three.tel.telink.AppHost;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.db.renewal.GRelationInfo;
import com.net.two.nine.three.tel.telink.fragment.activity.chatroom.ChatRoomMembersTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import telink.server.Account;
import telink.server.FileServer;
import telink.server.Social;
import telink.server.TalkServer;

/** C4: a group's settings (GroupSettingRenewalActivity), from the members screen: alerts 1335, favourite 1235, hide, rename 1965, photo 2390, leave 1970. */
@RunWith(RobolectricTestRunner.class)
public class GroupSettingsTest {

	@Test
	public void changeSettingsRenameAndLeave() throws Exception {
		TalkServer server = AppHost.server();
		Account master = AppHost.phoneAccount(server, "Set Master");
		Account me = AppHost.phoneAccount(server, "Set Me", master);
		Social.Group g = AppHost.groupOf(server, master, "Book club", me);
		// The second group is synced now while the member is still in it, so later only the server
		// knows of the removal.
		Social.Group gone = AppHost.groupOf(server, master, "Left behind", me);
		AppHost.signIn(me);
		AppHost.syncContacts();

		// The controller is kept, not just the activity, because the photo flow has to pause and
		// resume the screen around each delivered result.
		ActivityController<GroupSettingRenewalActivity> controller = open(g);
		Activity screen = controller.get();
		// alerts off (1335), favourite (1235), hidden (on the device only)
		AppHost.tap(screen.findViewById(R.id.rl_group_setting_alert));
		AppHost.waitFor("alerts off on the device", 10000, () -> GroupMembersTest.group(g).getIsAlarmOff() == 1);
		assertEquals("1", g.members.get(me.userId).isAlarmOff);
		AppHost.tap(screen.findViewById(R.id.rl_group_setting_bookmark));
		AppHost.waitFor("a favourite on the device", 10000, () -> GroupMembersTest.group(g).getIsFavorites() == 1);
		assertEquals("1", g.members.get(me.userId).isFavorites);
		AppHost.tap(screen.findViewById(R.id.rl_group_setting_hide));
		// Hide is asserted without waiting because it changes only the device row and sends no
		// request.
		assertEquals(1, GroupMembersTest.group(g).getIsHide());
		assertEquals(screen.getString(R.string.s_group_set_hide_202), ShadowToast.getTextOfLatestToast());

		// a new name and a photo from the album: upload 2390, after the confirmation
		((EditText) screen.findViewById(R.id.et_group_setting_name)).setText("Reading club");
		AppHost.tap(screen.findViewById(R.id.rl_group_setting_photo));
		// The second row of the photo dialog starts the album pick, whose intent is captured next.
		ShadowDialog.getLatestDialog().findViewById(R.id.rl_select_2).performClick();
		IntentForResult album = shadowOf(screen).getNextStartedActivityForResult();
		File picked = new File(screen.getCacheDir(), "group-setting-album.jpg");
		ChatRoomMembersTest.writePicture(picked, 640, 480);
		controller.pause();
		// The result is delivered between pause and resume, as Android returns results to a paused
		// activity; resuming then lets the screen start the crop request.
		shadowOf(screen).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		controller.resume();
		IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
		// The crop target comes from the crop intent's "output" extra. Since no crop app runs, the
		// test writes a 480x480 picture there itself and keeps its bytes for comparison with the
		// file server.
		File cropped = new File(((Uri) crop.intent.getParcelableExtra("output")).getPath());
		ChatRoomMembersTest.writePicture(cropped, 480, 480);
		byte[] photo = Files.readAllBytes(cropped.toPath());
		controller.pause();
		// The crop result carries an empty intent, so the screen must read the file it named in
		// "output".
		shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
		controller.resume();
		AppHost.tap(screen.findViewById(R.id.btn_group_setting_save));
		Dialog confirm = AppHost.waitDialog("the confirmation", null);
		assertEquals(screen.getString(R.string.cm_change_info_confirm), AppHost.dialogText(confirm));
		confirm.findViewById(R.id.btn_ok).performClick();
		AppHost.waitFor("the upload", 15000, () -> {
			// Each poll advances the main looper by 100 ms so delayed posts after the upload run;
			// the limit is 15 s because an upload precedes the save.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return screen.isFinishing();
		});
		assertEquals("Reading club", g.name);
		assertFalse(g.imgCheck.isEmpty());
		// The bytes stored on the file server must equal the cropped file exactly.
		assertArrayEquals(photo, FileServer.of(server).get("2", g.groupId, "0"));
		GRelationInfo onDevice = GroupMembersTest.group(g);
		assertEquals("Reading club", onDevice.getGroupName());
		assertEquals("99", onDevice.getImgCheckSum());

		// rename only (1965)
		Activity again = open(g).get();
		((EditText) again.findViewById(R.id.et_group_setting_name)).setText("Readers");
		// This time only the name differs, so the save still asks for confirmation but sends no
		// upload.
		AppHost.tap(again.findViewById(R.id.btn_group_setting_save));
		AppHost.waitDialog("the confirmation", null).findViewById(R.id.btn_ok).performClick();
		AppHost.waitFor("the 1965 reply", 10000, again::isFinishing);
		assertEquals("Readers", g.name);
		assertEquals("Readers", GroupMembersTest.group(g).getGroupName());
		assertEquals(again.getString(R.string.s_group_setting_save_202), ShadowToast.getTextOfLatestToast());

		// leave (1970), after the confirmation
		Activity leaving = open(g).get();
		AppHost.tap(leaving.findViewById(R.id.ll_group_setting_out));
		AppHost.waitDialog("the confirmation", null).findViewById(R.id.btn_ok).performClick();
		AppHost.waitFor("the 1970 reply", 10000, leaving::isFinishing);
		assertFalse(g.members.containsKey(me.userId));
		// Leaving finishes the screen with RESULT_OK for the members screen that started it for a
		// result.
		assertEquals(Activity.RESULT_OK, shadowOf(leaving).getResultCode());
		assertEquals(leaving.getString(R.string.s_group_out_complete_202), ShadowToast.getTextOfLatestToast());

		// a group the master has put me out of: renaming gets -510 and its message
		gone.members.remove(me.userId);
		// The device still lists the member in this group; only the server removal makes the
		// rename fail.
		Activity outside = open(gone).get();
		((EditText) outside.findViewById(R.id.et_group_setting_name)).setText("Still mine");
		AppHost.tap(outside.findViewById(R.id.btn_group_setting_save));
		Dialog ask = AppHost.waitDialog("the confirmation", null);
		ask.findViewById(R.id.btn_ok).performClick();
		AppHost.waitDialog("the -510 message", ask);
		assertEquals(outside.getString(R.string.group_get_out_alert), AppHost.dialogText(ShadowDialog.getLatestDialog()));
		// The failed rename leaves the server name unchanged and keeps the screen open.
		assertEquals("Left behind", gone.name);
		assertTrue(!outside.isFinishing());
	}

	/** The members screen's settings button, as Android starts the screen it asks for. */
	private static ActivityController<GroupSettingRenewalActivity> open(Social.Group g) throws Exception {
		// The members screen gets the same intent the group card sends, via
		// GroupMembersTest.members.
		Activity members = Robolectric.buildActivity(GroupMemberViewActivity.class, GroupMembersTest.members(g)).setup().get();
		ListView list = (ListView) members.findViewById(R.id.lv_group_member_view_list);
		// Waiting for a non-empty adapter ensures the group has loaded before the title-bar button
		// is tapped.
		AppHost.waitFor("the members", 10000, () -> list.getAdapter().getCount() > 0);
		AppHost.tap(members.findViewById(R.id.ll_cm_title_bar_right_2));
		IntentForResult next = shadowOf(members).getNextStartedActivityForResult();
		assertEquals(GroupSettingRenewalActivity.class.getName(), next.intent.getComponent().getClassName());
		// The settings screen is built from the started intent so it gets the extras the members
		// screen put in; setup takes it through create, start and resume.
		return Robolectric.buildActivity(GroupSettingRenewalActivity.class, next.intent).setup();
	}
}
