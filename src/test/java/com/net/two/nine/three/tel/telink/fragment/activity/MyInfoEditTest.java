/*
 * Edits the signed-in user's profile from the More tab. The main screen first waits for the first
 * contact sync with no dialog open. openMyInfo then opens the edit screen from the More row; the
 * screen refuses a blank name and sends a name and status change. The photo flow runs through the
 * album, then crop. Each result is delivered between pause and resume, and the save follows the
 * upload's reply. Back on More, the photo must be downloaded into the disk cache and view. The
 * server account, the TALK preferences and the file server are checked after each step.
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
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;

import com.net.two.nine.three.tel.telink.AppHost;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.dialog.DialogThreeSelected;
import com.net.two.nine.three.tel.telink.utils.FileIOUtil;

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
import telink.server.TalkServer;

/** Editing my profile (A11) from More › my info: name and status by 1100, a new photo by upload 2100/1101. */
@RunWith(RobolectricTestRunner.class)
public class MyInfoEditTest {

	@Test
	public void editNameStatusAndPhotoFromMore() throws Exception {
		TalkServer server = AppHost.server();
		AppHost.phoneIn("jp");
		Account me = server.addPhoneAccount("9012341001", "JP", "Before Edit");
		AppHost.signIn(me);
		SharedPreferences talk = RuntimeEnvironment.getApplication().getSharedPreferences("TALK", 0);

		AppHost.bindTalkService();
		ActivityController<MainFragmentActivity> mainScreen = Robolectric.buildActivity(MainFragmentActivity.class).setup();
		MainFragmentActivity main = mainScreen.get();
		// Both conditions are polled together: the first sync flag in TALK and no dialog still
		// showing over the main screen.
		AppHost.waitFor("the first contact sync", 15000, () -> AppHost.firstSyncDone(talk) && noDialogShown());
		AppHost.tap(main.findViewById(R.id.rl_main_menu_setting));

		// an empty name is refused on the device
		ActivityController<MyInfoMainActivity> editScreen = openMyInfo(mainScreen);
		MyInfoMainActivity edit = editScreen.get();
		EditText name = (EditText) edit.findViewById(R.id.et_my_profile_name);
		EditText status = (EditText) edit.findViewById(R.id.et_my_profile_message);
		assertEquals("Before Edit", name.getText().toString());
		// A name of spaces only counts as empty: the screen shows the nickname toast and stays
		// open.
		name.setText("  ");
		AppHost.tap(edit.findViewById(R.id.btn_my_info_commit));
		assertEquals(edit.getString(R.string.profile_chang_p_nick_change), ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());

		// name and status: 1100
		name.setText("After Edit");
		status.setText("Out for lunch");
		AppHost.tap(edit.findViewById(R.id.btn_my_info_commit));
		AppHost.waitFor("the 1100 reply", 10000, edit::isFinishing);
		assertEquals("After Edit", me.nickName);
		assertEquals("Out for lunch", me.stateName);
		// A text-only save leaves the account's image checksum empty, showing no photo was sent.
		assertEquals("", me.imgCheck);
		assertEquals("After Edit", talk.getString("MY_PROFILE_NAME", null));
		assertEquals("Out for lunch", talk.getString("MY_PROFILE_MESSAGE", null));
		// The edit screen is torn down and main resumed, matching the back navigation after
		// openMyInfo paused main.
		editScreen.pause().stop().destroy();
		mainScreen.resume();

		// a new photo: album, then crop, as their results arrive
		editScreen = openMyInfo(mainScreen);
		edit = editScreen.get();
		AppHost.tap(edit.findViewById(R.id.rl_my_profile_base_photo));
		Dialog choice = ShadowDialog.getLatestDialog();
		// The photo row must show a DialogThreeSelected; its second row starts the album pick with
		// ACTION_PICK.
		assertTrue(choice instanceof DialogThreeSelected && choice.isShowing());
		choice.findViewById(R.id.rl_select_2).performClick();
		IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		File album = new File(edit.getCacheDir(), "album.jpg");
		writePicture(album, 640, 480);
		editScreen.pause();
		// The album result points at a 640x480 picture the test wrote into the cache dir.
		shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(album)));
		editScreen.resume();
		IntentForResult crop = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// The crop output path comes from the crop intent's "output" extra; the test fills it with
		// a 480x480 picture and keeps the bytes.
		File cropped = new File(((Uri) crop.intent.getParcelableExtra("output")).getPath());
		writePicture(cropped, 480, 480);
		byte[] photo = Files.readAllBytes(cropped.toPath());
		editScreen.pause();
		shadowOf(edit).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
		editScreen.resume();
		assertTrue(edit.findViewById(R.id.iv_my_profile_base_photo).isShown());
		AppHost.tap(edit.findViewById(R.id.btn_my_info_commit));
		// The latest dialog right after commit is taken as the upload's progress dialog, and the
		// wait ends when it hides.
		Dialog progress = ShadowDialog.getLatestDialog();
		AppHost.waitFor("the upload", 15000, () -> !progress.isShowing());
		// the screen saves half a second after the upload's reply
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(edit.isFinishing());

		FileServer files = FileServer.of(server);
		assertFalse(me.imgCheck.isEmpty());
		// The stored photo must equal the cropped bytes. A second, non-empty file is kept as thumb
		// to compare with the device's cached download below.
		assertArrayEquals(photo, files.get("0", me.userId, "0"));
		byte[] thumb = files.get("0", me.userId, "1");
		assertNotNull(thumb);
		assertTrue(thumb.length > 0);
		assertFalse(talk.getString("MY_PHOTO_", "").isEmpty());
		assertEquals("After Edit", me.nickName);

		// back on More, my photo comes down from 9500 into the view
		editScreen.pause().stop().destroy();
		mainScreen.resume();
		// The download is judged finished by a marker file named the user id plus "done" in the
		// "friend" cache. The view must also be visible and hold a BitmapDrawable.
		File cache = new File(FileIOUtil.getDefaultDiskCachePath(main, "friend"));
		File done = new File(cache, me.userId + "done");
		ImageView myPic = (ImageView) main.findViewById(R.id.iv_more_myinfo_pic);
		AppHost.waitFor("my photo from the file server", 15000, () -> done.exists() && myPic.isShown() && myPic.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
		// The cached file named by the user id must hold exactly the bytes the file server
		// returned.
		assertArrayEquals(thumb, Files.readAllBytes(new File(cache, me.userId).toPath()));
	}

	/** Opens my info from the More tab's row, as Android starts the screen the row asks for. */
	private static ActivityController<MyInfoMainActivity> openMyInfo(ActivityController<MainFragmentActivity> mainScreen) {
		MainFragmentActivity main = mainScreen.get();
		// The tap only records the start intent; the test checks its target and then builds the
		// screen itself.
		AppHost.tap(main.findViewById(R.id.rl_more_myinfo));
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(MyInfoMainActivity.class.getName(), next.getComponent().getClassName());
		// Main is paused, as when another screen comes to the front; callers destroy the edit
		// screen and resume main themselves.
		mainScreen.pause();
		return Robolectric.buildActivity(MyInfoMainActivity.class, next).setup();
	}

	private static void writePicture(File f, int w, int h) throws Exception {
		// Draws a single-colour bitmap of the given size and writes it as a JPEG at quality 90.
		// Parent directories are created first, and try-with-resources closes the stream even if
		// compress fails.
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.rgb(30, 140, 200));
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	private static boolean noDialogShown() {
		// ShadowDialog keeps every dialog shown so far, so each one is checked for still showing;
		// an empty list returns true.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing())
				return false;
		return true;
	}
}
