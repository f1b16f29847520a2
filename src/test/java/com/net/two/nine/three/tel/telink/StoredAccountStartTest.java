package com.net.two.nine.three.tel.telink;

import static com.net.two.nine.three.tel.telink.AppHost.shownDialogs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.net.two.nine.three.tel.telink.fragment.activity.MainFragmentActivity;
import com.net.two.nine.three.tel.telink.utils.DeviceInfoUtil;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import telink.server.Account;
import telink.server.TalkServer;

/** Start with an account stored on the device but no session: 1020, the version check, the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StoredAccountStartTest {

	@Test
	public void storedAccountGetsSessionAndOpensMainScreen() throws Exception {
		TalkServer server = AppHost.server();
		AppHost.phoneIn("jp");
		Account me = server.addPhoneAccount("9012340020", "JPN", "Stored Start");
		// as sign-up leaves the account on the device (the session is then dropped)
		SharedPreferences talk = RuntimeEnvironment.getApplication().getSharedPreferences("TALK", 0);
		talk.edit().putBoolean("IS_REGIST_TELINK2", true).putString("USER_ID_TELINK2", me.userId)
				.putString("REG_PHONE_NUM", me.phoneNum).putString("MY_PROFILE_NAME", me.nickName)
				.putString("DBEN_KEY", me.dbenKey).putString("SESSION_RSA_MODULUS", server.modulus())
				.putString("SESSION_RSA_EXPONENT", server.exponent()).commit();

		Activity loading = AppHost.launch().get();
		AppHost.waitFor("the main screen to be started", 15000, () -> shadowOf(loading).peekNextStartedActivity() != null);
		// Read right after the main screen is started, so the later wait can tell the main
		// screen's renewal apart from the session the loading screen obtained.
		String session = talk.getString("SESSION_ID", "");
		assertEquals(me.userId, server.sessionUser(session));
		Intent next = shadowOf(loading).getNextStartedActivity();
		assertEquals(MainFragmentActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(loading.isFinishing());
		// the version check answered: this version is the latest, no forced update
		SharedPreferences common = loading.getSharedPreferences("COMMON", 0);
		assertEquals(DeviceInfoUtil.getAppVersion(loading), common.getString("APP_VER", ""));
		assertEquals("N", common.getString("COM_YN", ""));

		// Bound before the main screen is built so its service connection finds the real
		// TalkService, as launch() did for the loading screen.
		AppHost.bindTalkService();
		Activity main = Robolectric.buildActivity(MainFragmentActivity.class, next).setup().get();
		// the first sync may end before or after the main screen opens; its dialog must not stay
		AppHost.waitFor("the first contact sync", 15000, () -> AppHost.firstSyncDone(talk) && shownDialogs().isEmpty());
		// the main screen renews the session with 1020 once more
		AppHost.waitFor("the renewed session", 15000, () -> !session.equals(talk.getString("SESSION_ID", "")));

		ViewPager pager = (ViewPager) main.findViewById(R.id.vp_main_menu_pager);
		// Four pages, one for each tab control checked just below.
		assertEquals(4, pager.getAdapter().getCount());
		for (int tab : new int[] { R.id.rl_main_menu_list, R.id.rl_main_menu_chats, R.id.rl_main_menu_dial, R.id.rl_main_menu_setting })
			assertTrue(main.findViewById(tab).getVisibility() == View.VISIBLE && main.findViewById(tab).isShown());
		assertTrue(shownDialogs().isEmpty());
		assertFalse(main.isFinishing());
		assertEquals(me.userId, server.sessionUser(talk.getString("SESSION_ID", "")));
	}

	@Test
	public void backOnTheOfferedUpdateOpensMainScreen() throws Exception {
		TalkServer server = AppHost.server();
		AppHost.phoneIn("jp");
		Account me = server.addPhoneAccount("9012340022", "JPN", "Stored Update");
		SharedPreferences talk = RuntimeEnvironment.getApplication().getSharedPreferences("TALK", 0);
		talk.edit().putBoolean("IS_REGIST_TELINK2", true).putString("USER_ID_TELINK2", me.userId)
				.putString("REG_PHONE_NUM", me.phoneNum).putString("MY_PROFILE_NAME", me.nickName)
				.putString("DBEN_KEY", me.dbenKey).putString("SESSION_RSA_MODULUS", server.modulus())
				.putString("SESSION_RSA_EXPONENT", server.exponent()).commit();
		server.setAppVersion("1.0.1", false);
		try {
			Activity loading = AppHost.launch().get();
			AppHost.backOnTheOfferedUpdate(loading);
		} finally {
			server.setAppVersion(null, false);
		}
	}
}
