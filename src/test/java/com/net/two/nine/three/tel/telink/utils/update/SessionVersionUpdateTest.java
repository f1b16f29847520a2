package com.net.two.nine.three.tel.telink.utils.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.net.two.nine.three.tel.telink.AppHost;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.dialog.DialogDefault;
import com.net.two.nine.three.tel.telink.fragment.activity.MainFragmentActivity;
import com.net.two.nine.three.tel.telink.service.TalkService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import telink.server.Account;
import telink.server.TalkServer;

/** The main screen's refreshes: the session renewed by SessionUpdate (1020), the version read by VersionUpdate (/common/check), a forced update that only closes the app. */
@RunWith(RobolectricTestRunner.class)
public class SessionVersionUpdateTest {

	@Test
	public void mainScreenRenewsSessionAndForcesUpdate() throws Exception {
		TalkServer server = AppHost.server();
		AppHost.phoneIn("jp");
		Account me = server.addPhoneAccount("9012341461", "JP", "Refresh Me");
		AppHost.signIn(me);
		SharedPreferences talk = RuntimeEnvironment.getApplication().getSharedPreferences("TALK", 0);
		SharedPreferences common = RuntimeEnvironment.getApplication().getSharedPreferences("COMMON", 0);
		// Read before the service is bound, so any later change can only be the renewal.
		String session = talk.getString("SESSION_ID", "");
		// The finally below clears this offer, so later tests in the same process see no update.
		server.setAppVersion("1.0.1", true);
		try {
			AppHost.bindTalkService();
			MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
			// a new session from 1020
			AppHost.waitFor("the renewed session", 10000, () -> !session.equals(talk.getString("SESSION_ID", "")));
			assertEquals(me.userId, server.sessionUser(talk.getString("SESSION_ID", "")));

			// the forced update: stored, then a dialog with no cancel button; Back closes the app
			DialogDefault update = AppHost.waitDialog("the forced update", null);
			assertEquals("1.0.1", common.getString("APP_VER", ""));
			assertEquals("Y", common.getString("COM_YN", ""));
			assertTrue(common.getBoolean("COM_VER_1.0.0", false));
			assertEquals(main.getString(R.string.cm_update_content), AppHost.dialogText(update));
			assertFalse(update.findViewById(R.id.btn_cancel).isShown());
			// Checked first, so the wait below shows that Back itself closed the screen.
			assertFalse(main.isFinishing());
			update.onBackPressed();
			AppHost.waitFor("the main screen closed", 5000, main::isFinishing);
		} finally {
			server.setAppVersion(null, false);
		}

		// the account is gone from the service: 1020 is refused (-507) and the app keeps the
		// session it had
		AppHost.leave(me);
		// Read after leaving, so the test shows that the refused 1020 leaves this very value.
		String kept = talk.getString("SESSION_ID", "");
		TalkService service = AppHost.bindTalkService();
		Robolectric.buildActivity(MainFragmentActivity.class).setup();
		// Comparing before the refresh ends could pass before 1020 was even answered.
		AppHost.waitFor("the session refresh to end", 10000, () -> !service.sessionUpdate.getIsSync());
		assertEquals(kept, talk.getString("SESSION_ID", ""));
	}
}
