/*
 * Checks that the app shows an available update, from the main screen's version check through to
 * the version screen. The server's app version is set to 1.0.1 before the talk service is bound,
 * so the first check already sees it. It writes APP_VER and COM_YN to the COMMON preferences and
 * raises a dialog that the test dismisses. The More tab's version row then shows the update and
 * opens VersionActivity, whose button starts a market intent and whose links start Terms with a
 * visibility extra. The finally block clears the server version even when an assertion fails.
 */
package com.net.two.nine.three.tel.telink.fragment.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.AppHost;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.dialog.DialogDefault;
import com.net.two.nine.three.tel.telink.fragment.activity.regist.Terms;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import telink.server.Account;
import telink.server.TalkServer;

/** The version screen from More: the main screen's /common/check says an update is out, the screen offers it. */
@RunWith(RobolectricTestRunner.class)
public class VersionTest {

	@Test
	public void versionScreenShowsTheUpdate() throws Exception {
		TalkServer server = AppHost.server();
		AppHost.phoneIn("jp");
		Application app = RuntimeEnvironment.getApplication();
		Account me = server.addPhoneAccount("9012340130", "JPN", "Version Viewer");
		AppHost.signIn(me);
		SharedPreferences common = app.getSharedPreferences("COMMON", 0);
		// Set before the service is bound and the main screen is built; the meaning of false is
		// not checked here.
		server.setAppVersion("1.0.1", false);
		try {
			AppHost.bindTalkService();
			Activity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
			// the main screen's version check: the update is offered, and may be put off
			AppHost.waitFor("the update dialog", 15000, () -> ShadowDialog.getLatestDialog() instanceof DialogDefault
					&& ShadowDialog.getLatestDialog().isShowing());
			// The check's answer is stored in COMMON, and COM_YN "N" goes with the put-off button.
			assertEquals("1.0.1", common.getString("APP_VER", ""));
			assertEquals("N", common.getString("COM_YN", ""));
			Dialog update = ShadowDialog.getLatestDialog();
			assertEquals(main.getString(R.string.intro_p_update_msg), ((TextView) update.findViewById(R.id.tv_content)).getText().toString());
			update.findViewById(R.id.btn_cancel).performClick();

			// More: the version row says an update is out
			AppHost.tap(main.findViewById(R.id.rl_main_menu_setting));
			// The row is null until the More fragment inflates, so it is checked for null before
			// isShown.
			AppHost.waitFor("the More tab", 10000, () -> main.findViewById(R.id.ll_more_version) != null && main.findViewById(R.id.ll_more_version).isShown());
			assertEquals(main.getString(R.string.cm_update), ((TextView) main.findViewById(R.id.tv_more_version)).getText().toString());
			// The detail shows the installed version, then the offered one.
			assertEquals("1.0.0 -> 1.0.1", ((TextView) main.findViewById(R.id.tv_more_version_detail)).getText().toString());
			AppHost.tap(main.findViewById(R.id.ll_more_version));
			Intent next = shadowOf(main).getNextStartedActivity();
			assertEquals(VersionActivity.class.getName(), next.getComponent().getClassName());

			Activity version = Robolectric.buildActivity(VersionActivity.class, next).setup().get();
			assertEquals("1.0.0", ((TextView) version.findViewById(R.id.tv_current_version)).getText().toString());
			assertEquals("1.0.1", ((TextView) version.findViewById(R.id.tv_new_version)).getText().toString());
			View button = version.findViewById(R.id.btn_update);
			assertTrue(button.isShown());
			AppHost.tap(button);
			Intent store = shadowOf(version).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, store.getAction());
			// The store intent targets this app's own package.
			assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());

			// the terms and the privacy policy open for reading
			AppHost.tap(version.findViewById(R.id.tv_terms));
			// The default -1 makes a missing extra fail the check.
			assertEquals(Terms.IS_VISIBILITY_TERM, shadowOf(version).getNextStartedActivity().getIntExtra(Terms.IS_VISIBILITY, -1));
			AppHost.tap(version.findViewById(R.id.tv_conditions));
			assertEquals(Terms.IS_VISIBILITY_CONDITIONS, shadowOf(version).getNextStartedActivity().getIntExtra(Terms.IS_VISIBILITY, -1));
		} finally {
			// null removes the offered version, so the server no longer offers this update.
			server.setAppVersion(null, false);
		}
	}
}
