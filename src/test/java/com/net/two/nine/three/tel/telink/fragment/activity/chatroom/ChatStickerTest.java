package com.net.two.nine.three.tel.telink.fragment.activity.chatroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.net.two.nine.three.tel.telink.AppHost;
import com.net.two.nine.three.tel.telink.CalviviaTalkApplication;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.db.renewal.EmoticonItemInfo;
import com.net.two.nine.three.tel.telink.db.renewal.EmoticonTabInfo;
import com.net.two.nine.three.tel.telink.db.renewal.MsgInfo;
import com.net.two.nine.three.tel.telink.db.renewal.PlayOTOSQLiteExecute;
import com.net.two.nine.three.tel.telink.utils.FileIOUtil;
import com.net.two.nine.three.tel.telink.utils.aria.ARIACipher;
import com.net.two.nine.three.tel.telink.utils.view.emoticon.EmoticonTabLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import telink.server.Account;
import telink.server.Chat;
import telink.server.TalkServer;

/** J3 with a sticker: an action emoticon of a downloaded package, staged from the emoticon panel, goes with the text in 1300 (temp_1..temp_3). */
@RunWith(RobolectricTestRunner.class)
public class ChatStickerTest {

	private static final String PACKAGE = "{\"emo_main_id\":\"E7701\",\"emo_type\":\"1\",\"emo_price\":\"0\",\"emo_name\":\"Dancing cats\","
			+ "\"is_favorite\":\"1\",\"emo_avail_date\":\"0\",\"reg_date\":\"1700000000000000000\",\"emo_items\":["
			+ "{\"emo_id\":\"E7701_01\",\"emo_frame\":\"1\",\"emo_width\":\"160\",\"emo_height\":\"160\",\"emo_url\":\"http://shop.example/cats\"}]}";

	@Test
	public void sendSticker() throws Exception {
		TalkServer server = AppHost.server();
		AppHost.phoneIn("jp");
		Account me = server.addPhoneAccount("9012345861", "JP", "Sticker Me");
		Account bob = server.addPhoneAccount("9012345862", "JP", "Sticker Bob");
		AppHost.signIn(me);
		AppHost.friendOnDevice(bob.userId, bob.nickName);
		// precondition: the package downloaded, as the shop leaves it (its record in the emoticon DB, its files in the cache)
		CalviviaTalkApplication app = (CalviviaTalkApplication) RuntimeEnvironment.getApplication();
		EmoticonTabInfo tab = new EmoticonTabInfo();
		assertTrue(tab.parse(PACKAGE));
		app.getPlayotoSql().getExecuteEmoticon().commintEmoticonTabInfo(true, tab);
		app.resetEmoticons();
		String dir = FileIOUtil.getDefaultDiskCachePath(app, "emoticon");
		writePicture(new File(dir, "E7701_01"));
		writePicture(new File(dir, "E7701_01_thumb"));
		TalkChatRoomActivity room = AppHost.openChatRoom(me, bob.userId, 331331).get();
		View send = room.findViewById(R.id.rl_text_send);

		// the smiley button, the package's tab, its sticker: staged, Send enabled
		room.findViewById(R.id.rl_emoticon_btn).performClick();
		AppHost.waitFor("the package's tab", 10000, () -> tab(room, "E7701") != null);
		tab(room, "E7701").performClick();
		AppHost.waitFor("the sticker page", 10000, () -> grid(room.findViewById(R.id.pg_emoticon), "E7701_01") != null);
		GridView page = grid(room.findViewById(R.id.pg_emoticon), "E7701_01");
		page.performItemClick(page.getAdapter().getView(0, null, page), 0, 0);
		assertEquals(View.VISIBLE, room.findViewById(R.id.ll_chatroom_action_emoticon).getVisibility());
		assertTrue(send.isEnabled());

		// taking the staged sticker back with no text leaves nothing to send
		room.findViewById(R.id.ll_chatroom_action_emoticon).performClick();
		assertFalse(send.isEnabled());

		// staged again with a text, then Send: 1300 carries the sticker, Bob gets it
		page.performItemClick(page.getAdapter().getView(0, null, page), 0, 0);
		((EditText) room.findViewById(R.id.et_txt_msg)).setText("meow");
		send.performClick();
		PlayOTOSQLiteExecute sql = app.getPlayotoSql();
		ARIACipher cipher = new ARIACipher(room.getSharedPreferences("TALK", 0).getString("DBEN_KEY", ""));
		AppHost.waitFor("the bubble marked sent", 10000, () -> {
			List<MsgInfo> list = sql.getExecuteMsg().getMessageItems(bob.userId, 2, -1, true, 50, cipher, room);
			return list.size() == 1 && list.get(0).getIsSend() == 1;
		});
		Chat.Message m = server.chat.received(bob.userId).get(0);
		assertEquals("meow", m.content);
		assertEquals("E7701_01", m.temp1);
		assertEquals("http://shop.example/cats", m.temp2);
		assertEquals("E7701", m.temp3);
		assertEquals("E7701_01", sql.getExecuteMsg().getMessageItems(bob.userId, 2, -1, true, 50, cipher, room).get(0).getTemp1());
		assertEquals(View.GONE, room.findViewById(R.id.ll_chatroom_action_emoticon).getVisibility());
	}

	/** The emoticon panel's tab of a package, or null. */
	private static View tab(TalkChatRoomActivity room, String tabId) {
		ViewGroup tabs = (ViewGroup) room.findViewById(R.id.ll_emoticon_tab);
		for (int i = 0; i < tabs.getChildCount(); i++)
			if (tabs.getChildAt(i) instanceof EmoticonTabLayout && tabId.equals(((EmoticonTabLayout) tabs.getChildAt(i)).tabItem.getTabId()))
				return tabs.getChildAt(i);
		return null;
	}

	/** The emoticon grid under a view whose first item is the given emoticon, or null. */
	private static GridView grid(View v, String emoId) {
		if (v instanceof GridView && ((GridView) v).getAdapter() != null && ((GridView) v).getAdapter().getCount() > 0
				&& emoId.equals(((EmoticonItemInfo) ((GridView) v).getAdapter().getItem(0)).getEmoId()))
			return (GridView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				GridView g = grid(((ViewGroup) v).getChildAt(i), emoId);
				if (g != null)
					return g;
			}
		return null;
	}

	private static void writePicture(File f) throws Exception {
		Bitmap b = Bitmap.createBitmap(160, 160, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.rgb(230, 160, 40));
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
