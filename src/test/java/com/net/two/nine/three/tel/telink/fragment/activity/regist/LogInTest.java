/*
 * Drives the RegistLogin screen, reached from the launcher, against the server from AppHost with a
 * JP phone. The main test checks three steps: a wrong password shows an error dialog and keeps the
 * ID page, the right one moves on to the phone page, and Skip ends on the main screen. It then
 * checks what the app saved in its "TALK" preferences against the server's session and account.
 * The two other tests repeat the login up to Skip: one with the server offering a newer app
 * version, the other with no network operator on the phone. logInScreen is the shared way in, and
 * each test makes its own server and account before launching.
 */
package com.net.two.nine.three.tel.telink.fragment.activity.regist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.AppHost;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.dialog.DialogDefault;
import com.net.two.nine.three.tel.telink.fragment.activity.MainFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import telink.server.Account;
import telink.server.TalkServer;

/** Logging in with an email ID and password (1033, then 1011 with Skip) from the first screen. */
@RunWith(RobolectricTestRunner.class)
public class LogInTest {

	@Test
	public void logInWithEmailAndSkipPhone() throws Exception {
		TalkServer server = AppHost.server();
		AppHost.phoneIn("jp");
		// The account must exist before the launch and the login.
		Account account = server.addAccount("login-test@mail.test", "right-pw1", "Login Tester");

		Activity login = logInScreen();

		// page 0: a wrong password gets 1033 -517 and its message
		((EditText) login.findViewById(R.id.et_input_id_id)).setText("login-test@mail.test");
		EditText pwd = (EditText) login.findViewById(R.id.et_input_id_password);
		pwd.setText("wrong-pw1");
		login.findViewById(R.id.btn_input_id_login).performClick();
		// The failed reply shows a DialogDefault.
		AppHost.waitFor("the 1033 reply", 10000, () -> ShadowDialog.getLatestDialog() instanceof DialogDefault && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(login.getString(R.string.login_p_not_matching), ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
		dialog.findViewById(R.id.btn_ok).performClick();
		// After OK on the error, the ID and password page is still shown.
		assertTrue(login.findViewById(R.id.ll_input_id).isShown());

		// the right password: on to the phone page, then Skip (1011 is_skip "1")
		pwd.setText("right-pw1");
		login.findViewById(R.id.btn_input_id_login).performClick();
		View phonePage = login.findViewById(R.id.ll_input_phone_number);
		// Polls until the phone-number page is visible.
		AppHost.waitFor("the phone page", 10000, phonePage::isShown);
		assertEquals(login.getString(R.string.cm_phone_regist), ((TextView) login.findViewById(R.id.tv_cm_title_bar_title)).getText().toString());
		login.findViewById(R.id.btn_input_phone_skip).performClick();

		// logged in: 1011, 1020, the version check, then the main screen
		AppHost.waitFor("the main screen", 15000, () -> shadowOf(login).peekNextStartedActivity() != null);
		// getNextStartedActivity takes the intent that peekNextStartedActivity only looked at.
		assertEquals(MainFragmentActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertTrue(login.isFinishing());
		SharedPreferences talk = login.getSharedPreferences("TALK", Activity.MODE_PRIVATE);
		assertTrue(talk.getBoolean("IS_REGIST_TELINK2", false));
		// The saved session id belongs to this account on the server.
		assertEquals(account.userId, server.sessionUser(talk.getString("SESSION_ID", null)));
		assertEquals("0", talk.getString("EMOTICON_VERSION", null)); // written only by the 1020 reply
		assertEquals(account.userId, talk.getString("USER_ID_TELINK2", null));
		assertEquals("login-test@mail.test", talk.getString("AUTH_ID_TELINK2", null));
		assertEquals("Login Tester", talk.getString("MY_PROFILE_NAME", null));
		// Null, because the phone page was skipped.
		assertNull(talk.getString("REG_PHONE_NUM", null));
		// Login gave the account a device id on the server.
		assertFalse(account.deviceId == null || account.deviceId.isEmpty());
	}

	@Test
	public void backOnTheOfferedUpdateOpensMainScreen() throws Exception {
		TalkServer server = AppHost.server();
		AppHost.phoneIn("jp");
		server.addAccount("login-update@mail.test", "right-pw1", "Update Tester");
		Activity login = logInScreen();
		// Set only after the login screen is open, so the launch runs with no version set. The
		// finally block sets it back to null, because the server is shared with later steps.
		server.setAppVersion("1.0.1", false);
		try {
			((EditText) login.findViewById(R.id.et_input_id_id)).setText("login-update@mail.test");
			((EditText) login.findViewById(R.id.et_input_id_password)).setText("right-pw1");
			login.findViewById(R.id.btn_input_id_login).performClick();
			View phonePage = login.findViewById(R.id.ll_input_phone_number);
			AppHost.waitFor("the phone page", 10000, phonePage::isShown);
			login.findViewById(R.id.btn_input_phone_skip).performClick();
			AppHost.backOnTheOfferedUpdate(login); // logged in
		} finally {
			server.setAppVersion(null, false);
		}
	}

	@Test
	public void logInWithNoNetworkOperatorOpensMainScreen() throws Exception {
		TalkServer server = AppHost.server();
		AppHost.phoneIn("jp");
		server.addAccount("login-nonet@mail.test", "right-pw1", "No Network");
		Activity login = logInScreen();
		// no registered network: the operator is null
		shadowOf((TelephonyManager) login.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperator(null);
		((EditText) login.findViewById(R.id.et_input_id_id)).setText("login-nonet@mail.test");
		((EditText) login.findViewById(R.id.et_input_id_password)).setText("right-pw1");
		// Same login as above, but the phone reports a null network operator.
		login.findViewById(R.id.btn_input_id_login).performClick();
		View phonePage = login.findViewById(R.id.ll_input_phone_number);
		AppHost.waitFor("the phone page", 10000, phonePage::isShown);
		login.findViewById(R.id.btn_input_phone_skip).performClick();
		AppHost.waitFor("the main screen", 15000, () -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals(MainFragmentActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	/** From the launcher's Log in to the login screen. */
	static Activity logInScreen() throws Exception {
		// Starts the launcher and returns its activity.
		Activity loading = AppHost.launch().get();
		View logIn = loading.findViewById(R.id.btn_login);
		// The Log in button shows only after the launcher has loaded.
		AppHost.waitFor("the Log in button", 10000, logIn::isShown);
		AppHost.tap(logIn);
		// Returns the RegistLogin screen the launcher started.
		return AppHost.next(loading, RegistLogin.class);
	}
}
