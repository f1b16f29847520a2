package com.net.two.nine.three.tel.telink.activity.slide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.net.two.nine.three.tel.telink.AppHost;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.fragment.activity.MoreSettingActivity;
import com.net.two.nine.three.tel.telink.info.RightSlideItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import telink.server.Account;
import telink.server.TalkServer;

/** M5: More › Settings › notifications: vibrate and sound kept on the device, the hidden preview by 1110. */
@RunWith(RobolectricTestRunner.class)
public class NotificationSettingsTest {

	@Test
	public void togglesAreKeptAndPreviewGoesThroughTheServer() throws Exception {
		TalkServer server = AppHost.server();
		AppHost.phoneIn("jp");
		Account me = server.addPhoneAccount("9012341005", "JPN", "Alerts");
		AppHost.signIn(me);
		// the app starts and registers for Google push: 1110 is only sent with its push token
		SharedPreferences talk = AppHost.openMain().getSharedPreferences("TALK", 0);
		AppHost.waitFor("the push token", 10000, () -> !talk.getString("PUSH_TOKEN", "").isEmpty());
		Activity settings = Robolectric.buildActivity(MoreSettingActivity.class).setup().get();

		Intent open = openRow(settings, R.string.noti_sound_setting);
		assertEquals(ChatAlertRenewalActivity.class.getName(), open.getComponent().getClassName());
		ActivityController<ChatAlertRenewalActivity> controller = Robolectric.buildActivity(ChatAlertRenewalActivity.class, open).setup();
		Activity alerts = controller.get();
		ToggleButton vibrate = (ToggleButton) alerts.findViewById(R.id.tb_main_right_alert_chat_push_vibration);
		ToggleButton sound = (ToggleButton) alerts.findViewById(R.id.tb_main_right_alert_chat_push_sound);
		ToggleButton preview = (ToggleButton) alerts.findViewById(R.id.tb_main_right_alert_chat_hide);
		// All three start on. Preview on means the message text is shown in pushes.
		assertTrue(vibrate.isChecked() && sound.isChecked() && preview.isChecked());

		// vibrate and sound: on the device only
		vibrate.performClick();
		sound.performClick();
		// The defaults are true, so a missing key would fail these checks too.
		assertFalse(talk.getBoolean("IS_PUSH_VIBRATE", true));
		assertFalse(talk.getBoolean("IS_PUSH_SOUND", true));

		// preview off: 1110 is_hide_push 1, kept by the server, then by the app
		preview.performClick();
		// The default "2" keeps the wait going until the reply is handled; "1" means hidden. The
		// server also stores the push token that came with the request.
		AppHost.waitFor("the hidden preview to be saved", 10000, () -> "1".equals(talk.getString("IS_HIDE_PUSH", "2")));
		assertEquals("1", me.isHidePush);
		assertEquals(talk.getString("PUSH_TOKEN", ""), me.pushToken);
		assertFalse(preview.isChecked());

		// with no push token (no Google push on the device) the app sends nothing and keeps nothing
		talk.edit().remove("PUSH_TOKEN").commit();
		Dialog before = ShadowDialog.getLatestDialog();
		preview.performClick();
		// The switch still flips on screen although nothing is sent or kept.
		assertTrue(preview.isChecked());
		// no request: the progress dialog of a send never showed
		assertTrue(ShadowDialog.getLatestDialog() == before);
		assertEquals("1", talk.getString("IS_HIDE_PUSH", ""));
		assertEquals("1", me.isHidePush);
		// reopened, the screen shows what is kept
		controller.pause().resume();
		assertFalse(preview.isChecked());
		assertFalse(vibrate.isChecked());
		assertFalse(sound.isChecked());
	}

	/** Taps the settings row with the given label and returns the screen it opened. */
	static Intent openRow(Activity settings, int label) {
		ListView list = (ListView) settings.findViewById(R.id.lv_main_menu_right);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (((RightSlideItem) list.getAdapter().getItem(i)).itemUniqueId == label) {
				assertTrue(list.performItemClick(null, i, i));
				return shadowOf(settings).getNextStartedActivity();
			}
		throw new AssertionError("no row " + settings.getString(label));
	}
}
