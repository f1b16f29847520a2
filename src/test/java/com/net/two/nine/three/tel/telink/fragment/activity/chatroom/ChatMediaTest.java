/*
 * Sends photos and videos from a 1:1 chat room under Robolectric against a local TalkServer. The
 * gallery menu is driven and the gallery's result faked through the room's controller. The test
 * then waits until the device's message rows are marked sent and downloads each message from the
 * file server on port 9500 with the friend's session. Those bytes must equal the files that were
 * picked. Other cases cover a video with no usable frame, a missing video file, and an upload the
 * file server cannot read, which leaves a row that resend later delivers. Message rows are read
 * back through the app's database with an ARIACipher keyed from DBEN_KEY.
 */
package com.net.two.nine.three.tel.telink.fragment.activity.chatroom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.net.two.nine.three.tel.telink.AppHost;
import com.net.two.nine.three.tel.telink.CalviviaTalkApplication;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.fragment.activity.ImageSelect;
import com.net.two.nine.three.tel.telink.db.renewal.MsgInfo;
import com.net.two.nine.three.tel.telink.info.ImageSelectInfo;
import com.net.two.nine.three.tel.telink.utils.aria.ARIACipher;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import telink.server.Account;
import telink.server.Chat;
import telink.server.TalkServer;

/**
 * Photos (J4) and a video (J5) picked from the room's "+" gallery menu: each goes up as 2400 and a
 * 1401 stream, then 1300 (type 5, type 3) names it; the friend downloads the same bytes from 9500.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatMediaTest {

	@Test
	public void sendPhotosAndVideo() throws Exception {
		TalkServer server = AppHost.server();
		AppHost.phoneIn("jp");
		Account me = server.addPhoneAccount("9012341301", "JP", "Media Sender");
		Account friend = server.addPhoneAccount("9012341302", "JP", "Media Friend");
		AppHost.signIn(me);
		AppHost.friendOnDevice(friend.userId, friend.nickName);
		ActivityController<TalkChatRoomActivity> controller = AppHost.openChatRoom(me, friend.userId, 331331);
		TalkChatRoomActivity room = controller.get();
		File dir = room.getCacheDir();

		// two pictures from the gallery, as ImageSelectConfigActivity hands them back (original and _thumb)
		ArrayList<ImageSelectInfo> picked = new ArrayList<ImageSelectInfo>();
		for (int i = 0; i < 2; i++) {
			ImageSelectInfo info = new ImageSelectInfo();
			// Each picture is a solid-colour JPEG: the originals are 640x480, red for the first
			// and blue for the second, and both thumbnails are 200x150 green, matching the thumb
			// size strings set next.
			info.setOriPath(picture(new File(dir, "pic" + i + ".jpg"), 640, 480, i == 0 ? Color.RED : Color.BLUE).getPath());
			info.setThumbPath(picture(new File(dir, "pic" + i + ".jpg_thumb"), 200, 150, Color.GREEN).getPath());
			info.setThumbWidth("200");
			info.setThumbHeight("150");
			picked.add(info);
		}
		// The gallery result carries the picked list under SELECT_ITEMS, as the room expects from
		// the picker.
		gallery(controller, R.id.rl_media_image, new Intent().putParcelableArrayListExtra("SELECT_ITEMS", picked));

		List<String> rows = waitSent(room, friend, 2);
		List<Chat.Message> got = server.chat.received(friend.userId);
		assertEquals(2, got.size());
		// Logging the friend in yields the session sent as uid when the friend downloads.
		String session = server.login(friend);
		for (int i = 0; i < 2; i++) {
			Chat.Message m = got.get(i);
			assertEquals("5", m.type);
			assertEquals(me.userId, m.senderId);
			assertTrue(rows.contains(m.msgId));
			// The friend's messages arrive in the order the pictures were picked. ist "0" returns
			// the original's bytes and ist "1" the thumbnail's.
			assertArrayEquals(Files.readAllBytes(new File(picked.get(i).getOriPath()).toPath()), download(m.msgId, session, "0"));
			assertArrayEquals(Files.readAllBytes(new File(picked.get(i).getThumbPath()).toPath()), download(m.msgId, session, "1"));
		}

		// a video from the gallery (ImageSelect in movie mode gives its path)
		File movie = new File(dir, "clip.mp4");
		// 150 KiB filled with the byte pattern i * 31, which no frame can be taken from, so the
		// thumbnail warning is expected.
		byte[] movieBytes = new byte[150 * 1024];
		for (int i = 0; i < movieBytes.length; i++)
			movieBytes[i] = (byte) (i * 31);
		Files.write(movie.toPath(), movieBytes);
		// The latest dialog is captured first so the wait accepts only a dialog that appears after
		// the video is handed over.
		Dialog before = ShadowDialog.getLatestDialog();
		gallery(controller, R.id.rl_media_movie, new Intent().putExtra("VIDEO_DIR", movie.getPath()));
		// no frame can be taken from these bytes: the app warns, and sends the video all the same
		assertEquals(room.getString(R.string.exception_creat_thumb_video), AppHost.dialogText(AppHost.waitDialog("the thumbnail warning", before)));
		rows = waitSent(room, friend, 3);
		Chat.Message video = server.chat.received(friend.userId).get(2);
		assertEquals("3", video.type);
		// The video message's temp3 carries the sender's local file path.
		assertEquals(movie.getPath(), video.temp3);
		assertTrue(rows.contains(video.msgId));
		assertArrayEquals(movieBytes, download(video.msgId, session, "0"));

		// a video that is no longer on the device: the app offers a media rescan, nothing is sent
		AppHost.dialog().dismiss();
		Dialog warning = ShadowDialog.getLatestDialog();
		gallery(controller, R.id.rl_media_movie, new Intent().putExtra("VIDEO_DIR", new File(dir, "gone.mp4").getPath()));
		AppHost.waitForWithClock("the rescan question", 5000, () -> ShadowDialog.getLatestDialog() != warning && ShadowDialog.getLatestDialog().isShowing());
		assertEquals(room.getString(R.string.chatting_unknown_file_msg), AppHost.dialogText(AppHost.dialog()));
		// Still three messages, so the missing file sent nothing.
		assertEquals(3, server.chat.received(friend.userId).size());
	}

	@Test
	public void photoTheFileServerCannotReadShowsResend() throws Exception {
		TalkServer server = AppHost.server();
		AppHost.phoneIn("jp");
		Account me = server.addPhoneAccount("9012341303", "JP", "Refused Sender");
		Account friend = server.addPhoneAccount("9012341304", "JP", "Refused Friend");
		AppHost.signIn(me);
		AppHost.friendOnDevice(friend.userId, friend.nickName);
		ActivityController<TalkChatRoomActivity> controller = AppHost.openChatRoom(me, friend.userId, 331331);
		TalkChatRoomActivity room = controller.get();
		ArrayList<ImageSelectInfo> picked = new ArrayList<ImageSelectInfo>();
		ImageSelectInfo info = new ImageSelectInfo();
		info.setOriPath(picture(new File(room.getCacheDir(), "refused.jpg"), 640, 480, Color.RED).getPath());
		info.setThumbPath(picture(new File(room.getCacheDir(), "refused.jpg_thumb"), 200, 150, Color.GREEN).getPath());
		picked.add(info);

		// the file server can't open the upload request and hangs up: the app gives the upload up
		// instead of asking again and again
		SharedPreferences talk = room.getSharedPreferences("TALK", 0);
		// The modulus is kept so it can be written back before the room is reopened and the resend
		// can get through.
		String modulus = talk.getString("RSA_MODULUS", "");
		AppHost.sealWithAKeyTheServerLacks();
		gallery(controller, R.id.rl_media_image, new Intent().putParcelableArrayListExtra("SELECT_ITEMS", picked));
		CalviviaTalkApplication app = (CalviviaTalkApplication) RuntimeEnvironment.getApplication();
		// Message rows are stored encrypted; this cipher, keyed from DBEN_KEY, is what
		// getMessageItems needs to read them.
		ARIACipher cipher = new ARIACipher(talk.getString("DBEN_KEY", ""));
		List<MsgInfo> rows = new ArrayList<MsgInfo>();
		// addAll returns true once any row has been read, so the wait ends with the photo's row
		// held in rows.
		AppHost.waitFor("the photo's row", 10000, () -> rows.addAll(app.getPlayotoSql().getExecuteMsg().getMessageItems(friend.userId, 2, -1, true, 50, cipher, room)));
		// The upload counts as given up once searchSendMedia no longer finds an entry for the
		// photo's message id.
		AppHost.waitFor("the upload given up", 10000, () -> app.getChatDisconnectMsgSocket().searchSendMedia(rows.get(0).getMsgId()) == null);

		// back in the room the photo shows the resend buttons; once the server reads it, resend puts it up
		controller.pause().stop().destroy();
		talk.edit().putString("RSA_MODULUS", modulus).commit();
		ListView list = (ListView) AppHost.openChatRoom(me, friend.userId, 331331).get().findViewById(R.id.lv_chatroom);
		AppHost.waitFor("the resend buttons", 10000, () -> failedRow(list) != null);
		// Nothing reached the friend before the resend.
		assertTrue(server.chat.received(friend.userId).isEmpty());
		AppHost.tap(failedRow(list).findViewById(R.id.ibtn_resend));
		AppHost.waitFor("the resent photo", 20000, () -> server.chat.received(friend.userId).size() == 1);
		assertEquals("5", server.chat.received(friend.userId).get(0).type);
	}

	/** The shown row of the list with its resend buttons, or null. */
	private static View failedRow(ListView list) {
		for (int i = 0; i < list.getChildCount(); i++) {
			// Only laid-out children are checked, and a row counts only while its ll_send_fail
			// part is shown.
			View fail = list.getChildAt(i).findViewById(R.id.ll_send_fail);
			if (fail != null && fail.isShown())
				return list.getChildAt(i);
		}
		return null;
	}

	/** "+" -> gallery -> image or movie: ImageSelect opens over the room, then its result comes back. */
	private static void gallery(ActivityController<TalkChatRoomActivity> controller, int choice, Intent result) {
		TalkChatRoomActivity room = controller.get();
		ViewGroup menu = (ViewGroup) room.findViewById(R.id.sm_chatroom_single_menu);
		AppHost.tap(menu.findViewById(R.id.sat_main));
		shadowOf(Looper.getMainLooper()).idle();
		// the items follow the main button: map, gallery, camera
		AppHost.tap(menu.getChildAt(2));
		shadowOf(Looper.getMainLooper()).idle();
		// The last shown dialog is the gallery menu just opened; choice selects image or movie in
		// it.
		AppHost.tap(AppHost.shownDialogs().get(AppHost.shownDialogs().size() - 1).findViewById(choice));
		Intent started = shadowOf(room).getNextStartedActivity();
		assertEquals(ImageSelect.class.getName(), started.getComponent().getClassName());
		// The room is stopped before the result and restarted after, as it would be while another
		// activity covered it.
		controller.pause().stop();
		shadowOf(room).receiveResult(started, Activity.RESULT_OK, result);
		controller.restart().resume();
	}

	/** Waits until the room's media rows are all marked sent; returns their server ids. */
	private static List<String> waitSent(TalkChatRoomActivity room, Account friend, int count) throws Exception {
		ARIACipher cipher = new ARIACipher(room.getSharedPreferences("TALK", 0).getString("DBEN_KEY", ""));
		CalviviaTalkApplication app = (CalviviaTalkApplication) RuntimeEnvironment.getApplication();
		List<List<MsgInfo>> rows = new ArrayList<List<MsgInfo>>();
		// Each poll inserts its list at index 0, so once the wait succeeds rows.get(0) is the list
		// that met the condition. That is a list of exactly count rows, each with isSend 1.
		AppHost.waitFor(count + " media messages sent", 20000, () -> {
			List<MsgInfo> list = app.getPlayotoSql().getExecuteMsg().getMessageItems(friend.userId, 2, -1, true, 50, cipher, room);
			rows.add(0, list);
			if (list.size() != count)
				return false;
			for (MsgInfo m : list)
				if (m.getIsSend() != 1)
					return false;
			return true;
		});
		List<String> ids = new ArrayList<String>();
		for (MsgInfo m : rows.get(0))
			ids.add(m.getMsgId());
		return ids;
	}

	/**
	 * Draws a solid colour at the given size and writes it as a JPEG at quality 90, returning the
	 * same file.
	 */
	private static File picture(File f, int w, int h, int color) throws Exception {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return f;
	}

	/** What the friend's app fetches: /data?t=3&fid=msg_id with the friend's session. */
	private static byte[] download(String msgId, String session, String ist) throws Exception {
		// The URL carries t=3, the message id as fid, the friend's session as uid, and ist for the
		// variant; anything but HTTP 200 fails the test.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:9500/data?t=3&fid=" + msgId + "&uid=" + session + "&ist=" + ist).openConnection();
		assertEquals(200, c.getResponseCode());
		try (InputStream in = c.getInputStream()) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			// Reads until read returns -1 at end of stream, collecting the whole body in memory.
			while ((n = in.read(buf)) > 0)
				b.write(buf, 0, n);
			return b.toByteArray();
		}
	}
}
