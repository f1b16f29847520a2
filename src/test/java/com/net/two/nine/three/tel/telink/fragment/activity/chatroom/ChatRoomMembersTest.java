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
import android.widget.EditText;
import android.widget.ListView;

import com.net.two.nine.three.tel.telink.AppHost;
import com.net.two.nine.three.tel.telink.CalviviaTalkApplication;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.activity.view.right.ChatroomRightSlideDialog;
import com.net.two.nine.three.tel.telink.db.renewal.FRelationInfo;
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

import telink.server.Account;
import telink.server.FileServer;
import telink.server.Social;
import telink.server.TalkServer;

/** J15 and J16 from a group room's right menu: rename with a photo (upload 2370), invite (1355), leave (1337). */
@RunWith(RobolectricTestRunner.class)
public class ChatRoomMembersTest {

	@Test
	public void renameInviteAndLeave() throws Exception {
		TalkServer server = AppHost.server();
		AppHost.phoneIn("jp");
		Account me = server.addPhoneAccount("9012345821", "JP", "Band Me");
		Account ann = server.addPhoneAccount("9012345822", "JP", "Band Ann");
		Account bob = server.addPhoneAccount("9012345823", "JP", "Band Bob");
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
		menuItem(room, R.drawable.settings_ico_chats);
		ActivityController<ChangeGroupChatEditActivity> edit = Robolectric.buildActivity(ChangeGroupChatEditActivity.class, shadowOf(room).getNextStartedActivity()).setup();
		Activity screen = edit.get();
		((EditText) screen.findViewById(R.id.et_change_group_room_name)).setText("Garage band");
		screen.findViewById(R.id.rl_change_group_room_photo).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.rl_select_2).performClick();
		IntentForResult album = shadowOf(screen).getNextStartedActivityForResult();
		File picked = new File(screen.getCacheDir(), "room-album.jpg");
		writePicture(picked, 640, 480);
		shadowOf(screen).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
		File cropped = new File(((Uri) crop.intent.getParcelableExtra("output")).getPath());
		writePicture(cropped, 480, 480);
		byte[] photo = Files.readAllBytes(cropped.toPath());
		shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
		screen.findViewById(R.id.btn_change_group_room_next).performClick();
		AppHost.waitFor("the upload", 15000, () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return screen.isFinishing();
		});
		assertEquals("Garage band", g.name);
		assertArrayEquals(photo, FileServer.of(server).get("2", g.groupId, "0"));
		assertEquals("Garage band", db().getExecuteGRelation().searchGRelationInfo(g.groupId).getGroupName());

		// invite Bob (1355)
		menuItem(room, R.drawable.chats_ico_invite);
		Activity pick = Robolectric.buildActivity(ChatsCreateSelectActivity.class, shadowOf(room).getNextStartedActivity()).setup().get();
		ListView friends = (ListView) pick.findViewById(R.id.lv_chats_select_list);
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < friends.getAdapter().getCount(); i++)
			if (bob.userId.equals(((FRelationInfo) friends.getAdapter().getItem(i)).getAuthId()))
				friends.performItemClick(friends.getChildAt(i - friends.getFirstVisiblePosition()), i, i);
		pick.findViewById(R.id.btn_common_bottom_right).performClick();
		AppHost.waitFor("the 1355 reply", 10000, pick::isFinishing);
		assertTrue(g.members.containsKey(bob.userId));

		// leave (1337): no longer a member, the room gone from the device
		menuItem(room, R.drawable.settings_ico_leave);
		AppHost.dialog().findViewById(R.id.btn_ok).performClick();
		AppHost.waitFor("the room closed", 10000, room::isFinishing);
		assertFalse(g.members.containsKey(me.userId));
		assertEquals(ann.userId, g.master);
		assertTrue(db().getExecuteChatRoom().getChatRoomInfoAll().stream().noneMatch(r -> g.groupId.equals(r.getFriendId())));

		// a group the stand-in no longer has: -509 and its message, the room stays
		server.social.groups.remove(gone.groupId);
		TalkChatRoomActivity old = AppHost.openChatRoom(me, gone.groupId, -1).get();
		menuItem(old, R.drawable.settings_ico_leave);
		Dialog confirm = AppHost.dialog();
		confirm.findViewById(R.id.btn_ok).performClick();
		Dialog error = AppHost.waitDialog("the -509 message", confirm);
		assertEquals(old.getString(R.string.cm_cmt_check_network) + "(-509)", AppHost.dialogText(error));
		assertFalse(old.isFinishing());
	}

	private static com.net.two.nine.three.tel.telink.db.renewal.PlayOTOSQLiteExecute db() {
		return ((CalviviaTalkApplication) RuntimeEnvironment.getApplication()).getPlayotoSql();
	}

	/** Opens the room's right menu and taps its row with the given icon. */
	private static void menuItem(TalkChatRoomActivity room, int icon) throws Exception {
		room.findViewById(R.id.ll_cm_title_bar_right_2).performClick();
		Dialog menu = ShadowDialog.getLatestDialog();
		assertTrue(menu instanceof ChatroomRightSlideDialog);
		ListView items = (ListView) menu.findViewById(R.id.lv_chatroom_right_group_menu);
		AppHost.waitFor("the menu's rows", 10000, () -> position(items, icon) >= 0);
		int i = position(items, icon);
		items.performItemClick(items.getChildAt(i - items.getFirstVisiblePosition()), i, i);
	}

	private static int position(ListView items, int icon) {
		for (int i = 0; i < items.getAdapter().getCount(); i++)
			if (((RightSlideItem) items.getAdapter().getItem(i)).itemResId == icon)
				return i;
		return -1;
	}

	/** A JPEG picture of the given size, as the album or the crop leaves one. */
	public static void writePicture(File f, int w, int h) throws Exception {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.rgb(40, 120, 200));
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}
}
