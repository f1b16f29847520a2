package com.net.two.nine.three.tel.telink.fragment.activity.chatroom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.AppHost;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.db.renewal.MsgInfo;
import com.net.two.nine.three.tel.telink.fragment.activity.ChatMessageViewAll;
import com.net.two.nine.three.tel.telink.fragment.activity.MediaGalleryActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import telink.server.Account;
import telink.server.Chat;
import telink.server.FileServer;
import telink.server.TalkServer;

/**
 * Viewing what a friend sent (J11): tapping a photo bubble opens MediaGalleryActivity, which
 * downloads the original from 9500 and shows it; Download copies it to storage. A photo the
 * server no longer has cannot be saved. A long text shows its start and opens ChatMessageViewAll.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatMediaViewTest {

	@Test
	public void viewAndSaveMedia() throws Exception {
		TalkServer server = AppHost.server();
		AppHost.phoneIn("jp");
		Account me = server.addPhoneAccount("9012341331", "JP", "Media Viewer");
		Account friend = server.addPhoneAccount("9012341332", "JP", "Media Poster");
		AppHost.signIn(me);
		AppHost.friendOnDevice(friend.userId, friend.nickName);

		// while my room is closed the friend sends a photo (its upload filed under the message), one
		// the server has lost, and a long text; the room fetches them (1331) when it opens
		byte[] original = jpeg(640, 480, Color.RED);
		byte[] thumb = jpeg(200, 150, Color.GREEN);
		Chat.Message photo = server.chat.send(friend.userId, me.userId, false, "5", "photo0001");
		FileServer.of(server).put("3", photo.msgId, "0", original);
		FileServer.of(server).put("3", photo.msgId, "1", thumb);
		Chat.Message lost = server.chat.send(friend.userId, me.userId, false, "5", "photo0002");
		StringBuilder text = new StringBuilder();
		for (int i = 1; i <= 30; i++)
			text.append("line ").append(i).append('\n');
		String longText = text.toString().trim();
		server.chat.send(friend.userId, me.userId, false, "1", longText);
		TalkChatRoomActivity room = AppHost.openChatRoom(me, friend.userId, 331331).get();

		// the photo opens in the gallery, which shows the original once it is down
		AppHost.tap(bubble(room, R.id.iv_chatroom_msg_img, photo.msgId));
		MediaGalleryActivity gallery = AppHost.next(room, MediaGalleryActivity.class);
		assertEquals("1 / 2", ((TextView) gallery.findViewById(R.id.tv_position)).getText().toString());
		AppHost.waitFor("the original shown", 10000, () -> shownWidth(gallery) == 640);
		// red as the original (JPEG leaves it a shade off), not the green thumbnail
		int pixel = ((BitmapDrawable) shown(gallery)).getBitmap().getPixel(320, 240);
		assertTrue(Color.red(pixel) > 240 && Color.green(pixel) < 16);

		// Download copies it to the Telink folder
		File saved = new File(Environment.getExternalStorageDirectory(), "Telink");
		AppHost.tap(gallery.findViewById(R.id.btn_download));
		AppHost.waitFor("the saved toast", 10000, () -> gallery.getString(R.string.save_done).equals(ShadowToast.getTextOfLatestToast()));
		File[] files = saved.listFiles();
		assertEquals(1, files.length);
		assertArrayEquals(original, Files.readAllBytes(files[0].toPath()));
		gallery.finish();

		// the lost photo: nothing to save
		AppHost.tap(bubble(room, R.id.iv_chatroom_msg_img, lost.msgId));
		MediaGalleryActivity second = AppHost.next(room, MediaGalleryActivity.class);
		assertEquals("2 / 2", ((TextView) second.findViewById(R.id.tv_position)).getText().toString());
		AppHost.tap(second.findViewById(R.id.btn_download));
		AppHost.waitFor("the no-file toast", 10000, () -> second.getString(R.string.unable_find_file).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, saved.listFiles().length);
		second.finish();

		// scrolled down to the long text: it shows its first lines, and "view all" opens the whole of it
		ListView list = (ListView) room.findViewById(R.id.lv_chatroom);
		list.setSelection(list.getCount() - 1);
		View viewAll = bubble(room, R.id.ll_chatroom_msg_view_all, null);
		MsgInfo textRow = (MsgInfo) viewAll.getTag();
		assertEquals(longText, textRow.getMsgContent());
		assertTrue(AppHost.shownTexts(room.findViewById(R.id.lv_chatroom)).contains(textRow.getMsgContentShort()));
		assertTrue(textRow.getMsgContentShort().length() < longText.length());
		AppHost.tap(viewAll);
		ChatMessageViewAll all = AppHost.next(room, ChatMessageViewAll.class);
		assertEquals(longText, ((TextView) all.findViewById(R.id.scr_tv_view_all_text)).getText().toString());
	}

	/** Waits for the shown view of the id in the room's list whose message is msgId (any message when null). */
	private static View bubble(TalkChatRoomActivity room, int id, String msgId) throws InterruptedException {
		View[] found = new View[1];
		AppHost.waitFor("the bubble " + id + " of " + msgId, 15000, () -> (found[0] = ChatBubbles.find(room.findViewById(R.id.lv_chatroom), id, msgId)) != null);
		return found[0];
	}

	/** The picture on the gallery's current page. */
	private static Drawable shown(MediaGalleryActivity gallery) {
		ViewGroup pager = (ViewGroup) gallery.findViewById(R.id.vp_media);
		for (int i = 0; i < pager.getChildCount(); i++) {
			ImageView iv = (ImageView) pager.getChildAt(i).findViewById(R.id.iv_media);
			if (iv.getTag() != null && iv.getDrawable() instanceof BitmapDrawable)
				return iv.getDrawable();
		}
		return null;
	}

	private static int shownWidth(MediaGalleryActivity gallery) {
		Drawable d = shown(gallery);
		return d == null ? -1 : ((BitmapDrawable) d).getBitmap().getWidth();
	}

	private static byte[] jpeg(int w, int h, int color) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}
}
