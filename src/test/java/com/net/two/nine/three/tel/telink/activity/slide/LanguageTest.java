/*
 * Drives the language setting end to end under Robolectric. From the More tab it opens settings
 * and then the language screen, and checks that Cancel stores nothing. It then checks that
 * applying Japanese writes COMMON/LANGUAGE and resets the emoticon version. Each screen's result
 * is fed back up the chain by hand, so the main screen broadcasts the change, finishes and starts
 * the loading screen, which must come up in Japanese. The JVM default locale is saved first and
 * restored in the finally block, because the restarted app changes it and later tests share the
 * process.
 */
package com.net.two.nine.three.tel.telink.activity.slide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import com.net.two.nine.three.tel.telink.AppHost;
import com.net.two.nine.three.tel.telink.BaseFragmentActivity;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.fragment.MoreTabTest;
import com.net.two.nine.three.tel.telink.fragment.activity.LoadingActivity;
import com.net.two.nine.three.tel.telink.fragment.activity.MainFragmentActivity;
import com.net.two.nine.three.tel.telink.fragment.activity.MoreSettingActivity;
import com.net.two.nine.three.tel.telink.utils.DeviceInfoUtil;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import telink.server.TalkServer;

/** M3: More › Settings › Language: the choice is kept in COMMON/LANGUAGE and the app restarts in it. */
@RunWith(RobolectricTestRunner.class)
public class LanguageTest {

	@Test
	public void chosenLanguageIsKeptAndAppliedOnRestart() throws Exception {
		Locale before = Locale.getDefault();
		try {
			TalkServer server = AppHost.server();
			MainFragmentActivity main = MoreTabTest.moreTab(server.addPhoneAccount("9012341003", "JPN", "Language"));
			SharedPreferences talk = main.getSharedPreferences("TALK", 0);
			SharedPreferences common = main.getSharedPreferences("COMMON", 0);

			// More › Settings › Language
			AppHost.tap(main.findViewById(R.id.ll_more_setting));
			// Robolectric does not start activities itself, so the intent the tap queued is taken
			// here and settings is built from it. The same intent is needed later to route the
			// result back to main.
			Intent toSettings = shadowOf(main).getNextStartedActivity();
			Activity settings = Robolectric.buildActivity(MoreSettingActivity.class, toSettings).setup().get();
			Intent toLanguage = NotificationSettingsTest.openRow(settings, R.string.cm_language_set);
			assertEquals(LanguageSelectActivity.class.getName(), toLanguage.getComponent().getClassName());

			// Cancel keeps the language
			Activity language = Robolectric.buildActivity(LanguageSelectActivity.class, toLanguage).setup().get();
			AppHost.tap(language.findViewById(R.id.ll_language_select_english));
			AppHost.tap(language.findViewById(R.id.btn_common_bottom_left));
			assertTrue(language.isFinishing());
			assertEquals(Activity.RESULT_CANCELED, shadowOf(language).getResultCode());
			// The stored language is still the empty default, so tapping English and then Cancel
			// wrote nothing.
			assertEquals("", DeviceInfoUtil.getLanguage(main));

			// Japanese and Apply: kept, emoticons to be fetched again in it
			language = Robolectric.buildActivity(LanguageSelectActivity.class, toLanguage).setup().get();
			AppHost.tap(language.findViewById(R.id.ll_language_select_japan));
			AppHost.tap(language.findViewById(R.id.btn_common_bottom_right));
			assertTrue(language.isFinishing());
			assertEquals(Activity.RESULT_OK, shadowOf(language).getResultCode());
			assertEquals(LanguageSelectActivity.LANGUAGE_JAPAN, common.getString("LANGUAGE", ""));
			assertEquals("0", talk.getString("EMOTICON_VERSION", ""));

			// the results go back: settings closes, the More tab broadcasts the change, the main
			// screen closes and starts the app again
			shadowOf(settings).receiveResult(toLanguage, Activity.RESULT_OK, shadowOf(language).getResultIntent());
			assertTrue(settings.isFinishing());
			shadowOf(main).receiveResult(toSettings, Activity.RESULT_OK, shadowOf(settings).getResultIntent());
			// The main screen finishes asynchronously, so the test polls for up to 5000 ms instead
			// of asserting at once.
			AppHost.waitFor("the main screen to close", 5000, main::isFinishing);
			boolean sent = false;
			// Any broadcast with the language-change action counts; its order among the
			// application's broadcasts and its extras are not checked.
			for (Intent i : shadowOf(main.getApplication()).getBroadcastIntents())
				sent |= BaseFragmentActivity.ACTION_FINISH_CHANGE_LANGUAGE.equals(i.getAction());
			assertTrue(sent);
			Intent restart = shadowOf(main).getNextStartedActivity();
			assertEquals(LoadingActivity.class.getName(), restart.getComponent().getClassName());
			assertTrue(restart.getBooleanExtra(LoadingActivity.INTENT_LANGUAGE_CHANGE, false));

			// the restarted app reads the choice back and runs in Japanese
			AppHost.bindTalkService();
			Activity loading = Robolectric.buildActivity(LoadingActivity.class, restart).setup().get();
			// Both the JVM default locale and the activity's resource configuration are checked,
			// so the stored choice must reach each of them.
			assertEquals("ja", Locale.getDefault().getLanguage());
			assertEquals("ja", loading.getResources().getConfiguration().locale.getLanguage());
			assertEquals(LanguageSelectActivity.LANGUAGE_JAPAN, DeviceInfoUtil.getLanguage(loading));
		} finally {
			Locale.setDefault(before);
		}
	}
}
