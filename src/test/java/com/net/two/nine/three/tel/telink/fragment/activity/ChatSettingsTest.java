/*
 * Robolectric tests sign in on the in-process server and wait for PUSH_TOKEN before touching chat
 * settings, because request 1110 is sent only with that token. Results are checked both on the
 * server's Account and in the "TALK" shared preferences. Wallpaper choices go through
 * ChatWallPaperSetActivity, which is started for result. Robolectric does not run started
 * activities, so pick builds the screen from the captured intent, applies the choice and feeds the
 * result back with receiveResult. The picture path repeats this by hand across album, crop and
 * preview, each result causing the next start.
 */
package com.net.two.nine.three.tel.telink.fragment.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.net.two.nine.three.tel.telink.AppHost;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.CalviviaTalkApplication;
import com.net.two.nine.three.tel.telink.activity.slide.ChatSetttingActivity;
import com.net.two.nine.three.tel.telink.activity.slide.ChatWallPaperSetActivity;
import com.net.two.nine.three.tel.telink.db.renewal.PlayOTOSQLiteExecute;
import com.net.two.nine.three.tel.telink.fragment.activity.chatroom.TalkChatRoomActivity;
import com.net.two.nine.three.tel.telink.dialog.DialogSelectFontSize;
import com.net.two.nine.three.tel.telink.info.RightSlideItem;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import telink.server.Account;
import telink.server.TalkServer;

/**
 * More › Settings › chat settings: the message alert by 1110, font size, wallpaper colour and
 * pattern (ChatWallPaperSetActivity), and a wallpaper picture picked and cropped; a picked picture
 * that is gone is refused. A room's own wallpaper from its menu (ChatSetttingActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class ChatSettingsTest {

	/**
	 * The steps share one ChatsSetActivity and run in order: the picture step checks that the
	 * earlier colour is cleared, and the last colour step checks that the picture URL is cleared.
	 */
	@Test
	public void alertFontAndWallpaper() throws Exception {
		TalkServer server = AppHost.server();
		AppHost.phoneIn("jp");
		Account me = server.addPhoneAccount("9012341281", "JP", "Chat Settings");
		AppHost.signIn(me);
		// the app starts and registers for Google push: 1110 is only sent with its push token
		SharedPreferences talk = AppHost.openMain().getSharedPreferences("TALK", 0);
		// Without the token the alert toggle would never be saved; this polls for up to 10000 ms.
		AppHost.waitFor("the push token", 10000, () -> !talk.getString("PUSH_TOKEN", "").isEmpty());
		Activity settings = Robolectric.buildActivity(MoreSettingActivity.class).setup().get();

		// The chat settings row is found by itemUniqueId rather than by index, so a change in row
		// order does not break the test.
		ListView rows = (ListView) settings.findViewById(R.id.lv_main_menu_right);
		for (int i = 0; i < rows.getAdapter().getCount(); i++)
			if (((RightSlideItem) rows.getAdapter().getItem(i)).itemUniqueId == R.string.cm_settup_chatting_menu)
				rows.performItemClick(null, i, i);
		ChatsSetActivity chats = AppHost.next(settings, ChatsSetActivity.class);

		// message alerts off: 1110 message 2, kept by the server and then by the app
		ToggleButton alert = (ToggleButton) chats.findViewById(R.id.tb_main_right_alert_chat);
		// The alert is on before any change; PUSH_ALERT_MESSAGE is read with a default of 1, and
		// the value becomes 2 once it is turned off.
		assertTrue(alert.isChecked());
		alert.performClick();
		AppHost.waitFor("the alert saved", 10000, () -> talk.getInt("PUSH_ALERT_MESSAGE", 1) == 2);
		// The server keeps the value as the string "2", while the app keeps the int 2.
		assertEquals("2", me.alertMessage);
		assertEquals(talk.getString("PUSH_TOKEN", ""), me.pushToken);
		assertFalse(alert.isChecked());
		// reopened, the screen shows the alert off
		assertFalse(((ToggleButton) Robolectric.buildActivity(ChatsSetActivity.class).setup().get().findViewById(R.id.tb_main_right_alert_chat)).isChecked());

		// font size: large
		chats.findViewById(R.id.ll_chatlist_right_set_font_size).performClick();
		// The font dialog must be the latest dialog, and getChildAt(2) relies on its list already
		// being laid out.
		Dialog font = ShadowDialog.getLatestDialog();
		assertTrue(font instanceof DialogSelectFontSize);
		ListView sizes = (ListView) font.findViewById(R.id.lv_dialog_font_size);
		sizes.performItemClick(sizes.getChildAt(2), 2, 2);
		font.findViewById(R.id.btn_ok).performClick();
		// FONT_SIZE 2 goes with the font_large label; the value is written when OK is pressed.
		assertEquals(2, talk.getInt("FONT_SIZE", 1));
		assertEquals(chats.getString(R.string.font_large), ((TextView) chats.findViewById(R.id.tv_chatlist_right_set_font_size)).getText().toString());

		// colour, then pattern: picked in the grid, previewed, applied
		chats.findViewById(R.id.ll_chatlist_right_set_back_color).performClick();
		// Grid index 3 saves the colour "b0eada".
		pick(chats, 3);
		assertEquals("b0eada", talk.getString("WALL_PAPER_COLOR", ""));
		chats.findViewById(R.id.ll_chatlist_right_set_back_pattern).performClick();
		pick(chats, 2);
		assertEquals("pattern_etc_02", talk.getString("WALL_PAPER_PATTERN", ""));

		// a picture that is gone by the time it is picked
		chats.findViewById(R.id.ll_chatlist_right_set_back_picture).performClick();
		// The returned PIC_PATH names a file that was never created, so the screen shows the
		// unable_find_file toast and WALL_PAPER_URL stays "".
		Intent again = shadowOf(chats).getNextStartedActivityForResult().intent;
		shadowOf(chats).receiveResult(again, Activity.RESULT_OK, new Intent().putExtra("PIC_PATH", new File(chats.getCacheDir(), "deleted.png").getPath()));
		assertEquals(chats.getString(R.string.unable_find_file), ShadowToast.getTextOfLatestToast());
		assertEquals("", talk.getString("WALL_PAPER_URL", ""));

		// a picture: the album gives a file, the system crop writes its output, the preview applies it
		File photo = new File(chats.getCacheDir(), "album-photo.png");
		// A real 40x60 PNG is written, so the album path exists and can be decoded.
		try (FileOutputStream o = new FileOutputStream(photo)) {
			Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		chats.findViewById(R.id.ll_chatlist_right_set_back_picture).performClick();
		Intent album = shadowOf(chats).getNextStartedActivityForResult().intent;
		assertEquals(ImageSelect.class.getName(), album.getComponent().getClassName());
		assertTrue(album.getBooleanExtra("CALL_WALL_PAPER", false));
		shadowOf(chats).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra("PIC_PATH", photo.getPath()));
		// The album result makes the screen start the system crop action, whose "output" extra is
		// a file Uri.
		Intent crop = shadowOf(chats).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Uri out = crop.getParcelableExtra("output");
		// Nothing runs the crop here, so the test writes the cropped output itself before
		// reporting RESULT_OK.
		Files.copy(photo.toPath(), new File(out.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		shadowOf(chats).receiveResult(crop, Activity.RESULT_OK, new Intent());
		// The crop result opens the preview; it is built from that intent, and its result is
		// passed back by hand.
		Intent preview = shadowOf(chats).getNextStartedActivityForResult().intent;
		Activity wall = Robolectric.buildActivity(ChatWallPaperSetActivity.class, preview).setup().get();
		AppHost.tap(wall.findViewById(R.id.btn_common_bottom_right));
		shadowOf(chats).receiveResult(preview, shadowOf(wall).getResultCode(), shadowOf(wall).getResultIntent());
		String url = talk.getString("WALL_PAPER_URL", "");
		assertTrue(url, new File(url).length() > 0);
		// The default "x" tells a colour cleared to "" apart from a missing key.
		assertEquals("", talk.getString("WALL_PAPER_COLOR", "x"));

		// a colour again: it replaces the picture
		chats.findViewById(R.id.ll_chatlist_right_set_back_color).performClick();
		pick(chats, 3);
		assertEquals("b0eada", talk.getString("WALL_PAPER_COLOR", ""));
		// The colour and the picture replace each other in both directions.
		assertEquals("", talk.getString("WALL_PAPER_URL", "x"));
	}

	/**
	 * The alert is first saved as off (2); then it is turned on while 1110 cannot succeed.
	 */
	@Test
	public void alertTurnedOnButNotKeptShowsOff() throws Exception {
		TalkServer server = AppHost.server();
		AppHost.phoneIn("jp");
		Account me = server.addPhoneAccount("9012341285", "JP", "Alert Again");
		AppHost.signIn(me);
		SharedPreferences talk = AppHost.openMain().getSharedPreferences("TALK", 0);
		AppHost.waitFor("the push token", 10000, () -> !talk.getString("PUSH_TOKEN", "").isEmpty());
		ChatsSetActivity chats = Robolectric.buildActivity(ChatsSetActivity.class).setup().get();
		ToggleButton alert = (ToggleButton) chats.findViewById(R.id.tb_main_right_alert_chat);
		alert.performClick();
		AppHost.waitFor("the alert saved off", 10000, () -> talk.getInt("PUSH_ALERT_MESSAGE", 1) == 2);

		// on again, but the 1110 fails (the server cannot open a packet sealed with a key it no longer has): the switch shows off again
		AppHost.sealWithAKeyTheServerLacks();
		alert.performClick();
		// The progress dialog is captured right after the click; it hiding marks the end of the
		// failed request.
		Dialog progress = ShadowDialog.getLatestDialog();
		AppHost.waitFor("the failed 1110", 10000, () -> !progress.isShowing());
		assertEquals(2, talk.getInt("PUSH_ALERT_MESSAGE", 1));
		assertEquals("2", me.alertMessage);
		// Preferences and server both keep 2, and the switch is put back to off.
		assertFalse(alert.isChecked());
	}

	/**
	 * A wallpaper set from a room's menu goes to that room's DB row, not to the app-wide
	 * preferences.
	 */
	@Test
	public void roomWallpaper() throws Exception {
		TalkServer server = AppHost.server();
		AppHost.phoneIn("jp");
		Account me = server.addPhoneAccount("9012341283", "JP", "Room Settings");
		Account friend = server.addPhoneAccount("9012341284", "JP", "Room Friend");
		AppHost.signIn(me);
		AppHost.friendOnDevice(friend.userId, friend.nickName);
		server.chat.send(friend.userId, me.userId, false, "1", "hi there");
		TalkChatRoomActivity room = AppHost.openChatRoom(me, friend.userId, 331331).get();
		PlayOTOSQLiteExecute sql = ((CalviviaTalkApplication) RuntimeEnvironment.getApplication()).getPlayotoSql();
		// The test waits until the room row that the last assertion reads exists in the device DB.
		AppHost.waitFor("the friend's message", 10000, () -> sql.getExecuteChatRoom().searchChatRoomInfo(friend.userId, 2) != null);

		// the room's menu: room settings
		AppHost.tap(room.findViewById(R.id.ll_cm_title_bar_right_2));
		Dialog menu = ShadowDialog.getLatestDialog();
		ListView items = (ListView) menu.findViewById(R.id.lv_chatroom_right_group_menu);
		// The menu list is filled asynchronously, so the test polls until the settings icon row
		// appears.
		AppHost.waitFor("the room menu", 10000, () -> position(items, R.drawable.settings_ico_chats_set) >= 0);
		int at = position(items, R.drawable.settings_ico_chats_set);
		// getChildAt takes a visible index, hence the subtraction of getFirstVisiblePosition.
		items.performItemClick(items.getChildAt(at - items.getFirstVisiblePosition()), at, at);
		ActivityController<ChatSetttingActivity> ctl = Robolectric.buildActivity(ChatSetttingActivity.class,
				shadowOf(room).getNextStartedActivity()).setup();

		// a colour for this room only, kept when the screen is left
		ctl.get().findViewById(R.id.ll_chatlist_right_set_back_color).performClick();
		pick(ctl.get(), 4);
		// Pausing is what saves the room colour; the DB holds it right after.
		ctl.pause();
		assertEquals("b0e5ea", sql.getExecuteChatRoom().searchChatRoomInfo(friend.userId, 2).getBackgroundColor());
		// The default "f5f5f5" comes back, so WALL_PAPER_COLOR was never written.
		assertEquals("f5f5f5", room.getSharedPreferences("TALK", 0).getString("WALL_PAPER_COLOR", "f5f5f5"));
	}

	/**
	 * Returns the index of the first row whose icon matches, or -1 when there is no match or the
	 * adapter is still null.
	 */
	private static int position(ListView list, int iconRes) {
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
			if (((RightSlideItem) list.getAdapter().getItem(i)).itemResId == iconRes)
				return i;
		return -1;
	}

	/** Picks the grid item in the wallpaper screen the settings opened, previews and applies it. */
	private static void pick(Activity from, int position) {
		// This must run right after the click that started the wallpaper screen for result, or it
		// takes a different intent.
		Intent open = shadowOf(from).getNextStartedActivityForResult().intent;
		Activity wall = Robolectric.buildActivity(ChatWallPaperSetActivity.class, open).setup().get();
		GridView grid = (GridView) wall.findViewById(R.id.gv_wallpaper_select);
		// The idle lets the grid lay out its children before getChildAt.
		shadowOf(Looper.getMainLooper()).idle();
		grid.performItemClick(grid.getChildAt(position), position, position);
		// Tapping an item shows the preview before anything is applied.
		assertTrue(wall.findViewById(R.id.ll_wallpaper_preview_layout).isShown());
		AppHost.tap(wall.findViewById(R.id.btn_common_bottom_right));
		assertTrue(wall.isFinishing());
		// The result goes back to the caller's onActivityResult, which saves the choice.
		shadowOf(from).receiveResult(open, shadowOf(wall).getResultCode(), shadowOf(wall).getResultIntent());
	}
}
