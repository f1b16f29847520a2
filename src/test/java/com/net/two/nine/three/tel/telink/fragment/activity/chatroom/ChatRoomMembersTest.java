/*
 * Runs group-room member actions started from the room's right menu, using
 * ChatRoomSettingsTest.menuItem to open it and tap a row by its icon. The first test renames a
 * group with a photo, feeding in the album and crop results by hand, invites a friend and leaves.
 * It then tries to leave a second group that the server no longer has and expects an error. The
 * second test works on a group whose two members are still invited: it cancels both invitations
 * and hides the group. Server-side Social objects are read back directly, and the device side is
 * read through db(), which the isInvite helper also uses.
 */
package com.net.two.nine.three.tel.telink.fragment.activity.chatroom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.net.two.nine.three.tel.telink.AppHost;
import com.net.two.nine.three.tel.telink.CalviviaTalkApplication;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.db.renewal.FRelationInfo;
import com.net.two.nine.three.tel.telink.db.renewal.GUserRelationInfo;
import com.net.two.nine.three.tel.telink.fragment.activity.ChangeGroupChatEditActivity;
import com.net.two.nine.three.tel.telink.fragment.activity.ChatsCreateSelectActivity;
import com.net.two.nine.three.tel.telink.info.RightSlideItem;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import telink.server.Account;
import telink.server.FileServer;
import telink.server.Social;
import telink.server.TalkServer;

/** J15 and J16 from a group room's right menu: rename with a photo (upload 2370), invite (1355), leave (1337); cancel an invitation (1985) and hide. */
@RunWith(RobolectricTestRunner.class)
public class ChatRoomMembersTest {

	@Test
	public void renameInviteAndLeave() throws Exception {
		TalkServer server = AppHost.server();
		AppHost.phoneIn("jp");
		Account me = server.addPhoneAccount("9012345821", "JP", "Band Me");
		Account ann = server.addPhoneAccount("9012345822", "JP", "Band Ann");
		Account bob = server.addPhoneAccount("9012345823", "JP", "Band Bob");
		// Two groups with the same owner and member: "Garage" goes through rename, invite and
		// leave, and "gone" is kept for the failed leave at the end.
		Social.Group g = server.social.newGroup(me.userId, "Garage");
		g.isSuper = "1";
		g.members.put(ann.userId, new Social.Member());
		Social.Group gone = server.social.newGroup(me.userId, "Old band");
		gone.isSuper = "1";
		gone.members.put(ann.userId, new Social.Member());
		AppHost.signIn(me);
		AppHost.friendOnDevice(ann.userId, ann.nickName);
		AppHost.friendOnDevice(bob.userId, bob.nickName);
		AppHost.groupOnDevice(g);
		AppHost.groupOnDevice(gone);
		TalkChatRoomActivity room = AppHost.openChatRoom(me, g.groupId, -1).get();

		// rename with a photo from the album: the upload 2370 carries both
		ChatRoomSettingsTest.menuItem(room, R.drawable.settings_ico_chats);
		// The menu tap only records the intent; buildActivity with that intent and setup() runs
		// the edit screen's lifecycle so its views exist.
		ActivityController<ChangeGroupChatEditActivity> edit = Robolectric.buildActivity(ChangeGroupChatEditActivity.class, shadowOf(room).getNextStartedActivity()).setup();
		Activity screen = edit.get();
		((EditText) screen.findViewById(R.id.et_change_group_room_name)).setText("Garage band");
		screen.findViewById(R.id.rl_change_group_room_photo).performClick();
		// The second row of the photo dialog starts the album pick, which is read back as the next
		// started-for-result intent.
		ShadowDialog.getLatestDialog().findViewById(R.id.rl_select_2).performClick();
		IntentForResult album = shadowOf(screen).getNextStartedActivityForResult();
		File picked = new File(screen.getCacheDir(), "room-album.jpg");
		// Started activities never run under Robolectric, so the test writes the picked file
		// itself and hands its Uri back as the album's result data.
		writePicture(picked, 640, 480);
		shadowOf(screen).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
		// The crop request carries its target Uri in the "output" extra; the test writes the crop
		// result to that path because no crop screen runs.
		File cropped = new File(((Uri) crop.intent.getParcelableExtra("output")).getPath());
		writePicture(cropped, 480, 480);
		// Reads the cropped bytes before the result goes back, so the upload can be compared with
		// exactly what the crop left.
		byte[] photo = Files.readAllBytes(cropped.toPath());
		shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
		screen.findViewById(R.id.btn_change_group_room_next).performClick();
		// Each poll advances the main looper by 100 ms so posted and delayed work runs; the upload
		// counts as done once the edit screen is finishing.
		AppHost.waitFor("the upload", 15000, () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return screen.isFinishing();
		});
		assertEquals("Garage band", g.name);
		// The file stored for the group must match the cropped bytes exactly, so the app uploads
		// the crop output unchanged.
		assertArrayEquals(photo, FileServer.of(server).get("2", g.groupId, "0"));
		// The new name must also reach the device DB, not just the server group.
		assertEquals("Garage band", db().getExecuteGRelation().searchGRelationInfo(g.groupId).getGroupName());

		// invite Bob (1355)
		ChatRoomSettingsTest.menuItem(room, R.drawable.chats_ico_invite);
		Activity pick = Robolectric.buildActivity(ChatsCreateSelectActivity.class, shadowOf(room).getNextStartedActivity()).setup().get();
		ListView friends = (ListView) pick.findViewById(R.id.lv_chats_select_list);
		shadowOf(Looper.getMainLooper()).idle();
		// Scans the adapter for Bob's auth id and clicks his row; the child index (adapter
		// position minus first visible) only resolves when his row is on screen.
		for (int i = 0; i < friends.getAdapter().getCount(); i++)
			if (bob.userId.equals(((FRelationInfo) friends.getAdapter().getItem(i)).getAuthId()))
				friends.performItemClick(friends.getChildAt(i - friends.getFirstVisiblePosition()), i, i);
		AppHost.tap(pick.findViewById(R.id.btn_common_bottom_right));
		// The selection screen finishes after the invite reply, so isFinishing marks the round
		// trip.
		AppHost.waitFor("the 1355 reply", 10000, pick::isFinishing);
		assertTrue(g.members.containsKey(bob.userId));

		// leave (1337): no longer a member, the room gone from the device
		ChatRoomSettingsTest.menuItem(room, R.drawable.settings_ico_leave);
		AppHost.dialog().findViewById(R.id.btn_ok).performClick();
		AppHost.waitFor("the room closed", 10000, room::isFinishing);
		assertFalse(g.members.containsKey(me.userId));
		// With me gone, ownership passes to Ann, the only other member.
		assertEquals(ann.userId, g.master);
		// No chat room on the device may still point at the group's id.
		assertTrue(db().getExecuteChatRoom().getChatRoomInfoAll().stream().noneMatch(r -> g.groupId.equals(r.getFriendId())));

		// a group the stand-in no longer has: -509 and its message, the room stays
		server.social.groups.remove(gone.groupId);
		TalkChatRoomActivity old = AppHost.openChatRoom(me, gone.groupId, -1).get();
		ChatRoomSettingsTest.menuItem(old, R.drawable.settings_ico_leave);
		Dialog confirm = AppHost.dialog();
		confirm.findViewById(R.id.btn_ok).performClick();
		// Waits for the error dialog that follows the confirm, as opposed to the confirm dialog
		// itself.
		Dialog error = AppHost.waitDialog("the -509 message", confirm);
		// The message is the network-check text with the error code appended in parentheses.
		assertEquals(old.getString(R.string.cm_cmt_check_network) + "(-509)", AppHost.dialogText(error));
		// A failed leave keeps the room open, unlike the successful leave above.
		assertFalse(old.isFinishing());
	}

	/** J16 and J14 in a super group's room: cancel an invitation from the member list (1985; one already answered gets -560 and 1350), hide the group (local). */
	@Test
	public void cancelInvitationAndHide() throws Exception {
		TalkServer server = AppHost.server();
		AppHost.phoneIn("jp");
		Account me = server.addPhoneAccount("9012345841", "JP", "Quartet Me");
		Account ann = server.addPhoneAccount("9012345842", "JP", "Quartet Ann");
		Account bob = server.addPhoneAccount("9012345843", "JP", "Quartet Bob");
		Social.Group g = server.social.newGroup(me.userId, "Quartet");
		// Both Ann and Bob are added with isInvite "1", so each shows a Cancel button in the
		// member list.
		g.isSuper = "2";
		for (Account a : new Account[] { ann, bob }) {
			Social.Member m = new Social.Member();
			m.isInvite = "1";
			g.members.put(a.userId, m);
		}
		AppHost.signIn(me);
		AppHost.friendOnDevice(ann.userId, ann.nickName);
		AppHost.friendOnDevice(bob.userId, bob.nickName);
		AppHost.groupOnDevice(g);
		TalkChatRoomActivity room = AppHost.openChatRoom(me, g.groupId, -1).get();

		// Ann's Cancel in the member list: 1985, no longer invited on the stand-in or the device
		AppHost.tap(cancelButton(room, ann.nickName));
		AppHost.waitFor("the invitation cancelled", 10000, () -> room.getString(R.string.s_group_invite_cancel_202).equals(ShadowToast.getTextOfLatestToast()));
		// The cancel removes Ann from the server group entirely, and isInvite's -1 shows she is
		// gone from the device group too.
		assertFalse(g.members.containsKey(ann.userId));
		assertEquals(-1, isInvite(g.groupId, ann.userId));

		// Bob has answered meanwhile (joined): his Cancel gets -560, and 1350 brings the group as the stand-in has it
		g.members.get(bob.userId).isInvite = "2";
		AppHost.tap(cancelButton(room, bob.nickName));
		// The device only reaches 2 after it refetches the group, so this waits for the follow-up
		// request rather than the refusal alone.
		AppHost.waitFor("Bob a member on the device", 10000, () -> isInvite(g.groupId, bob.userId) == 2);
		assertEquals(room.getString(R.string.s_group_not_invite_user_202), ShadowToast.getTextOfLatestToast());
		// The refused cancel leaves Bob in the server group.
		assertTrue(g.members.containsKey(bob.userId));

		// hide the group: local only
		ChatRoomSettingsTest.menuItem(room, R.drawable.cm_ico_new_circle_hide);
		assertEquals(room.getString(R.string.s_group_set_hide_202), ShadowToast.getTextOfLatestToast());
		// Hiding only changes the device DB; the toast comes back without a server round trip.
		assertEquals(1, db().getExecuteGRelation().searchGRelationInfo(g.groupId).getIsHide());
	}

	/** The Cancel button of an invited member's row in the room's right menu. */
	private static View cancelButton(TalkChatRoomActivity room, String name) throws Exception {
		// Opens the right menu afresh on each call; the member rows fill in later, hence the wait
		// below.
		AppHost.tap(room.findViewById(R.id.ll_cm_title_bar_right_2));
		ListView items = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_chatroom_right_group_menu);
		AppHost.waitFor(name + "'s row", 10000, () -> row(items, name) >= 0);
		// scrolled to it, as a user would
		items.setSelection(row(items, name));
		AppHost.waitFor(name + "'s row on screen", 10000, () -> row(items, name) >= items.getFirstVisiblePosition() && row(items, name) <= items.getLastVisiblePosition());
		// Converts the adapter position into a child index by subtracting the first visible
		// position.
		View button = items.getChildAt(row(items, name) - items.getFirstVisiblePosition()).findViewById(R.id.btn_cr_right_item_invite_cancel);
		assertEquals(View.VISIBLE, button.getVisibility());
		return button;
	}

	private static int row(ListView items, String name) {
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			RightSlideItem item = (RightSlideItem) items.getAdapter().getItem(i);
			// Only rows that are neither body nor invite items, with an exact name match, count;
			// the first such row is returned.
			if (!item.isBody && !item.isInvite && name.equals(item.itemName))
				return i;
		}
		return -1;
	}

	/** A member's is_invite in the device's group (1 invited, 2 joined), -1 when not there. */
	private static int isInvite(String groupId, String userId) {
		// Scans the device group's users for the auth id; the first match gives its isInvite
		// value.
		for (GUserRelationInfo u : db().getExecuteGRelation().searchGRelationInfo(groupId).getGroupUsers())
			if (userId.equals(u.getAuthId()))
				return u.getIsInvite();
		return -1;
	}

	private static com.net.two.nine.three.tel.telink.db.renewal.PlayOTOSQLiteExecute db() {
		// The app's SQLite helper, reached through the application object that Robolectric created
		// for the test.
		return ((CalviviaTalkApplication) RuntimeEnvironment.getApplication()).getPlayotoSql();
	}

	/** A JPEG picture of the given size, as the album or the crop leaves one. */
	public static void writePicture(File f, int w, int h) throws Exception {
		// A solid-colour bitmap of the given size, saved as a quality-90 JPEG; the parent
		// directories are created first because a crop's output path may not exist yet.
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.rgb(40, 120, 200));
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}
}
