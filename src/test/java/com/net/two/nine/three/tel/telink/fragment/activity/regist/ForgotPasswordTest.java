package com.net.two.nine.three.tel.telink.fragment.activity.regist;

import static com.net.two.nine.three.tel.telink.AppHost.dialogText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.net.two.nine.three.tel.telink.AppHost;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.dialog.DialogDefault;
import com.net.two.nine.three.tel.telink.dialog.DialogEditTextInput;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import telink.server.Account;
import telink.server.TalkServer;

/** A6: "Forgot password" on the ID page (login, and sign-up of an old account) mails a temporary password (1055). */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {

	@Test
	public void forgotPasswordFromLoginPage() throws Exception {
		TalkServer server = AppHost.server();
		AppHost.phoneIn("jp");
		Account account = server.addAccount("forgot-test@mail.test", "old-pw12", "Forgot Tester");

		Activity loading = AppHost.launch().get();
		View logIn = loading.findViewById(R.id.btn_login);
		AppHost.waitFor("the Log in button", 10000, logIn::isShown);
		logIn.performClick();
		Intent next = shadowOf(loading).getNextStartedActivity();
		Activity login = Robolectric.buildActivity(RegistLogin.class, next).setup().get();

		// an email with no account: -507 and its message; the password of the account stays
		Dialog reply = findPassword(login, "nobody-forgot@mail.test");
		assertEquals(login.getString(R.string.find_password_p_no_id), dialogText(reply));
		reply.findViewById(R.id.btn_ok).performClick();
		assertEquals("old-pw12", account.password);

		// the account's email: the mail is sent and the account has a new, temporary password
		reply = findPassword(login, "forgot-test@mail.test");
		assertEquals(login.getString(R.string.find_password_p_send_mail_msg), dialogText(reply));
		assertFalse("old-pw12".equals(account.password));
		assertTrue(login.findViewById(R.id.ll_input_id).isShown());
	}

	@Test
	public void forgotPasswordFromSignUpIdPage() throws Exception {
		TalkServer server = AppHost.server();
		AppHost.phoneIn("jp");
		Account account = server.addPhoneAccount("9012349201", "", "Forgot Phone");
		account.authId = "forgot-phone@mail.test";
		account.password = "old-pw34";

		// sign-up with the phone of an account that has an email ID: its old info, then Log in
		Activity loading = AppHost.launch().get();
		View signUpBtn = loading.findViewById(R.id.btn_signup);
		AppHost.waitFor("the Sign up button", 10000, signUpBtn::isShown);
		signUpBtn.performClick();
		Activity terms = Robolectric.buildActivity(Terms.class, shadowOf(loading).getNextStartedActivity()).setup().get();
		terms.findViewById(R.id.btn_terms_next).performClick();
		Activity signUp = Robolectric.buildActivity(RegistSignUp.class, shadowOf(terms).getNextStartedActivity()).setup().get();
		((EditText) signUp.findViewById(R.id.et_input_phone_phone_number)).setText("09012349201");
		signUp.findViewById(R.id.btn_input_phone_next).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		View oldInfo = signUp.findViewById(R.id.ll_input_old_info);
		AppHost.waitFor("the old account page", 10000, oldInfo::isShown);
		signUp.findViewById(R.id.btn_input_old_info_login).performClick();
		assertTrue(signUp.findViewById(R.id.ll_input_id).isShown());

		// the ID page's link: the mail is sent for the account's ID
		Dialog reply = findPassword(signUp, "forgot-phone@mail.test");
		assertEquals(signUp.getString(R.string.find_password_p_send_mail_msg), dialogText(reply));
		assertFalse("old-pw34".equals(account.password));
	}

	/** Clicks the link, types the email in its dialog, confirms, and returns the reply's dialog. */
	private static Dialog findPassword(Activity screen, String email) throws Exception {
		screen.findViewById(R.id.tv_input_id_find_password).performClick();
		Dialog input = ShadowDialog.getLatestDialog();
		assertTrue(input instanceof DialogEditTextInput && input.isShowing());
		((EditText) input.findViewById(R.id.et_edittext_dialog)).setText(email);
		input.findViewById(R.id.btn_common_bottom_right).performClick();
		assertFalse(input.isShowing());
		AppHost.waitFor("the 1055 reply", 10000, () -> ShadowDialog.getLatestDialog() instanceof DialogDefault && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}
}
