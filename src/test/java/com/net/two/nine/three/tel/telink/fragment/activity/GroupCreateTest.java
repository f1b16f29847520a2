/*
 * Covers group creation reached from the friend search screen's Create group button. With no name,
 * and then with no member picked, the create button only shows message dialogs and the screen
 * stays open. With a name and one friend picked, the screen finishes with RESULT_OK and a
 * completion toast. The server group then lists the user as master and the friend as invited, and
 * the device table stores the name, master and invite flag. A second run picks a member through
 * the search box, passes a photo through album pick and crop results, and expects the cropped
 * bytes stored for the group on the file server beside a second image.
 */
package com.net.two.nine.three.tel.telink.fragment.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.ListView;

import com.net.two.nine.three.tel.telink.AppHost;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.db.renewal.FRelationInfo;
import com.net.two.nine.three.tel.telink.db.renewal.GRelationInfo;
import com.net.two.nine.three.tel.telink.db.renewal.GUserRelationInfo;
import com.net.two.nine.three.tel.telink.fragment.activity.chatroom.ChatRoomMembersTest;
import com.net.two.nine.three.tel.telink.utils.view.CommonEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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

/** C1: a new group from Find friends › Create group, with members picked from my friends (1950), or with a photo (upload 2380). */
@RunWith(RobolectricTestRunner.class)
public class GroupCreateTest {

	@Test
	public void createGroupWithAndWithoutPhoto() throws Exception {
		TalkServer server = AppHost.server();
		Account me = AppHost.phoneAccount(server, "Make Me");
		Account b = AppHost.phoneAccount(server, "Make Bo", me);
		Account c = AppHost.phoneAccount(server, "Make Cy", me);
		AppHost.signIn(me);
		AppHost.syncContacts();

		Activity screen = open().get();
		EditText name = (EditText) screen.findViewById(R.id.et_create_group_name);
		ListView friends = (ListView) screen.findViewById(R.id.lv_create_group_add_member_list);

		// no name, then no members: refused before any packet
		AppHost.tap(screen.findViewById(R.id.btn_common_bottom_right));
		// Null is passed because no earlier dialog has to be skipped.
		Dialog noName = AppHost.waitDialog("the no-name message", null);
		assertEquals(screen.getString(R.string.group_make_group_name_msg), AppHost.dialogText(noName));
		// Each message is closed with its OK button before the next tap.
		noName.findViewById(R.id.btn_ok).performClick();
		name.setText("Hiking");
		AppHost.tap(screen.findViewById(R.id.btn_common_bottom_right));
		Dialog noMembers = AppHost.waitDialog("the no-members message", null);
		assertEquals(screen.getString(R.string.group_make_group_user_msg), AppHost.dialogText(noMembers));
		noMembers.findViewById(R.id.btn_ok).performClick();
		// Neither refusal closes the screen.
		assertFalse(screen.isFinishing());

		// b picked: 1950 makes the group, me its master and b invited
		pick(friends, b.userId);
		AppHost.tap(screen.findViewById(R.id.btn_common_bottom_right));
		// The screen finishes once the create reply is handled, so the wait polls isFinishing.
		AppHost.waitFor("the 1950 reply", 10000, screen::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals(screen.getString(R.string.s_group_create_complete_202), ShadowToast.getTextOfLatestToast());
		Social.Group g = groupNamed(server, me, "Hiking");
		// On the server the picked member's isInvite is "1" and the master's is "2"; c was never
		// picked and is not a member.
		assertEquals("1", g.members.get(b.userId).isInvite);
		assertEquals("2", g.members.get(me.userId).isInvite);
		assertFalse(g.members.containsKey(c.userId));
		GRelationInfo mine = AppHost.deviceDb().getExecuteGRelation().searchGRelationInfo(g.groupId);
		assertEquals("Hiking", mine.getGroupName());
		assertEquals(me.userId, mine.getMasterId());
		// invite() reads the device's flag for b, which must match the server's "1".
		assertEquals(1, invite(mine, b.userId));

		// with a photo from the album, cropped: upload 2380 makes the group and keeps the photo
		ActivityController<GroupCreateActivity> second = open();
		Activity withPhoto = second.get();
		((EditText) withPhoto.findViewById(R.id.et_create_group_name)).setText("Pictured");
		// c found by the search box
		((CommonEditText) withPhoto.findViewById(R.id.et_create_group_add_member_search)).getEtText().setText("Cy");
		pick((ListView) withPhoto.findViewById(R.id.lv_create_group_add_member_list), c.userId);
		AppHost.tap(withPhoto.findViewById(R.id.iv_create_group_photo));
		// The photo dialog's album option starts an ACTION_PICK for a result.
		ShadowDialog.getLatestDialog().findViewById(R.id.rl_select_media).performClick();
		IntentForResult album = shadowOf(withPhoto).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, album.intent.getAction());
		File picked = new File(withPhoto.getCacheDir(), "group-album.jpg");
		// A 640 by 480 picture is written as the album choice.
		ChatRoomMembersTest.writePicture(picked, 640, 480);
		// Pausing before receiveResult and resuming afterwards puts the result delivery between
		// pause and resume, as on a device.
		second.pause();
		shadowOf(withPhoto).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		second.resume();
		IntentForResult crop = shadowOf(withPhoto).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// The crop request names its output file in EXTRA_OUTPUT. The test writes a 480 by 480
		// picture there itself and keeps its bytes to compare with the upload.
		File cropped = new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		ChatRoomMembersTest.writePicture(cropped, 480, 480);
		byte[] photo = Files.readAllBytes(cropped.toPath());
		second.pause();
		// The crop result carries an empty intent because the image already sits at the output
		// path.
		shadowOf(withPhoto).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
		second.resume();
		AppHost.tap(withPhoto.findViewById(R.id.btn_common_bottom_right));
		// Each poll advances the main looper by 100 ms so delayed tasks of the upload can run
		// before isFinishing is checked again.
		AppHost.waitFor("the upload", 15000, () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return withPhoto.isFinishing();
		});
		Social.Group p = groupNamed(server, me, "Pictured");
		assertEquals("1", p.members.get(c.userId).isInvite);
		assertFalse(p.imgCheck.isEmpty());
		// The file stored under key "0" must equal the cropped bytes exactly, and another file
		// must exist under key "1".
		assertArrayEquals(photo, FileServer.of(server).get("2", p.groupId, "0"));
		assertNotNull(FileServer.of(server).get("2", p.groupId, "1"));
		assertEquals("Pictured", AppHost.deviceDb().getExecuteGRelation().searchGRelationInfo(p.groupId).getGroupName());
	}

	/**
	 * Builds an explicit intent for GroupCreateActivity on the Robolectric application context.
	 */
	static Intent intent() {
		return new Intent(RuntimeEnvironment.getApplication(), GroupCreateActivity.class);
	}

	/** Find friends › Create group, as Android starts the screen the button asks for. */
	private static ActivityController<GroupCreateActivity> open() {
		// Each call resets the phone country and SIM operator name and binds the talk service
		// before the search screen is built.
		AppHost.phoneIn("jp");
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSimOperatorName("NTT DOCOMO");
		AppHost.bindTalkService();
		Activity search = Robolectric.buildActivity(FriendsSearchActivity.class).setup().get();
		AppHost.tap(search.findViewById(R.id.btn_friend_search_create_group));
		// The button's recorded intent is checked to target GroupCreateActivity, then built with
		// setup so the returned screen is already resumed.
		Intent next = shadowOf(search).getNextStartedActivity();
		assertEquals(GroupCreateActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(GroupCreateActivity.class, next).setup();
	}

	/** Taps a friend's row in a pick list. */
	static void pick(ListView list, String userId) {
		// Idling the main looper first lets pending posts run, so the adapter reflects the current
		// list and any search filter.
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof FRelationInfo && userId.equals(((FRelationInfo) item).getAuthId())) {
				// Child indexes start at the first visible row, so adapter item 7 with first
				// visible position 5 is child 2; the row has to be on screen.
				list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, i);
				return;
			}
		}
		// No friend item in the adapter carries that user ID.
		throw new AssertionError("no friend " + userId);
	}

	/**
	 * Returns the member's isInvite from the device record, or 0 when the user is not among the
	 * group's users.
	 */
	static int invite(GRelationInfo g, String userId) {
		for (GUserRelationInfo u : g.getGroupUsers())
			if (userId.equals(u.getAuthId()))
				return u.getIsInvite();
		return 0;
	}

	/**
	 * Returns the first server group with this master and name, and fails the test when there is
	 * none.
	 */
	private static Social.Group groupNamed(TalkServer server, Account master, String name) {
		for (Social.Group g : server.social.groups.values())
			if (master.userId.equals(g.master) && name.equals(g.name))
				return g;
		throw new AssertionError("no group " + name);
	}

}
