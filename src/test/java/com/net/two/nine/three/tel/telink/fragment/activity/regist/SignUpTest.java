package com.net.two.nine.three.tel.telink.fragment.activity.regist;

import static com.net.two.nine.three.tel.telink.AppHost.dialog;
import static com.net.two.nine.three.tel.telink.AppHost.dialogText;
import static com.net.two.nine.three.tel.telink.AppHost.next;
import static com.net.two.nine.three.tel.telink.AppHost.waitDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import com.net.two.nine.three.tel.telink.AppHost;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.dialog.DialogDefault;
import com.net.two.nine.three.tel.telink.fragment.activity.MainFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import telink.server.Account;
import telink.server.TalkServer;

/** A2: sign up with a phone number from the launcher, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

	@Test
	public void signUpWithPhoneNumber() throws Exception {
		TalkServer server = AppHost.server();
		AppHost.phoneIn("jp");
		Activity signUp = phonePage();

		// phone page: the JP SIM gives both countries; the confirm dialog shows "+81 number"; a wrong code first
		String phone = "9012345101";
		String code = wrongCodeFirst(server, signUp, "09012345101");

		// the server's code: the name page
		((EditText) signUp.findViewById(R.id.et_auth_number_certification_number)).setText(code);
		AppHost.tap(signUp.findViewById(R.id.btn_auth_number_next));
		View namePage = signUp.findViewById(R.id.ll_input_name);
		AppHost.waitFor("the name page", 10000, namePage::isShown);

		// a blank name: Next does nothing
		EditText name = (EditText) signUp.findViewById(R.id.et_input_name_name);
		View done = signUp.findViewById(R.id.btn_input_name_commit);
		name.setText("  ");
		assertFalse(done.performClick());
		assertNull(server.accountByPhone(phone));
		assertTrue(namePage.isShown());

		// a name: 1095 makes the account, the app keeps it and goes on to the main screen
		name.setText("Hanako");
		AppHost.tap(done);
		AppHost.waitFor("the main screen", 15000, () -> shadowOf(signUp).peekNextStartedActivity() != null);
		assertEquals(MainFragmentActivity.class.getName(), shadowOf(signUp).getNextStartedActivity().getComponent().getClassName());
		Account account = server.accountByPhone(phone);
		assertNotNull(account);
		assertEquals("Hanako", account.nickName);
		SharedPreferences talk = signUp.getSharedPreferences("TALK", Activity.MODE_PRIVATE);
		assertTrue(talk.getBoolean("IS_REGIST_TELINK2", false));
		assertEquals(account.userId, talk.getString("USER_ID_TELINK2", ""));
		assertEquals(account.userId, server.sessionUser(talk.getString("SESSION_ID", "")));
		assertEquals("Hanako", talk.getString("MY_PROFILE_NAME", ""));
	}

	@Test
	public void backOnTheOfferedUpdateOpensMainScreen() throws Exception {
		TalkServer server = AppHost.server();
		AppHost.phoneIn("jp");
		Activity signUp = phonePage();
		server.setAppVersion("1.0.1", false);
		try {
			String code = wrongCodeFirst(server, signUp, "09012345102");
			((EditText) signUp.findViewById(R.id.et_auth_number_certification_number)).setText(code);
			AppHost.tap(signUp.findViewById(R.id.btn_auth_number_next));
			View namePage = signUp.findViewById(R.id.ll_input_name);
			AppHost.waitFor("the name page", 10000, namePage::isShown);
			((EditText) signUp.findViewById(R.id.et_input_name_name)).setText("Hanako");
			AppHost.tap(signUp.findViewById(R.id.btn_input_name_commit));
			AppHost.backOnTheOfferedUpdate(signUp); // signed up
		} finally {
			server.setAppVersion(null, false);
		}
	}

	/** From the launcher's Sign up to the terms screen. */
	static Activity terms() throws Exception {
		Activity loading = AppHost.launch().get();
		View signUpBtn = loading.findViewById(R.id.btn_signup);
		AppHost.waitFor("the Sign up button", 10000, signUpBtn::isShown);
		AppHost.tap(signUpBtn);
		return next(loading, Terms.class);
	}

	/** From the launcher's Sign up through the terms to the phone page. */
	static Activity phonePage() throws Exception {
		Activity terms = terms();
		AppHost.tap(terms.findViewById(R.id.btn_terms_next));
		return next(terms, RegistSignUp.class);
	}

	/**
	 * On the phone page of sign-up or login: the JP number typed and confirmed
	 * ("(+81) number"), the code page, then a wrong code gets the code's own error and the page
	 * stays. Returns the code the stand-in sent.
	 */
	static String wrongCodeFirst(TalkServer server, Activity screen, String typed) throws Exception {
		((EditText) screen.findViewById(R.id.et_input_phone_phone_number)).setText(typed);
		AppHost.tap(screen.findViewById(R.id.btn_input_phone_next));
		DialogDefault confirm = dialog();
		assertTrue(dialogText(confirm).contains("(+81) " + typed));
		confirm.findViewById(R.id.btn_ok).performClick();
		View codePage = screen.findViewById(R.id.ll_input_auth_number);
		AppHost.waitFor("the code page", 10000, codePage::isShown);
		String code = server.lastCode(typed.substring(1));
		assertNotNull(code);
		((EditText) screen.findViewById(R.id.et_auth_number_certification_number)).setText(code.equals("000000") ? "111111" : "000000");
		AppHost.tap(screen.findViewById(R.id.btn_auth_number_next));
		DialogDefault error = waitDialog("the wrong-code error", confirm);
		assertEquals(screen.getString(R.string.reg_p_cert_num_err_desc2), dialogText(error));
		error.findViewById(R.id.btn_ok).performClick();
		assertTrue(codePage.isShown());
		return code;
	}
}
