package com.net.two.nine.three.tel.telink.activity.slide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.widget.ListView;

import com.net.two.nine.three.tel.telink.AppHost;
import com.net.two.nine.three.tel.telink.R;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import telink.server.Account;
import telink.server.TalkServer;

/** M4: ring tone and notification sound, kept on the server by 1110 before the app keeps them. */
@RunWith(RobolectricTestRunner.class)
public class SoundSettingsTest {

	@Test
	public void soundsAreSavedAfterTheServerKeepsThem() throws Exception {
		TalkServer server = AppHost.server();
		AppHost.phoneIn("jp");
		Account me = server.addPhoneAccount("9012341004", "JPN", "Sounds");
		AppHost.signIn(me);
		// the app starts and registers for Google push: 1110 is only sent with its push token
		SharedPreferences talk = AppHost.openMain().getSharedPreferences("TALK", 0);
		AppHost.waitFor("the push token", 10000, () -> !talk.getString("PUSH_TOKEN", "").isEmpty());
		String token = talk.getString("PUSH_TOKEN", "");

		// ring tone: the stored one is selected; another is kept by the server, then by the app
		Activity bell = Robolectric.buildActivity(BellSoundSelectActivity.class).setup().get();
		assertEquals("Panorama", talk.getString("BELL_RING", "Panorama"));
		choose(bell, "Arirang");
		AppHost.tap(bell.findViewById(R.id.btn_common_bottom_right));
		AppHost.waitFor("the ring tone to be saved", 10000, bell::isFinishing);
		assertEquals("Arirang", talk.getString("BELL_RING", ""));
		assertEquals("Arirang", me.callSound);
		assertEquals(token, me.pushToken);

		// notification sound
		Activity noti = Robolectric.buildActivity(NotiSoundSelectActivity.class).setup().get();
		choose(noti, "Glass");
		AppHost.tap(noti.findViewById(R.id.btn_common_bottom_right));
		AppHost.waitFor("the notification sound to be saved", 10000, noti::isFinishing);
		assertEquals("Glass", talk.getString("NOTI_SOUND", ""));
		assertEquals("Glass", me.pushSound);
		assertEquals("Arirang", me.callSound);

		// 1110 fails (the server cannot open a packet sealed with a key it no longer has): nothing saved
		AppHost.sealWithAKeyTheServerLacks();
		Activity again = Robolectric.buildActivity(BellSoundSelectActivity.class).setup().get();
		choose(again, "Spring");
		AppHost.tap(again.findViewById(R.id.btn_common_bottom_right));
		Dialog progress = ShadowDialog.getLatestDialog();
		AppHost.waitFor("the failed 1110", 10000, () -> !progress.isShowing());
		assertFalse(again.isFinishing());
		assertEquals("Arirang", talk.getString("BELL_RING", ""));
		assertEquals("Arirang", me.callSound);
	}

	/** Taps the row of a sound in the list. */
	private static void choose(Activity screen, String sound) {
		ListView list = (ListView) screen.findViewById(R.id.lv_sound_select);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (sound.equals(list.getAdapter().getItem(i))) {
				assertTrue(list.performItemClick(null, i, i));
				return;
			}
		throw new AssertionError("no row " + sound);
	}
}
